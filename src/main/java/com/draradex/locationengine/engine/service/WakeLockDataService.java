/*
 * Keeps partial wake locks by tag, one lock for each tag, created on its first acquire and kept
 * for later use.
 */
package com.draradex.locationengine.engine.service;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One counted partial wake lock per tag; a release of a tag that is not held does nothing.
 */
public final class WakeLockDataService implements TraceLog {
	final PowerManager powerManager;
	final Map<String, PowerManager.WakeLock> locks = new HashMap<>();

	public WakeLockDataService(Context context) {
		this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}

	@Override
	public synchronized void acquire(String tag) {
		PowerManager.WakeLock lock = locks.get(tag);
		if (lock == null) {
			lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "draradex:" + tag);
			// Counted: two acquires of a tag need two releases before the lock lets go.
			lock.setReferenceCounted(true);
			locks.put(tag, lock);
		}
		lock.acquire();
	}

	@Override
	public synchronized void release(String tag) {
		PowerManager.WakeLock lock = locks.get(tag);
		// isHeld stops a release beyond the acquires from reaching a counted lock, which would
		// throw.
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}
}
