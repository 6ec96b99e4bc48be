package com.draradex.android.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base class for receiving geofence ingress and egress events<br>
 * <br>
 *
 * The implemented {@link #onReceive(Context, Intent)} method is final to ensure that this class exposes a method specific to handling geofence ingress and egress {@link #onGeofenceEvent(Context, DraradexGeofenceEvent)}<br>
 * <br>
 * 
 * <h4>Example</h4>
 * 
 * <pre>
 * public class GeofenceEventReceiver extends DraradexGeofenceEventReceiver {
 *   protected void onGeofenceEvent(Context context, DraradexGeofenceEvent geofenceEvent) {
 *     if (geofenceEvent.isIngress()) {
 *       Log.i("SampleApplication", "geofenceId: " + geofenceEvent.getGeofenceId() + " ingress");
 *     }
 *     else if (geofenceEvent.isEgress()) {
 *       Log.i("SampleApplication", "geofenceId: " + geofenceEvent.getGeofenceId() + " egress");
 *     }
 *   }
 * }
 * </pre>
 */
public abstract class DraradexGeofenceEventReceiver extends BroadcastReceiver {
	protected abstract void onGeofenceEvent(Context context, DraradexGeofenceEvent geofenceEvent);

	/**
	 * <pre>
	 * Process an incoming Intent received by the broadcast receiver
	 * </pre>
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		{
			// A null event, from a missing location or a malformed entry, is dropped without a
			// callback.
			DraradexGeofenceEvent geofenceEvent = DraradexGeofenceEvent.fromIntent(intent);

			if (geofenceEvent != null) {
				onGeofenceEvent(context, geofenceEvent);
			}
		}
	}}
