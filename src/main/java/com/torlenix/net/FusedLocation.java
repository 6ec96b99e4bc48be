package com.torlenix.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.torlenix.activity.GlobalConstants;

/**
 * Keeps the stored position up to date: on creation it stores the current fix, and again when the
 * fresh fix that it asks for comes, as "currentLATTITUDE" and "currentLONGITUDE", where the
 * signal senders read it.
 */
public class FusedLocation {

    private final SharedPreferences preferences;

    public FusedLocation(Context context) {
        preferences = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        new GPSTracker(context) {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                store(getLatitude(), getLongitude());
            }
        };
    }

    private void store(double latitude, double longitude) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("currentLATTITUDE", String.valueOf(latitude));
        editor.putString("currentLONGITUDE", String.valueOf(longitude));
        editor.commit();
    }
}
