/*
 * Registers with the GPS while any app has a request and buffers each incoming fix per package.
 * onLocation appends the fix to every requesting package's buffer, then sends at once for latency
 * 0 or, when the buffer has just begun, schedules send on the thread-pool timer after the latency.
 * send takes the buffer out of the map, so the next fix starts a new batch and a new timer. Both
 * synchronized methods guard the plain points map; a shutdown event clears requests, detaches from
 * the GPS and shuts the timer down.
 */
package com.draradex.locationengine.apklib.invehicle;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.draradex.locationengine.apklib.EngineCallback;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.request.LocationRequest;
import com.draradex.locationengine.apklib.request.LocationResponse;
import com.draradex.locationengine.apklib.util.LocationConverter;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.provider.LocationDataService.LocationListener;
import com.draradex.locationengine.engine.runner.ThreadPoolTimer;
import com.draradex.locationengine.engine.provider.LocationDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps' requests for raw GPS points while in a vehicle, one per app package, each with its
 * maximum latency in seconds. While there are requests the GPS runs; each app's points are
 * gathered and sent to its receiver at once (latency 0) or when the first of them is that old.
 */
public final class InVehicleLocationModel implements EngineCallback, LocationListener {
	final LocationEngineService service;
	final Map<String, LocationRequest> requests = new ConcurrentHashMap<>();
	/**
	 * A plain HashMap, touched only inside synchronized methods or the synchronized block in
	 * onEvent.
	 */
	final Map<String, List<LocationFix>> points = new HashMap<>();
	final LocationDataService gps;
	final ThreadPoolTimer timer;

	public InVehicleLocationModel(LocationEngineService service) {
		this.service = service;
		this.gps = service.services.locationService;
		this.timer = service.services.runners.createThreadPoolTimer("inVehicleLocationThreadPool");
	}

	public LocationResponse addInVehicleLocationUpdates(LocationRequest request) {
		if (request.packageName == null || request.receiverClassName == null) {
			return LocationResponse.error("Missing parameter: receiverClass");
		}
		try {
			// The latency is parsed here only to reject a bad value; a missing value also fails,
			// as Integer.parseInt throws NumberFormatException for null. It is parsed again on
			// each fix.
			Integer.parseInt(request.get("inVehicleLocationMaxLatency"));
		} catch (NumberFormatException e) {
			return LocationResponse.error("Invalid parameter: maxLatency");
		}
		requests.put(request.packageName, request);
		gps.addListener(this);
		return LocationResponse.ok(null);
	}

	public LocationResponse removeInVehicleLocationUpdates(LocationRequest request) {
		LocationResponse response = LocationResponse.ok(request.packageName != null && requests.remove(request.packageName) != null);
		// The GPS is detached only after the last request; points still buffered for the removed
		// package are dropped by send, which finds no request.
		if (requests.isEmpty()) {
			gps.removeListener(this);
		}
		return response;
	}

	@Override
	public synchronized void onLocation(LocationFix fix) {
		for (LocationRequest request : requests.values()) {
			final String packageName = request.packageName;
			List<LocationFix> list = points.get(packageName);
			if (list == null) {
				list = new ArrayList<>();
				points.put(packageName, list);
			}
			list.add(fix);
			// For example, latency 30 with fixes at 0, 10 and 25 s: the first fix schedules send
			// for 30 s, which then broadcasts three points; a fix at 40 s starts a new batch.
			int maxLatency = Integer.parseInt(request.get("inVehicleLocationMaxLatency"));
			if (maxLatency == 0) {
				// send is synchronized on the same object, and the lock is reentrant, so calling
				// it here does not block.
				send(packageName);
			} else if (list.size() == 1) {
				timer.schedule(new Runnable() {
					@Override
					public void run() {
						send(packageName);
					}
				}, maxLatency * 1000L);
			}
		}
	}

	/**
	 * The location extra is the latest point, with numPoints and
	 * p_i = {"lat"|"lon"|"alt"|"time"|"accuracy"|"speed"|"bearing"|"elapsedRealtimeNanos"}.
	 */
	synchronized void send(String packageName) {
		LocationRequest request = requests.get(packageName);
		// The buffer is removed before the checks, so a batch whose request has gone is discarded
		// rather than kept.
		List<LocationFix> list = points.remove(packageName);
		if (request == null || list == null || list.isEmpty()) {
			return;
		}
		// The location extra itself is the newest point of the batch; all points, including that
		// one, are listed in the extras.
		Location location = LocationConverter.toLocation(list.get(list.size() - 1));
		Bundle extras = new Bundle();
		extras.putString("numPoints", String.valueOf(list.size()));
		for (int i = 0; i < list.size(); i++) {
			LocationFix point = list.get(i);
			extras.putString("p_" + i, "{\"" + point.latitudeDeg + "\"|\"" + point.longitudeDeg + "\"|\"" + point.altitude
					+ "\"|\"" + point.timeMillis + "\"|\"" + point.accuracy + "\"|\"" + point.speed + "\"|\""
					+ point.bearingDeg + "\"|\"" + point.elapsedRealtimeNanos + "\"}");
		}
		location.setExtras(extras);
		service.sendBroadcast(new Intent().setClassName(packageName, request.receiverClassName).putExtra("location", location));
	}

	@Override
	public void onEvent(Map<String, Object> event) {
		if ("1".equals(event.get("shutdown"))) {
			// Requests are cleared first, so a timer task that still runs finds no request and
			// sends nothing.
			requests.clear();
			gps.removeListener(this);
			timer.shutdown();
			synchronized (this) {
				points.clear();
			}
		}
	}
}
