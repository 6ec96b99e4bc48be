package com.draradex.locationengine.apklib.geofence;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.draradex.geo.TileMath;
import com.draradex.locationengine.apklib.EngineCallback;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.request.LocationRequest;
import com.draradex.locationengine.apklib.request.LocationResponse;
import com.draradex.locationengine.apklib.util.LocationConverter;
import com.draradex.locationengine.engine.ServiceSlot;
import com.draradex.locationengine.engine.geofence.DetectorContext;
import com.draradex.locationengine.engine.location.LocationFix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps' geofences by id: centre, radius in metres and the events asked for. While there are
 * geofences a GeofenceState watches them, held in a slot of the engine's hub; each fix it finds
 * is compared with every geofence, and the apps' receivers are told of those entered and left.
 */
public final class GeofenceModel implements EngineCallback {
	/** The event codes of DraradexGeofenceEventEnum: 1 ingress, 2 egress, 3 both. */
	static final int INGRESS = 1;
	static final int EGRESS = 2;

	final LocationEngineService service;
	final Map<String, Geofence> geofences = new ConcurrentHashMap<>();
	final ServiceSlot<DetectorContext, GeofenceState> slot;

	static final class Geofence extends com.draradex.locationengine.engine.geofence.model.Geofence {
		final LocationRequest request;
		final int event;
		/** Whether the last fix lay inside; null before the first. */
		Boolean inside;

		Geofence(LocationRequest request) {
			super(request.get("geofenceId"), Double.parseDouble(request.get("geofenceLatitude")),
					Double.parseDouble(request.get("geofenceLongitude")), Integer.parseInt(request.get("geofenceRadius")));
			this.request = request;
			this.event = Integer.parseInt(request.get("geofenceEvent"));
		}
	}

	public GeofenceModel(LocationEngineService service) {
		this.service = service;
		this.slot = new ServiceSlot<DetectorContext, GeofenceState>(new DetectorContext(service.services, geofences.values())) {
			@Override
			public GeofenceState createTask(DetectorContext config) {
				return new GeofenceState(config, GeofenceModel.this);
			}
		};
		Queue<ServiceSlot> slots = service.services.engine.pendingSlots;
		if (slots != null) {
			slots.add(slot);
		}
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
		// a new watch, so that a wait for the geofences known before does not delay this one
		slot.cancelTask();
		slot.start();
		return LocationResponse.ok(null);
	}

	public LocationResponse removeGeofence(LocationRequest request) {
		String id = request.get("geofenceId");
		LocationResponse response = LocationResponse.ok(id != null && geofences.remove(id) != null);
		stopWhenEmpty();
		return response;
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
		stopWhenEmpty();
		return LocationResponse.ok(null);
	}

	void stopWhenEmpty() {
		if (geofences.isEmpty()) {
			slot.cancelTask();
		}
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
		LocationFix fix = service.services.locationService.lastKnownFix();
		return LocationResponse.ok(fix != null && TileMath.haversineDistance(geofence.latitudeDeg, geofence.longitudeDeg,
				fix.latitudeDeg, fix.longitudeDeg) <= geofence.radius);
	}

	/**
	 * Compares the fix with each geofence and sends the ingress and egress events asked for: one
	 * broadcast for each receiver and transition, with every geofence it concerns.
	 *
	 * @return the distance in metres from the fix to the nearest geofence edge
	 */
	double onFix(LocationFix fix) {
		double nearest = Double.MAX_VALUE;
		Map<List<String>, List<Geofence>> events = new LinkedHashMap<>();
		for (Geofence geofence : geofences.values()) {
			double distance = TileMath.haversineDistance(fix.latitudeDeg, fix.longitudeDeg, geofence.latitudeDeg,
					geofence.longitudeDeg) - geofence.radius;
			nearest = Math.min(nearest, distance);
			boolean inside = distance <= 0;
			Boolean wasInside = geofence.inside;
			geofence.inside = inside;
			// the first fix counts as an ingress when it lies inside
			if ((wasInside != null ? wasInside != inside : inside) && (geofence.event & (inside ? INGRESS : EGRESS)) != 0) {
				List<String> receiver = Arrays.asList(geofence.request.packageName, geofence.request.receiverClassName,
						inside ? "ingress" : "egress");
				List<Geofence> list = events.get(receiver);
				if (list == null) {
					list = new ArrayList<>();
					events.put(receiver, list);
				}
				list.add(geofence);
			}
		}
		for (Map.Entry<List<String>, List<Geofence>> entry : events.entrySet()) {
			send(entry.getKey(), entry.getValue(), fix);
		}
		return nearest;
	}

	/**
	 * The location extra carries context, numGeofences and g_i = {"id"|"lat"|"lon"|"radius"|"event"},
	 * a '|' in the id written %7C.
	 */
	void send(List<String> receiver, List<Geofence> list, LocationFix fix) {
		Location location = LocationConverter.toLocation(fix);
		Bundle extras = new Bundle();
		extras.putString("context", receiver.get(2));
		extras.putString("numGeofences", String.valueOf(list.size()));
		for (int i = 0; i < list.size(); i++) {
			Geofence geofence = list.get(i);
			extras.putString("g_" + i, "{\"" + geofence.id.replace("|", "%7C") + "\"|\"" + geofence.latitudeDeg + "\"|\""
					+ geofence.longitudeDeg + "\"|\"" + geofence.radius + "\"|\"" + geofence.event + "\"}");
		}
		location.setExtras(extras);
		service.sendBroadcast(new Intent().setClassName(receiver.get(0), receiver.get(1)).putExtra("location", location));
	}

	@Override
	public void onEvent(Map<String, Object> event) {
		if ("1".equals(event.get("shutdown"))) {
			geofences.clear();
			slot.cancelTask();
		}
	}
}
