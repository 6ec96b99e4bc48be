package com.draradex.locationengine.engine.geofence.model;

/**
 * How far one geofence is: distance in metres from the position to its edge, 0 or less inside.
 * Not valid when there is no position to measure from.
 */
public final class GeofenceHit {
	public final boolean valid;
	public final double distance;

	public GeofenceHit(boolean valid, double distance) {
		this.valid = valid;
		this.distance = distance;
	}
}
