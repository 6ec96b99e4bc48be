package com.draradex.locationengine.engine.runner;

/**
 * Runs tasks in order on one thread.
 */
public interface TaskRunner {
	/**
	 * @return a token for cancel, or null when the runner is released
	 */
	Object post(Runnable task);

	void cancel(Object token);

	void release();
}
