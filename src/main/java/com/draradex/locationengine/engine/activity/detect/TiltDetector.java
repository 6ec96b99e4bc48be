/*
 * Merges a cycle's windows into one activity set on the result sample. Each type's confidence is
 * the sum of its confidences over the windows, divided by the number of windows that carry
 * activities, and every entry gets the latest timestamp among them. The detector also finds the
 * largest angle between the low-pass-filtered accelerometer signals of any two windows, and adds
 * TILTING based on that angle.
 */
package com.draradex.locationengine.engine.activity.detect;

import com.draradex.locationengine.activity.ActivityRecognitionContext;
import com.draradex.locationengine.activity.ActivityType;
import com.draradex.locationengine.activity.detect.Detector;
import com.draradex.locationengine.activity.model.ActivityData;
import com.draradex.locationengine.engine.activity.model.ActivitySample;
import com.draradex.locationengine.engine.util.VectorMath;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The first detector of a cycle: gives the result the windows' activities, each with its mean
 * confidence, and adds TILTING when the direction of gravity turned between the windows.
 */
public final class TiltDetector extends Detector {
    /** The smallest turn of gravity between two windows that counts as tilting, in degrees. */
    static final double MIN_TILT = 10;
    /** The turn at which tilting has full confidence, in degrees. */
    static final double FULL_TILT = 45;

    public TiltDetector(ActivityRecognitionContext context) {
        super(context);
    }

    @Override
    public void detect(List<ActivitySample> window, ActivitySample sample) {
        Map<ActivityType, double[]> sums = new EnumMap<>(ActivityType.class);
        long timestamp = 0;
        int classified = 0;
        double tilt = 0;
        // Each window is compared with every earlier one, and both signals are filtered again for
        // each pair: 4 windows make 6 pairs.
        for (int i = 0; i < window.size(); i++) {
            ActivitySample w = window.get(i);
            if (w.activities != null) {
                classified++;
                for (ActivityData data : w.activities) {
                    double[] sum = sums.get(data.activityType);
                    if (sum == null) {
                        sums.put(data.activityType, sum = new double[1]);
                    }
                    // A type missing from a window adds 0 but that window still counts in the
                    // divisor: 0.9 in one of two windows averages 0.45.
                    sum[0] += data.confidence;
                    timestamp = Math.max(timestamp, data.timestamp);
                }
            }
            for (int j = 0; j < i; j++) {
                tilt = Math.max(tilt, angle(VectorMath.lowPassFilter(window.get(j).primary), VectorMath.lowPassFilter(w.primary)));
            }
        }

        TreeSet<ActivityData> activities = new TreeSet<>();
        for (Map.Entry<ActivityType, double[]> entry : sums.entrySet()) {
            // With no classified window, sums is empty, so this never divides by a zero count.
            activities.add(activity(entry.getKey(), entry.getValue()[0] / classified, timestamp));
        }
        if (tilt >= MIN_TILT) {
            // For example, 30 degrees gives 0.67, 50 degrees is capped at 1, and a turn below 10
            // degrees adds nothing.
            activities.add(activity(ActivityType.TILTING, Math.min(1, tilt / FULL_TILT), timestamp));
        }
        sample.activities = activities;
    }

    static ActivityData activity(ActivityType type, double confidence, long timestamp) {
        ActivityData data = new ActivityData();
        data.activityType = type;
        data.confidence = confidence;
        data.timestamp = timestamp;
        return data;
    }

    /** The angle between two vectors, in degrees. */
    static double angle(double[] a, double[] b) {
        double dot = a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
        double norms = Math.sqrt((a[0] * a[0] + a[1] * a[1] + a[2] * a[2]) * (b[0] * b[0] + b[1] * b[1] + b[2] * b[2]));
        // Clamping keeps rounding just past ±1 from making acos NaN. A zero vector gives 0, and
        // (1,0,0) with (0,1,0) gives 90.
        return norms > 0 ? Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dot / norms)))) : 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public void dispose() {
    }
}
