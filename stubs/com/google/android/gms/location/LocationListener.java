/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationListener (Play
 * services is not on these machines): told each fix of a FusedLocationApi request.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
