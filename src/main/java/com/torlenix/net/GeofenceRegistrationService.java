package com.torlenix.net;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.torlenix.activity.GlobalConstants;

/**
 * Receives the HomeSafe geofence's transitions (the geofence LocationReceiver adds): it stores
 * the fix that triggered one as the current position, then leaving sends HSL, entering sends HSE.
 */
public class GeofenceRegistrationService extends IntentService {

    public GeofenceRegistrationService() {
        super("GeofenceRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()) {
            return;
        }
        getSharedPreferences(GlobalConstants.PREF_NAME, MODE_PRIVATE).edit()
                .putString("currentLATTITUDE", String.valueOf(event.getTriggeringLocation().getLatitude()))
                .putString("currentLONGITUDE", String.valueOf(event.getTriggeringLocation().getLongitude())).commit();
        if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            GeoFenceSignals.sendGeoFenceSignal(getApplicationContext(), "HSL");
        } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            GeoFenceSignals.sendGeoFenceSignal(getApplicationContext(), "HSE");
        }
    }
}
