package com.draradex.locationengine.engine.runner;

/**
 * A named timer that runs tasks while started.
 */
public interface DelayedTimer {
	void start();

	void stop();

	/**
	 * Drops the tasks not yet run.
	 */
	void cancel();

	void execute(Runnable task);

	void shutdown();
}
