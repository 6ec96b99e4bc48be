package com.draradex.locationengine.apklib.geofence;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.draradex.geo.TileMath;
import com.draradex.locationengine.apklib.EngineCallback;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.request.LocationRequest;
import com.draradex.locationengine.apklib.request.LocationResponse;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps' geofences by id: centre, radius in metres and the events asked for.
 */
public final class GeofenceModel implements EngineCallback {
	final LocationEngineService service;
	final Map<String, Geofence> geofences = new ConcurrentHashMap<>();

	static final class Geofence {
		final LocationRequest request;
		final String id;
		final double latitude;
		final double longitude;
		final int radius;
		final int event;

		Geofence(LocationRequest request) {
			this.request = request;
			this.id = request.get("geofenceId");
			this.latitude = Double.parseDouble(request.get("geofenceLatitude"));
			this.longitude = Double.parseDouble(request.get("geofenceLongitude"));
			this.radius = Integer.parseInt(request.get("geofenceRadius"));
			this.event = Integer.parseInt(request.get("geofenceEvent"));
		}
	}

	public GeofenceModel(LocationEngineService service) {
		this.service = service;
	}

	public LocationResponse addGeofence(LocationRequest request) {
		if (request.packageName == null || request.receiverClassName == null || request.get("geofenceId") == null) {
			return LocationResponse.error("Missing parameter: geofence");
		}
		Geofence geofence;
		try {
			geofence = new Geofence(request);
		} catch (RuntimeException e) {
			return LocationResponse.error("Invalid parameter: geofence " + request.get("geofenceId"));
		}
		geofences.put(geofence.id, geofence);
		return LocationResponse.ok(null);
	}

	public LocationResponse removeGeofence(LocationRequest request) {
		String id = request.get("geofenceId");
		return LocationResponse.ok(id != null && geofences.remove(id) != null);
	}

	/**
	 * Removes every geofence of the request's app.
	 */
	public LocationResponse removeGeofences(LocationRequest request) {
		for (Iterator<Geofence> iterator = geofences.values().iterator(); iterator.hasNext();) {
			String packageName = iterator.next().request.packageName;
			if (packageName != null && packageName.equals(request.packageName)) {
				iterator.remove();
			}
		}
		return LocationResponse.ok(null);
	}

	/**
	 * The result is whether the device's latest known fix lies inside the geofence; false when
	 * there is none.
	 */
	public LocationResponse monitorGeofence(LocationRequest request) {
		Geofence geofence = geofences.get(String.valueOf(request.get("geofenceId")));
		if (geofence == null) {
			return new LocationResponse(404, null, "Unknown geofence: " + request.get("geofenceId"));
		}
		Location location = lastLocation();
		return LocationResponse.ok(location != null && TileMath.haversineDistance(geofence.latitude, geofence.longitude,
				location.getLatitude(), location.getLongitude()) <= geofence.radius);
	}

	Location lastLocation() {
		LocationManager locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		Location latest = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (latest == null || location.getTime() > latest.getTime())) {
					latest = location;
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return latest;
	}

	@Override
	public void onEvent(Map<String, Object> event) {
		if ("1".equals(event.get("shutdown"))) {
			geofences.clear();
		}
	}
}
