package com.draradex.locationengine.engine.service;

/**
 * Keeps the device awake, by tag, from acquire to release. WakeLockDataService implements it.
 */
public interface TraceLog {
	void acquire(String tag);

	void release(String tag);
}
