package com.miterel.commons.utils.sync;

import java.util.concurrent.CountDownLatch;

/**
 * A one-shot event: waiting after the signal returns at once.
 */
public class SyncEvent {

	private final CountDownLatch latch = new CountDownLatch(1);

	public void signal() {
		latch.countDown();
	}

	public void waitEvent() {
		boolean interrupted = false;
		while (latch.getCount() > 0) {
			try {
				latch.await();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}
}
