package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for the RxPermissions library's answer (not served by any registry): one
 * permission's name and whether it was granted.
 */
public class Permission {
	public final String name;
	public final boolean granted;

	public Permission(String name, boolean granted) {
		this.name = name;
		this.granted = granted;
	}
}
