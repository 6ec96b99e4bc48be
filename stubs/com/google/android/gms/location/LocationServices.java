/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices (Play
 * services is not on these machines): the location API a GoogleApiClient is built with, and its
 * fused-location and geofencing entry points, which work through the framework's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
