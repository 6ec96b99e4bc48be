package com.draradex.locationengine.model;

import com.draradex.locationengine.engine.location.LocationFix;

import java.util.List;

/**
 * A position of the tracked route as a location fix: a raw fix, or a point placed on the road
 * (radians and seconds become degrees and milliseconds). history holds the points published with
 * it, oldest first.
 */
public class RouteBlock extends LocationFix {
    public List<RouteBlock> history;

    public RouteBlock(final LocationFix fix) {
        timeMillis = fix.timeMillis;
        ageMillis = fix.ageMillis;
        latitudeDeg = fix.latitudeDeg;
        longitudeDeg = fix.longitudeDeg;
        bearingDeg = fix.bearingDeg;
        altitude = fix.altitude;
        speed = fix.speed;
        accuracy = fix.accuracy;
        provider = fix.provider;
        elapsedRealtimeNanos = fix.elapsedRealtimeNanos;
    }

    public RouteBlock(final LocationObject point) {
        timeMillis = point.getTimestampMillis();
        latitudeDeg = Math.toDegrees(point.latitudeRad);
        longitudeDeg = Math.toDegrees(point.longitudeRad);
        bearingDeg = Math.toDegrees(point.bearing);
        altitude = point.altitude;
        speed = point.speed;
        accuracy = point.accuracy;
        provider = PROVIDER_GPS;
        elapsedRealtimeNanos = point.elapsedRealtimeNanos;
    }
}
