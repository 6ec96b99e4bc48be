package com.draradex.locationengine.engine.thread;

/**
 * A named timer as the message states use it; ThreadPoolTimer implements it.
 */
public interface DelayedTimer {
	void post(Runnable task);

	void dispose();
}
