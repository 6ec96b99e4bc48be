package com.draradex.android.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.draradex.android.sdk.DraradexSdkRuntimeException;
import com.draradex.android.sdk.report.ClientAuthenticator;
import com.draradex.android.sdk.report.ClientPayload;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.activity.ActivityModel;
import com.draradex.locationengine.apklib.geofence.GeofenceModel;
import com.draradex.locationengine.apklib.invehicle.InVehicleLocationModel;
import com.draradex.locationengine.apklib.request.LocationRequest;
import com.draradex.locationengine.apklib.request.LocationResponse;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This API is a client facing API to an entity that provides location information.
 */
public final class DraradexLocationProviderApi extends DraradexLocationProviderApiSupport
{
	/**
	 * Shared singleton guarded by the synchronized getInstance; a destroyed instance is replaced
	 * on the next call rather than reused.
	 */
	static DraradexLocationProviderApi instance;
	/**
	 * Concurrent map so callbacks can be registered from caller threads while executeRequest
	 * drains them; it is set to null once destroyed, which makes later monitoring calls no-ops.
	 */
	Map<String, DraradexMonitoringGeofenceCallback> monitoringCallbacks = new ConcurrentHashMap<String, DraradexMonitoringGeofenceCallback>();
	
	/**
	 * Constructor.
	 */
	private DraradexLocationProviderApi(final Context context)
	{
		super(context,
				new ClientAuthenticator(context.getDir("auth", Context.MODE_PRIVATE).getAbsolutePath(), false),
				new ClientPayload(context,
						Arrays.asList(new String[] {"Activity Recognition", "Geofence", "In-Vehicle Location"}),
								"3.2.0.0"));
	}
	
	/**
	 * This method returns a reference to the draradex location provider api 
	 * 
	 * @param context the context in which the api is running
	 * 
	 * @return a reference to the draradex location provider api  
	 */
	public static synchronized DraradexLocationProviderApi getInstance(final Context context)
	{
		// state 1 means the previous instance has been destroyed
		if (instance == null || instance.state.get() == 1)
			instance = new DraradexLocationProviderApi(context);
		// Callers that keep an old reference after destroy() still hold the destroyed instance, so
		// they should call getInstance again.
		return instance;
	}
	
	/**
	 * Uses a monitoring geofence to determine when user enters and leaves a user defined geographic area.
	 * 
	 * @param geofenceId the identifier associated with the geofence
	 * @param latitude the center of the geofence in degrees
	 * @param longitude the center of the geofence in degrees
	 * @param radius the radius of the geofence in meters
	 * @param event the type of events to monitor for
	 * @param receiverClass the {@link Class} for the destination receiver that will process the notifications
	 */
	public final void addGeofence(final String geofenceId, 
			final double latitude, 
			final double longitude,
			final int radius,
			final DraradexGeofenceEventEnum event,
			final Class<? extends BroadcastReceiver> receiverClass)
	{
		// Every public request method reads the context once and does nothing when it is null, so
		// calls on an instance without a context are silently dropped.
		Context context = this.context;
		if (context != null)
		{
			if (geofenceId == null || geofenceId.trim().length() == 0)
				throw new DraradexSdkRuntimeException(500, "Missing parameter: id");
			if (latitude < -90 || latitude > 90)
				throw new DraradexSdkRuntimeException(500, "Invalid parameter: latitude");
			if (longitude < -180 || longitude > 180)
				throw new DraradexSdkRuntimeException(500, "Invalid parameter: longitude");
			// Radii under 50 m are rejected; there is no upper limit, and radius is sent to the
			// engine as a string like "50".
			if (radius < 50)
				throw new DraradexSdkRuntimeException(500, "radius cannot be less than 50m");
			if (event == null)
				throw new DraradexSdkRuntimeException(500, "Missing parameter: event");
			if (receiverClass == null)
				throw new DraradexSdkRuntimeException(500, "Missing parameter: receiverClass");
			if (!BroadcastReceiver.class.isAssignableFrom(receiverClass))
				throw new DraradexSdkRuntimeException(500, "receiverClass must be a broadcast receiver");
			
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			request.receiverClassName = receiverClass.getName();
			request.put("geofenceId", geofenceId);
			request.put("geofenceLatitude", String.valueOf(latitude));
			request.put("geofenceLongitude", String.valueOf(longitude));
			request.put("geofenceRadius", String.valueOf(radius));
			request.put("geofenceEvent", String.valueOf(event.getEvent()));
			// The numeric codes passed to enqueueRequest must match the cases in executeRequest: 6
			// adds a geofence, 7 removes one, 8 removes all, and so on.
			enqueueRequest(request, 6, true);
		}
	}

	/**
	 * Uses a monitoring geofence to determine when user enters and leaves a user defined geographic area.
	 * 
	 * @param geofenceId the identifier associated with the geofence
	 * @param latitude the center of the geofence in degrees
	 * @param longitude the center of the geofence in degrees
	 * @param radius the radius of the geofence in meters
	 * @param receiverClass the {@link Class} for the destination receiver that will process the notifications
	 */
	public final void addGeofence(final String geofenceId, final double latitude, final double longitude, final int radius, final Class<? extends BroadcastReceiver> receiverClass)
	{
		addGeofence(geofenceId, latitude, longitude, radius, DraradexGeofenceEventEnum.INGRESS_EGRESS, receiverClass);
	}

	/**
	 * Destroys instance of Draradex location provider api.
	 */
	public final void destroy()
	{
		// This code is not one of the executeRequest cases, so it is handled by the support
		// class's scheduling rather than by a model.
		scheduleRequest(2147483646, false);
	}

	/**
	 * Allows the results of a monitoring geofence to be returned synchronously to your application. 
	 * To get geofence data immediately when a geofence is triggered rather than waiting to get the result asynchronously, request a geofence and then call this method.
	 * 
	 * @param geofenceId the identifier associated with the geofence
	 * @param callback the callback to be invoked for the geofence
	 */
	public final void monitoringGeofence(final String geofenceId, final DraradexMonitoringGeofenceCallback callback)
	{
		Context context = this.context;
		Map<String, DraradexMonitoringGeofenceCallback> callbacks = this.monitoringCallbacks;
		if (context != null && callbacks != null)
		{
			if (geofenceId == null || geofenceId.trim().length() == 0)
				throw new DraradexSdkRuntimeException(500, "Missing parameter: id");
			if (callback == null)
				throw new DraradexSdkRuntimeException(500, "Missing parameter: callback");
			
			// The callback is stored before the request is queued, so it is already present when
			// executeRequest looks it up; registering the same id again replaces the earlier
			// callback.
			callbacks.put(geofenceId, callback);
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			request.put("geofenceId", geofenceId);
			enqueueRequest(request, 9, false);
		}
	}
	
	/**
	 * Stops notifications for activity changes.
	 * 
	 * @see #requestActivityChanges(Class)
	 * @see #destroy()
	 */
	public final void removeActivityChanges()
	{
		Context context = this.context;
		if (context != null)
		{
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			enqueueRequest(request, 1, false);
		}
	}

	/**
	 * Stops activity updates.
	 * 
	 * @see #requestActivityUpdates(Class)
	 */
	public final void removeActivityUpdates()
	{
		Context context = this.context;
		if (context != null)
		{
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			enqueueRequest(request, 3, false);
		}
	}

	/**
	 * Stops device holding updates.
	 * 
	 * @see #requestDeviceHolding(Class)
	 */
	public final void removeDeviceHolding()
	{
		Context context = this.context;
		if (context != null)
		{
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			enqueueRequest(request, 5, false);
		}
	}
	
	/**
	 * Stops monitoring geofence.
	 * 
	 * @see #addGeofence(String, double, double, int, Class)
	 */
	public final void removeGeofence(final String geofenceId)
	{
		Context context = this.context;
		if (context != null)
		{
			if (geofenceId == null || geofenceId.trim().length() == 0)
				throw new DraradexSdkRuntimeException(500, "Missing parameter: id");
			
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			request.put("geofenceId", geofenceId);
			enqueueRequest(request, 7, false);
		}
	}
	
	/**
	 * Stops monitoring all geofences.
	 * 
	 * @see #addGeofence(String, double, double, int, Class)
	 */
	public final void removeGeofences()
	{
		Context context = this.context;
		if (context != null)
		{
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			enqueueRequest(request, 8, false);
		}
	}
	
	/**
	 * Stop updates that provide individual raw points when in a vehicle.
	 * 
	 * @see #requestInVehicleLocationUpdates(Class)
	 * @see #requestInVehicleLocationUpdates(int, Class)
	 */
	public final void removeInVehicleLocationUpdates()
	{
		Context context = this.context;
		if (context != null)
		{
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			enqueueRequest(request, 11, false);
		}
	}
	
	/**
	 * Requests notification of activity transitions.
	 * 
	 * @param receiverClass the {@link Class} for the destination receiver that will process the changes
	 * 
	 * @see #removeActivityChanges()
	 */
	public final void requestActivityChanges(final Class<? extends BroadcastReceiver> receiverClass)
	{
		Context context = this.context;
		if (context != null)
		{
			if (receiverClass == null)
				throw new DraradexSdkRuntimeException(500, "Missing parameter: receiverClass");
			if (!BroadcastReceiver.class.isAssignableFrom(receiverClass))
				throw new DraradexSdkRuntimeException(500, "receiverClass must be a broadcast receiver");
			
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			request.receiverClassName = receiverClass.getName();
			enqueueRequest(request, 0, true);
		}
	}

	/**
	 * Request periodic activity updates.
	 * 
	 * @param receiverClass - the {@link Class} for the destination receiver that will process the activities
	 * 
	 * @see #removeActivityUpdates()
	 */
	public final void requestActivityUpdates(final Class<? extends BroadcastReceiver> receiverClass)
	{
		Context context = this.context;
		if (context != null)
		{
			if (receiverClass == null)
				throw new DraradexSdkRuntimeException(500, "Missing parameter: receiverClass");
			if (!BroadcastReceiver.class.isAssignableFrom(receiverClass))
				throw new DraradexSdkRuntimeException(500, "receiverClass must be a broadcast receiver");
			
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			request.receiverClassName = receiverClass.getName();
			enqueueRequest(request, 2, true);
		}
	}

	/**
	 * Request device holding updates. 
	 * This indicates when the device is held by the user in the hand.
	 * 
	 * @param receiverClass the {@link Class} for the destination receiver that will process the updates
	 * 
	 * @see #removeDeviceHolding()
	 */
	public final void requestDeviceHolding(final Class<? extends BroadcastReceiver> receiverClass)
	{
		Context context = this.context;
		if (context != null)
		{
			if (receiverClass == null)
				throw new DraradexSdkRuntimeException(500, "Missing parameter: receiverClass");
			if (!BroadcastReceiver.class.isAssignableFrom(receiverClass))
				throw new DraradexSdkRuntimeException(500, "receiverClass must be a broadcast receiver");
			
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			request.receiverClassName = receiverClass.getName();
			enqueueRequest(request, 4, true);
		}
	}

	/**
	 * Request periodic updates that provide individual raw points when in a vehicle. 
	 * 
	 * @param maxLatency the maximum time in seconds (0 to 300) of points returned in each update
	 * @param receiverClass the {@link Class} for the destination receiver that will process the locations
	 * 
	 * @see #requestInVehicleLocationUpdates(Class)
	 * @see #removeInVehicleLocationUpdates()
	 */
	public final void requestInVehicleLocationUpdates(final int maxLatency, final Class<? extends BroadcastReceiver> receiverClass)
	{
		Context context = this.context;
		if (context != null)
		{
			// Latency is limited to 0..300 seconds, and the no-latency overload sends 0.
			if (maxLatency < 0 || maxLatency > 300)
				throw new DraradexSdkRuntimeException(500, "maxLatency must be between 0 and 300 s");
			if (receiverClass == null)
				throw new DraradexSdkRuntimeException(500, "Missing parameter: receiverClass");
			if (!BroadcastReceiver.class.isAssignableFrom(receiverClass))
				throw new DraradexSdkRuntimeException(500, "receiverClass must be a broadcast receiver");
			
			LocationRequest request = new LocationRequest();
			request.packageName = context.getPackageName();
			request.receiverClassName = receiverClass.getName();
			request.put("inVehicleLocationMaxLatency", String.valueOf(maxLatency));
			enqueueRequest(request, 10, true);
		}
	}
	
	/**
	 * Request periodic updates that provide individual raw points when in a vehicle. 
	 * 
	 * @param receiverClass the {@link Class} for the destination receiver that will process the locations
	 * 
	 * @see #requestInVehicleLocationUpdates(int, Class)
	 * @see #removeInVehicleLocationUpdates()
	 */
	public final void requestInVehicleLocationUpdates(final Class<? extends BroadcastReceiver> receiverClass)
	{
		requestInVehicleLocationUpdates(0, receiverClass);
	}

	@Override
	final LocationResponse executeRequest(LocationEngineService locationEngineService, LocationRequest request, int requestId)
	{
		ActivityModel activityModel = locationEngineService.getModel(ActivityModel.class);
		GeofenceModel geofenceModel = locationEngineService.getModel(GeofenceModel.class);
		Map<String, DraradexMonitoringGeofenceCallback> callbacks = monitoringCallbacks;
		InVehicleLocationModel inVehicleLocationModel = locationEngineService.getModel(InVehicleLocationModel.class);
		// If any model is unavailable, every request returns null, including ones whose model is
		// present.
		if (activityModel != null && geofenceModel != null && callbacks != null && inVehicleLocationModel != null)
		{
			switch(requestId)
			{
			case 0:
				return activityModel.addActivityChanges(request);
			case 1:
				return activityModel.removeActivityChanges(request);
			case 2:
				return activityModel.addActivityUpdates(request);
			case 3:
				return activityModel.removeActivityUpdates(request);
			case 4:
				return activityModel.addDeviceHolding(request);
			case 5:
				return activityModel.removeDeviceHolding(request);
			case 6:
				return geofenceModel.addGeofence(request);
			case 7:
				return geofenceModel.removeGeofence(request);
			case 8:
				return geofenceModel.removeGeofences(request);
			case 9:
			{
				final String geofenceId = request.get("geofenceId");
				DraradexMonitoringGeofenceCallback callback = null;
				Set<String> keys = callbacks.keySet();
				// The map is concurrent, but the lookup and removal happen together under its lock
				// so one callback cannot be taken by two requests.
				synchronized(callbacks)
				{
					for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();)
					{
						String key = iterator.next();
						if (geofenceId.equals(key))
						{
							callback = callbacks.get(key);
							// Removal makes each registered callback fire at most once per
							// monitoringGeofence call.
							iterator.remove();
						}
					}
				}
				if (callback != null) 
				{ 
					LocationResponse response = geofenceModel.monitorGeofence(request);
					// The callback has been removed, so it is answered whatever the status: a
					// failed lookup (e.g. an unknown geofence) answers null.
					callback.onMonitoringGeofenceCallback(geofenceId, response.status == 200 ? (Boolean) response.result : null);
					return response;
				}
				// no callback registered for this id: nothing to answer
				return null;
			}
			case 10:
				break;
			case 11:
				return inVehicleLocationModel.removeInVehicleLocationUpdates(request);
			default:
				return null;
			}
			// reached by request 10
			return inVehicleLocationModel.addInVehicleLocationUpdates(request);
		}
		return null;
	}
	
	@Override
	protected final void onDestroyed()
	{
		Map<String, DraradexMonitoringGeofenceCallback> callbacks = monitoringCallbacks;
		if (callbacks != null)
		{
			Collection<DraradexMonitoringGeofenceCallback> values = callbacks.values();
			// Entries are cleared under the same lock that executeRequest uses, so a drain in
			// progress finishes before the map is emptied.
			synchronized(callbacks)
			{
				for (Iterator<DraradexMonitoringGeofenceCallback> iterator = values.iterator(); iterator.hasNext();)
				{
					iterator.next();
					iterator.remove();
				}
			}
			// After this the map reference is null, which the null checks in monitoringGeofence
			// and executeRequest rely on.
			monitoringCallbacks = null;
		}
	}
}
