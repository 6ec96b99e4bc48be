package com.draradex.android.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for receiving consolidated geofence ingress and egress events<br>
 * <br>
 *
 * The implemented {@link #onReceive(Context, Intent)} method is final to ensure that this class exposes a method specific to handling geofence ingress and egress {@link #onGeofenceEvents(Context, List)}<br>
 * <br>
 *
 */
public abstract class DraradexGeofenceEventsReceiver extends BroadcastReceiver {
	static final String logTag = "DraradexGeofenceEventsReceiver";

	protected abstract void onGeofenceEvents(Context context, List<DraradexGeofenceEvent> geofenceEvents);

	/**
	 * <pre>
	 * Process an incoming Intent received by the broadcast receiver
	 * </pre>
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// always catch just in case...
		try {
			// location
			Location location;

			// A null intent or a missing location ends the handling quietly.
			location = (intent != null) ? (Location) intent.getParcelableExtra("location") : null;

			if (location != null) {
				// location extras
				Bundle locationExtras = location.getExtras();

				// check for null
				if (locationExtras != null) {
					String numGeofencesString = locationExtras.getString("numGeofences");
					
					// ensure
					if (numGeofencesString != null && numGeofencesString.trim().length() > 0) {
						// convert to int for use
						int numGeofences = Integer.valueOf(numGeofencesString);
						
						// only if available
						if (numGeofences > 0) {
							// create list to pass through to callback
							List<DraradexGeofenceEvent> geofenceEvents = new ArrayList<DraradexGeofenceEvent>(numGeofences);
							
							// result to return
							DraradexGeofenceEvent geofenceEvent;
							
							// loop
							for (int i = 0; i < numGeofences; i++) {
								// A malformed entry gives null, and that null is still added. The
								// list keeps one slot per index, so subclasses must handle null
								// elements.
								geofenceEvent = DraradexGeofenceEvent.fromLocation(location, i);
								
								geofenceEvents.add(geofenceEvent);
							}
								
							// loop finished, dispatch the list 
							onGeofenceEvents(context, geofenceEvents);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, null, e);
		}
	}
}
