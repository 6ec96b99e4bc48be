package com.draradex.locationengine.engine.sensor;

/**
 * The sensor service as the motion detector reads it; the service package's SensorDataService
 * implements it.
 */
public interface SensorDataService {
	boolean isLastSampleEnabled();

	boolean isSecondaryEnabled();
}
