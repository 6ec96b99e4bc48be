package com.draradex.locationengine.engine.runner;

import com.draradex.locationengine.engine.location.LocationFix;

/**
 * The answer to a location request: onLocation with a fix, or run when the time is up without
 * one.
 */
public interface LocationCallback extends Runnable {
	void onLocation(LocationFix location);
}
