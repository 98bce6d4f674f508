/*
 * Stand-in for the embedded Mozilla browser (com.miterel.browser), which cannot be had: runs an action on a browser
 * and waits until it has loaded a number of pages.
 */
package com.miterel.browser;

public abstract class BrowserChangeWaiter {

	private final IBrowser browser;
	private final int changes;
	private final int timeout;

	public BrowserChangeWaiter(IBrowser browser, int changes, int timeoutMs) {
		this.browser = browser;
		this.changes = changes;
		this.timeout = timeoutMs;
	}

	protected abstract void run(IBrowser browser);

	/**
	 * @return true when the browser loaded the pages within the time-out
	 */
	public boolean start() {
		int expected = browser.getLoadCount() + changes;
		long end = System.currentTimeMillis() + timeout;
		run(browser);
		while (browser.getLoadCount() < expected) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}
}
