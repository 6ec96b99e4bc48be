package com.torlenix.interfaces;

/**
 * Fired through Session.getGeoFenceFcm when the HomeSafe geofence settings change.
 */
public interface OnGeoFenceFromFCM {
    void updateGeofence();
}
