package com.draradex.android.sdk.location;

/**
 * The geofence transitions an app asks to be told of; getEvent is the code the engine gets.
 */
public enum DraradexGeofenceEventEnum {
	INGRESS(1),
	EGRESS(2),
	INGRESS_EGRESS(3);

	final int event;

	DraradexGeofenceEventEnum(int event) {
		this.event = event;
	}

	public int getEvent() {
		return event;
	}
}
