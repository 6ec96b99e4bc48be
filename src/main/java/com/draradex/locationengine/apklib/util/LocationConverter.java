package com.draradex.locationengine.apklib.util;

import android.location.Location;
import android.os.SystemClock;

import com.draradex.locationengine.engine.location.LocationFix;

/**
 * Turns an Android Location into the engine's LocationFix, and back.
 */
public final class LocationConverter {
	private LocationConverter() {
	}

	/**
	 * @return the fix, with its age at this moment, or null for a null location
	 */
	public static LocationFix toLocationFix(Location location) {
		if (location == null) {
			return null;
		}
		LocationFix fix = new LocationFix();
		fix.provider = LocationFix.providerCode(location.getProvider());
		fix.timeMillis = location.getTime();
		fix.elapsedRealtimeNanos = location.getElapsedRealtimeNanos();
		fix.ageMillis = fix.elapsedRealtimeNanos > 0
				? (SystemClock.elapsedRealtimeNanos() - fix.elapsedRealtimeNanos) / 1000000L
				: System.currentTimeMillis() - fix.timeMillis;
		fix.latitudeDeg = location.getLatitude();
		fix.longitudeDeg = location.getLongitude();
		fix.altitude = location.getAltitude();
		fix.speed = location.getSpeed();
		fix.bearingDeg = location.getBearing();
		fix.accuracy = location.hasAccuracy() ? location.getAccuracy() : Double.MAX_VALUE;
		return fix;
	}

	/**
	 * @return the fix as an Android Location of its provider
	 */
	public static Location toLocation(LocationFix fix) {
		Location location = new Location(LocationFix.providerName(fix.provider));
		location.setTime(fix.timeMillis);
		location.setElapsedRealtimeNanos(fix.elapsedRealtimeNanos);
		location.setLatitude(fix.latitudeDeg);
		location.setLongitude(fix.longitudeDeg);
		location.setAltitude(fix.altitude);
		location.setSpeed((float) fix.speed);
		location.setBearing((float) fix.bearingDeg);
		location.setAccuracy((float) fix.accuracy);
		return location;
	}
}
