/*
 * Wraps a LocationFix as a LocationObject. Latitude, longitude and bearing are turned from degrees
 * into radians, and the millisecond time into seconds. The extra reported value is carried along
 * and printed by toString.
 */
package com.draradex.locationengine.model;

import com.draradex.locationengine.engine.location.LocationFix;

public final class SamplePoint extends LocationObject {
    public double reported;

    /**
     * Private, so instances come only from a LocationFix through the constructor below.
     */
    private SamplePoint(final double lat, final double lon, final double altitude, final double speed,
                        final double bearing, final double accuracy, final double timestamp, final long elapsedRealtimeNanos) {
        super(lat, lon, altitude, speed, bearing, accuracy, timestamp, elapsedRealtimeNanos);
    }

    public SamplePoint(LocationFix fix) {
        // For example, timeMillis 1500 becomes timestampSec 1.5 and bearingDeg 90 becomes about
        // 1.5708 radians; altitude, speed and accuracy pass through unchanged.
        this(Math.toRadians(fix.latitudeDeg), Math.toRadians(fix.longitudeDeg),
                fix.altitude, fix.speed, Math.toRadians(fix.bearingDeg), fix.accuracy, fix.timeMillis / 1000.0, fix.elapsedRealtimeNanos);
    }

    @Override
    public final String toString() {
        return "ModelSamplePoint{" +
                "latituderad=" + latitudeRad +
                ", longituderad=" + longitudeRad +
                ", altitude=" + altitude +
                ", speed=" + speed +
                ", bearingrad=" + bearing +
                ", accuracy=" + accuracy +
                ", timestampsec=" + timestampSec +
                ", elapsedRealtimeNanos=" + elapsedRealtimeNanos +
                ", reported=" + reported +
                '}';
    }
}
