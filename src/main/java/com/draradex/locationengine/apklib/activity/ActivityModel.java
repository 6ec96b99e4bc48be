/*
 * Keeps the three per-package request maps and drives a single activity state machine from their
 * combined contents. Each add or remove edits one map, and its response passes through update(),
 * which builds the recognition context and state machine when the first request appears and
 * disposes them when all maps are empty. The machine delivers each sample to onActivityData, which
 * builds one list of bundles for all broadcasts and compares the top activity and stationary flag
 * with the previous sample to decide whether change receivers hear of it. A shutdown event empties
 * the maps and lets update tear everything down.
 */
package com.draradex.locationengine.apklib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.draradex.locationengine.activity.ActivityRecognition;
import com.draradex.locationengine.activity.ActivityRecognitionContext;
import com.draradex.locationengine.activity.ActivityType;
import com.draradex.locationengine.activity.LocationEngineActivityService;
import com.draradex.locationengine.activity.model.ActivityData;
import com.draradex.locationengine.activity.state.ActivityStateMachine;
import com.draradex.locationengine.apklib.EngineCallback;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.request.LocationRequest;
import com.draradex.locationengine.apklib.request.LocationResponse;
import com.draradex.locationengine.engine.activity.data.ActivityDataService;
import com.draradex.locationengine.engine.activity.model.ActivitySample;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps' requests for activity changes, activity updates and device holding, one of each per
 * app package. While there is a request the activity recognition runs, and each of its results
 * goes to the requests' receivers as a broadcast: every result to activity updates and device
 * holding, a result whose most probable activity or stationary flag differs from the one before
 * to activity changes.
 */
public final class ActivityModel implements EngineCallback, ActivityStateMachine.ActivityListener {
	final LocationEngineService service;
	/**
	 * Each map is keyed by package name, so a second request from the same app replaces its first.
	 */
	final Map<String, LocationRequest> activityChanges = new ConcurrentHashMap<>();
	final Map<String, LocationRequest> activityUpdates = new ConcurrentHashMap<>();
	final Map<String, LocationRequest> deviceHolding = new ConcurrentHashMap<>();
	/**
	 * context and stateMachine are both null while nothing is requested and are always set and
	 * cleared together in update.
	 */
	ActivityRecognitionContext context;
	ActivityStateMachine stateMachine;
	/**
	 * Null before the first sample of a session, so that sample always counts as a change.
	 */
	ActivityType lastActivity;
	boolean lastStationary;

	public ActivityModel(LocationEngineService service) {
		this.service = service;
	}

	/**
	 * update runs even when add refused the request; the maps are then unchanged and it only
	 * re-checks whether recognition should run.
	 */
	public LocationResponse addActivityChanges(LocationRequest request) {
		return update(add(activityChanges, request));
	}

	public LocationResponse removeActivityChanges(LocationRequest request) {
		return update(remove(activityChanges, request));
	}

	public LocationResponse addActivityUpdates(LocationRequest request) {
		return update(add(activityUpdates, request));
	}

	public LocationResponse removeActivityUpdates(LocationRequest request) {
		return update(remove(activityUpdates, request));
	}

	public LocationResponse addDeviceHolding(LocationRequest request) {
		return update(add(deviceHolding, request));
	}

	public LocationResponse removeDeviceHolding(LocationRequest request) {
		return update(remove(deviceHolding, request));
	}

	/**
	 * Starts the activity recognition at the first request and stops it after the last.
	 */
	synchronized LocationResponse update(LocationResponse response) {
		boolean requested = !activityChanges.isEmpty() || !activityUpdates.isEmpty() || !deviceHolding.isEmpty();
		// After the service's shutdown services is null, so a request made then is stored but no
		// recognition starts.
		if (requested && stateMachine == null && service.services != null) {
			ActivityRecognitionContext.Builder builder = new ActivityRecognitionContext.Builder(service.services);
			builder.dataService = new ActivityDataService();
			builder.recognition = new ActivityRecognition();
			builder.activityService = new LocationEngineActivityService();
			context = new ActivityRecognitionContext(builder, (byte) 0);
			stateMachine = new ActivityStateMachine(context);
			// The listener is registered before start so that no sample produced after starting is
			// missed.
			stateMachine.listeners.add(this);
			stateMachine.start();
		} else if (!requested && stateMachine != null) {
			// The machine is disposed first so that no more samples arrive, then the activity
			// service and recognition handler are released.
			stateMachine.dispose();
			context.activityService.release();
			context.recognition.handler.dispose();
			stateMachine = null;
			context = null;
			// Resetting lastActivity makes the next session's first sample count as a change,
			// whatever lastStationary holds.
			lastActivity = null;
		}
		return response;
	}

	@Override
	public void onActivityData(ActivitySample sample) {
		// One list of bundles is built per sample and shared by every intent sent for it.
		ArrayList<Parcelable> activities = new ArrayList<>();
		boolean holding = false;
		for (ActivityData data : sample.activities) {
			Bundle bundle = new Bundle();
			// The type is the ActivityType id, which the app side maps back with
			// DraradexDetectedActivityEnum.valueOf.
			bundle.putInt("type", data.activityType.id);
			bundle.putDouble("confidence", data.confidence);
			bundle.putLong("timestamp", data.timestamp);
			activities.add(bundle);
			// holding is true when any activity in the sample is HOLDING, whatever its confidence.
			holding |= data.activityType == ActivityType.HOLDING;
		}
		ActivityType top = sample.getTopActivity().activityType;
		// For example, WALKING and not stationary followed by WALKING and stationary counts as a
		// change, although the top activity is the same.
		boolean changed = top != lastActivity || sample.stationary != lastStationary;
		lastActivity = top;
		lastStationary = sample.stationary;

		for (LocationRequest request : activityUpdates.values()) {
			// The maps are read at send time; concurrent hash map iteration tolerates requests
			// being added or removed meanwhile.
			service.sendBroadcast(intent(request, activities, sample.stationary));
		}
		if (changed) {
			for (LocationRequest request : activityChanges.values()) {
				service.sendBroadcast(intent(request, activities, sample.stationary));
			}
		}
		for (LocationRequest request : deviceHolding.values()) {
			// putExtra returns the same intent, so deviceHolding is added only to this receiver's
			// intent.
			service.sendBroadcast(intent(request, activities, sample.stationary).putExtra("deviceHolding", holding));
		}
	}

	static Intent intent(LocationRequest request, ArrayList<Parcelable> activities, boolean stationary) {
		// An explicit intent naming package and receiver class, so only that receiver gets the
		// broadcast.
		return new Intent().setClassName(request.packageName, request.receiverClassName)
				.putParcelableArrayListExtra("detectedActivities", activities)
				.putExtra("stationary", stationary);
	}

	static LocationResponse add(Map<String, LocationRequest> requests, LocationRequest request) {
		if (request.packageName == null || request.receiverClassName == null) {
			// The message names receiverClass even when it is the package name that is missing.
			return LocationResponse.error("Missing parameter: receiverClass");
		}
		requests.put(request.packageName, request);
		return LocationResponse.ok(null);
	}

	static LocationResponse remove(Map<String, LocationRequest> requests, LocationRequest request) {
		// The result is true only when the package had a request; a null package gives false
		// without touching the map.
		return LocationResponse.ok(request.packageName != null && requests.remove(request.packageName) != null);
	}

	@Override
	public void onEvent(Map<String, Object> event) {
		if ("1".equals(event.get("shutdown"))) {
			activityChanges.clear();
			activityUpdates.clear();
			deviceHolding.clear();
			// update(null) returns null; with all maps now empty it disposes any running
			// recognition.
			update(null);
		}
	}
}
