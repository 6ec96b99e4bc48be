package com.draradex.locationengine.apklib.activity;

import com.draradex.locationengine.apklib.EngineCallback;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.request.LocationRequest;
import com.draradex.locationengine.apklib.request.LocationResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps' requests for activity changes, activity updates and device holding, one of each per
 * app package.
 */
public final class ActivityModel implements EngineCallback {
	final LocationEngineService service;
	final Map<String, LocationRequest> activityChanges = new ConcurrentHashMap<>();
	final Map<String, LocationRequest> activityUpdates = new ConcurrentHashMap<>();
	final Map<String, LocationRequest> deviceHolding = new ConcurrentHashMap<>();

	public ActivityModel(LocationEngineService service) {
		this.service = service;
	}

	public LocationResponse addActivityChanges(LocationRequest request) {
		return add(activityChanges, request);
	}

	public LocationResponse removeActivityChanges(LocationRequest request) {
		return remove(activityChanges, request);
	}

	public LocationResponse addActivityUpdates(LocationRequest request) {
		return add(activityUpdates, request);
	}

	public LocationResponse removeActivityUpdates(LocationRequest request) {
		return remove(activityUpdates, request);
	}

	public LocationResponse addDeviceHolding(LocationRequest request) {
		return add(deviceHolding, request);
	}

	public LocationResponse removeDeviceHolding(LocationRequest request) {
		return remove(deviceHolding, request);
	}

	static LocationResponse add(Map<String, LocationRequest> requests, LocationRequest request) {
		if (request.packageName == null || request.receiverClassName == null) {
			return LocationResponse.error("Missing parameter: receiverClass");
		}
		requests.put(request.packageName, request);
		return LocationResponse.ok(null);
	}

	static LocationResponse remove(Map<String, LocationRequest> requests, LocationRequest request) {
		return LocationResponse.ok(request.packageName != null && requests.remove(request.packageName) != null);
	}

	@Override
	public void onEvent(Map<String, Object> event) {
		if ("1".equals(event.get("shutdown"))) {
			activityChanges.clear();
			activityUpdates.clear();
			deviceHolding.clear();
		}
	}
}
