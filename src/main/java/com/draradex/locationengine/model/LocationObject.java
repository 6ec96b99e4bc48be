package com.draradex.locationengine.model;

/**
 * Immutable GPS sample on top of GeomNode; latitude and longitude are kept in radians, as the
 * toString labels show.
 */
public class LocationObject extends GeomNode {
    //	Location Object GPS attributes
    final double altitude;
    public final double speed, bearing, accuracy;
    public final double timestampSec;
    final long elapsedRealtimeNanos;

    /**
     * Default Constructor
     *
     * @param lat       GPS latitude
     * @param lon       GPS longitude
     * @param altitude  GPS altitude
     * @param speed     GPS speed
     * @param bearing   GPS bearing
     * @param accuracy  GPS accuracy
     * @param timestamp GPS timestamp
     */
    public LocationObject(final double lat, final double lon, final double altitude, final double speed,
                          final double bearing, final double accuracy, final double timestamp, final long elapsedRealtimeNanos) {
        super(lat, lon);
        this.altitude = altitude;
        this.speed = speed;
        this.bearing = bearing;
        this.accuracy = accuracy;
        this.timestampSec = timestamp;
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }

    /**
     * Cast from RouteEstimate to ModelLocationObject
     *
     * @param re
     */
    public LocationObject(final RouteEstimate re) {
        // Missing re.location yields zero altitude, speed and bearing; accuracy is floored at 5,
        // so an estimate of 2 is stored as 5.
        this(re.latitudeRad, re.longitudeRad,
                re.location != null ? re.location.altitude : 0,
                re.location != null ? re.location.speed : 0,
                re.location != null ? re.location.bearing : 0,
                Math.max(5D, re.getAccuracy()), re.getTimestampSec(), re.getElapsedRealtimeNanos());
    }

    /**
     * Truncates toward zero, e.g. 12.3456 s becomes 12345 ms.
     */
    public final long getTimestampMillis() {
        return (long) (timestampSec * 1000);
    }

    @Override
    public String toString() {
        return "ModelLocationObject{" +
                "latituderad=" + latitudeRad +
                ", longituderad=" + longitudeRad +
                ", altitude=" + altitude +
                ", speed=" + speed +
                ", bearingrad=" + bearing +
                ", accuracy=" + accuracy +
                ", timestampsec=" + timestampSec +
                ", elapsedRealtimeNanos=" + elapsedRealtimeNanos +
                '}';
    }
}
