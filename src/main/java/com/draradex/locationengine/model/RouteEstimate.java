package com.draradex.locationengine.model;

/**
 * A sample placed on the road: the point of the matched segment nearest to the sample, with the
 * sample's own readings and time.
 */
public class RouteEstimate extends GeomNode {
    public final LocationObject location;
    public final GeomSegment segment;
    /** The estimate before this one in the same run of matches, or null. */
    public RouteEstimate previous;

    public RouteEstimate(final double latitudeRad, final double longitudeRad, final LocationObject location,
                         final GeomSegment segment, final RouteEstimate previous) {
        super(latitudeRad, longitudeRad);
        this.location = location;
        this.segment = segment;
        this.previous = previous;
    }

    public final double getAccuracy() {
        return location.accuracy;
    }

    public final double getTimestampSec() {
        return location.timestampSec;
    }

    public final double getTimeSeconds() {
        return location.timestampSec;
    }

    public final double getAltitude() {
        return location.altitude;
    }

    public final long getElapsedRealtimeNanos() {
        return location.elapsedRealtimeNanos;
    }
}
