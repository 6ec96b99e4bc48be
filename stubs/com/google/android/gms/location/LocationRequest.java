/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (Play
 * services is not on these machines): how often fixes are wanted (interval), how often they may
 * come at most (fastest interval) and how accurate (priority: high accuracy adds the GPS provider
 * to the network provider).
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    private long interval = 60 * 60 * 1000;
    private long fastestInterval = -1;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /** The fastest interval set, or the interval when none was. */
    public long getFastestInterval() {
        return fastestInterval < 0 ? interval : fastestInterval;
    }

    public int getPriority() {
        return priority;
    }
}
