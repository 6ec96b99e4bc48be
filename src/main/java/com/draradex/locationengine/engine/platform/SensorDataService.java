package com.draradex.locationengine.engine.platform;

/**
 * The sensor service as the activity recognition reads it; the service package's
 * SensorDataService implements it.
 */
public interface SensorDataService {
	boolean isAvailable();

	boolean isEnabled();
}
