package com.draradex.locationengine.engine.service;

/**
 * Keeps the device awake, by tag: from acquire to release, and from begin to end around the work
 * of a runner. WakeLockDataService implements it.
 */
public interface TraceLog {
	void acquire(String tag);

	void release(String tag);

	void begin(String tag);

	void end(String tag);
}
