package com.draradex.locationengine.engine.runner;

/**
 * Asks for a location after a delay: the callback gets onLocation with the fix, or run when none
 * came.
 */
public abstract class LocationRunner {
	/**
	 * @return a token for onAlarm, or null when the runner is released
	 */
	public abstract Object requestLocation(LocationCallback callback, long delayMillis);

	/**
	 * Ends the request of the token.
	 */
	public abstract void onAlarm(Object token);

	public abstract void release();
}
