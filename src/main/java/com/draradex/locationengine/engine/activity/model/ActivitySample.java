package com.draradex.locationengine.engine.activity.model;

import com.draradex.locationengine.activity.model.ActivityData;
import com.draradex.locationengine.engine.geometry.Vector3;

import java.util.TreeSet;

/**
 * One window of sensor samples and what was detected in it. The activity data service fills the
 * signals and the classifier's activities; the result of a detection cycle carries the activities
 * found over several windows.
 */
public final class ActivitySample {
    /** The accelerometer, in g. */
    public Vector3 primary;
    /** The gyroscope, in rad/s; null when it is not sampled. */
    public Vector3 secondary;
    /** The last accelerometer reading of the window. */
    public Vector3 latest;
    /** The activities, most probable first. */
    public TreeSet<ActivityData> activities;
    public boolean moving;
    /** Set by the stationary state: the device has not moved for a while. */
    public boolean stationary;
    public int index;

    /**
     * @return the most probable activity, or null when none was detected
     */
    public ActivityData getTopActivity() {
        TreeSet<ActivityData> activities = this.activities;
        return activities != null && !activities.isEmpty() ? activities.first() : null;
    }

    @Override
    public String toString() {
        return "ActivitySample{activities=" + activities + ", moving=" + moving + ", stationary=" + stationary + ", index=" + index + "}";
    }
}
