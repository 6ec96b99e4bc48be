package com.draradex.locationengine.engine.runtime;

/**
 * A named delay timer as the activity service uses it; ThreadPoolTimer implements it.
 */
public interface TimeoutScheduler {
	void schedule(Runnable task, long delayMillis);

	void resume();

	void pause();

	void shutdown();
}
