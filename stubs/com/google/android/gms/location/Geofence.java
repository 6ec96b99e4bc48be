/*
 * Stand-in for Google Play services' com.google.android.gms.location.Geofence (Play services is
 * not on these machines): a circular region with an id, the transitions to report, an expiry and
 * a responsiveness, made through Builder. Serializable so that GeofencingEvent can carry it.
 */
package com.google.android.gms.location;

import java.io.Serializable;

public final class Geofence implements Serializable {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private String requestId;
    private double latitude;
    private double longitude;
    private float radius;
    private long expirationDuration = NEVER_EXPIRE;
    private int transitionTypes;
    private int notificationResponsiveness;

    private Geofence() {
    }

    public String getRequestId() {
        return requestId;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    float getRadius() {
        return radius;
    }

    long getExpirationDuration() {
        return expirationDuration;
    }

    int getTransitionTypes() {
        return transitionTypes;
    }

    int getNotificationResponsiveness() {
        return notificationResponsiveness;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "m]";
    }

    public static final class Builder {
        private final Geofence geofence = new Geofence();

        public Builder setRequestId(String requestId) {
            geofence.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            geofence.latitude = latitude;
            geofence.longitude = longitude;
            geofence.radius = radius;
            return this;
        }

        /** Milliseconds from adding until the geofence is dropped, or NEVER_EXPIRE. */
        public Builder setExpirationDuration(long durationMillis) {
            geofence.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            geofence.transitionTypes = transitionTypes;
            return this;
        }

        /** The longest delay, in milliseconds, wanted between a transition and its report. */
        public Builder setNotificationResponsiveness(int millis) {
            geofence.notificationResponsiveness = millis;
            return this;
        }

        public Geofence build() {
            Geofence built = new Geofence();
            built.requestId = geofence.requestId;
            built.latitude = geofence.latitude;
            built.longitude = geofence.longitude;
            built.radius = geofence.radius;
            built.expirationDuration = geofence.expirationDuration;
            built.transitionTypes = geofence.transitionTypes;
            built.notificationResponsiveness = geofence.notificationResponsiveness;
            return built;
        }
    }
}
