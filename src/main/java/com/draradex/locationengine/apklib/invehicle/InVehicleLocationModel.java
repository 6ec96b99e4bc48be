package com.draradex.locationengine.apklib.invehicle;

import com.draradex.locationengine.apklib.EngineCallback;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.request.LocationRequest;
import com.draradex.locationengine.apklib.request.LocationResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps' requests for raw GPS points while in a vehicle, one per app package, each with its
 * maximum latency in seconds.
 */
public final class InVehicleLocationModel implements EngineCallback {
	final LocationEngineService service;
	final Map<String, LocationRequest> requests = new ConcurrentHashMap<>();

	public InVehicleLocationModel(LocationEngineService service) {
		this.service = service;
	}

	public LocationResponse addInVehicleLocationUpdates(LocationRequest request) {
		if (request.packageName == null || request.receiverClassName == null) {
			return LocationResponse.error("Missing parameter: receiverClass");
		}
		try {
			Integer.parseInt(request.get("inVehicleLocationMaxLatency"));
		} catch (NumberFormatException e) {
			return LocationResponse.error("Invalid parameter: maxLatency");
		}
		requests.put(request.packageName, request);
		return LocationResponse.ok(null);
	}

	public LocationResponse removeInVehicleLocationUpdates(LocationRequest request) {
		return LocationResponse.ok(request.packageName != null && requests.remove(request.packageName) != null);
	}

	@Override
	public void onEvent(Map<String, Object> event) {
		if ("1".equals(event.get("shutdown"))) {
			requests.clear();
		}
	}
}
