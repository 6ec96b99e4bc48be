package com.draradex.locationengine.engine.runner;

/**
 * Runs tasks after a delay, also while the device sleeps.
 */
public interface DelayedRunner {
	Object post(Runnable task);

	Object postDelayed(Runnable task, long delayMillis);

	void purge(Object token);

	void release();
}
