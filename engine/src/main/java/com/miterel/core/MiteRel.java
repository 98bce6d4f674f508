package com.miterel.core;

/**
 * Engine start-up and shut-down; both may be called more than once.
 */
public class MiteRel {

	private static boolean initialized;
	private static boolean headless;

	public static synchronized void init(boolean headless) {
		MiteRel.headless = headless;
		initialized = true;
	}

	public static synchronized void done() {
		initialized = false;
	}
}
