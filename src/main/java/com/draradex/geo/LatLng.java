package com.draradex.geo;

/**
 * A latitude/longitude pair in degrees, as TileMath returns it.
 */
public class LatLng {

    public double latitude;
    public double longitude;
}
