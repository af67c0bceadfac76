/*
 * Holds submitted Tasks in a locked list. start launches one TaskWorker thread, which takes tasks
 * through nextTask by the chosen policy and runs them on a fixed pool; stop interrupts that
 * thread.
 */
package com.welsara.kk.util;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Task queue backed by a list. TaskWorker thread monitors this task list and
 * retrieve task from list and flow the pool.
 */
public class TaskExecutor {
	public static final int POLICY_FIFO = 0;
	public static final int POLICY_LIFO = 1;
	private int policy;
	private int poolSize;
	private Thread workerThread;
	private LinkedList queue;
	ExecutorService executor;

	public TaskExecutor(int policy, int poolSize) {
		// Any policy other than 0 becomes LIFO.
		this.policy = policy == 0 ? POLICY_FIFO : POLICY_LIFO;
		// Pool size is clamped to 1..10: 0 becomes 1 and 25 becomes 10.
		this.poolSize = poolSize < 1 ? 1 : poolSize > 10 ? 10 : poolSize;
		this.executor = Executors.newFixedThreadPool(this.poolSize);
		this.queue = new LinkedList();
	}

	final Task nextTask() {
		synchronized (queue) {
			if (queue.size() <= 0) {
				return null;
			} else {
				if (this.policy == POLICY_FIFO) {
					// submit always appends at the end, so the head is the oldest task and the
					// tail the newest.
					return (Task) queue.removeFirst();
				} else {
					return (Task) queue.removeLast();
				}
			}
		}
	}

	public void start() {
		if (workerThread == null) {
			TaskWorker worker = new TaskWorker(this, null);
			workerThread = new Thread(worker);
			workerThread.start();
		}
	}

	public void submit(Task task) {
		synchronized (queue) {
			queue.addLast(task);
		}
	}

	public void stop() {
		if (workerThread != null) {
			workerThread.interrupt();
			workerThread = null;
		}
	}
}
