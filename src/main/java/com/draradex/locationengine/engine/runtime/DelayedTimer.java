package com.draradex.locationengine.engine.runtime;

/**
 * A named timer as the activity service uses it; ThreadPoolTimer implements it.
 */
public interface DelayedTimer {
	void execute(Runnable task);

	void resume();

	void pause();

	void shutdown();
}
