package com.draradex.locationengine.engine.thread;

/**
 * A named delay timer as the detection states use it; ThreadPoolTimer implements it.
 */
public interface TimeoutScheduler {
	void start();

	void stop();

	void schedule(Runnable task, int delayMillis);

	void dispose();
}
