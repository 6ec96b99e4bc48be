package com.torlenix.net;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the HomeSafe geofence's transitions (the geofence LocationReceiver adds): leaving
 * sends HSL, entering sends HSE.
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
        if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            GeoFenceSignals.sendGeoFenceSignal(getApplicationContext(), "HSL");
        } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            GeoFenceSignals.sendGeoFenceSignal(getApplicationContext(), "HSE");
        }
    }
}
