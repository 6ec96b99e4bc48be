package com.draradex.locationengine.engine.runner;

/**
 * Runs a task after a delay. A LocationCallback is given the location found at that time.
 */
public interface TimeoutScheduler {
	void schedule(Runnable task, long delayMillis);
}
