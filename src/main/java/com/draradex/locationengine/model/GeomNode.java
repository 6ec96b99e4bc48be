package com.draradex.locationengine.model;

/**
 * A point of the map: latitude and longitude in radians, with its spherical-Mercator projection x
 * (east) and y (north) in metres, in which distances near the point are measured.
 */
public class GeomNode {
    public static final double EARTH_RADIUS = 6378137.0;

    public final long id;
    public final double latitudeRad, longitudeRad;
    public final double x, y;

    public GeomNode(final double latitudeRad, final double longitudeRad) {
        this(-1, latitudeRad, longitudeRad);
    }

    public GeomNode(final long id, final double latitudeRad, final double longitudeRad) {
        this.id = id;
        this.latitudeRad = latitudeRad;
        this.longitudeRad = longitudeRad;
        this.x = EARTH_RADIUS * longitudeRad;
        this.y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + latitudeRad / 2));
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }
}
