package com.draradex.locationengine.engine.geofence.model;

/**
 * A circular area: its centre in degrees and its radius in metres.
 */
public class Geofence {
	public final String id;
	public final double latitudeDeg;
	public final double longitudeDeg;
	public final int radius;

	public Geofence(String id, double latitudeDeg, double longitudeDeg, int radius) {
		this.id = id;
		this.latitudeDeg = latitudeDeg;
		this.longitudeDeg = longitudeDeg;
		this.radius = radius;
	}
}
