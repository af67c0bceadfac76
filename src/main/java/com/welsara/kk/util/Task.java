package com.welsara.kk.util;

/**
 * A task used in a task pool.
 *
 */
public abstract class Task implements Runnable {
	protected String name;
	
	public Task(String name) {
		this.name = name;
	}
}
