package com.draradex.geo;

/**
 * A latitude/longitude pair in degrees, as TileMath returns it.
 */
public class LatLng2 {

    public double latitude;
    public double longitude;
}
