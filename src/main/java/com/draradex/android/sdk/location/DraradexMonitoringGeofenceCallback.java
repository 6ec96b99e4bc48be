package com.draradex.android.sdk.location;

/**
 * Answer to monitoringGeofence: whether the device is inside the geofence.
 */
public interface DraradexMonitoringGeofenceCallback {
	void onMonitoringGeofenceCallback(String geofenceId, Boolean inside);
}
