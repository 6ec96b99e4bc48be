package com.draradex.locationengine.engine.runner;

/**
 * Runs a task after a delay. A LocationCallback is given the location found at that time.
 */
public interface TimeoutScheduler {
	void start();

	/**
	 * Drops the tasks not yet run; schedule does nothing until start.
	 */
	void stop();

	void schedule(Runnable task, long delayMillis);

	void shutdown();
}
