package com.draradex.android.sdk.location;

/**
 * Answer to monitoringGeofence: whether the device is inside the geofence; null when the lookup
 * fails, e.g. for an unknown geofence.
 */
public interface DraradexMonitoringGeofenceCallback {
	void onMonitoringGeofenceCallback(String geofenceId, Boolean inside);
}
