/*
 * Decides whether the device is moving by turning each window of sensor samples into averaged
 * features and testing them against fixed thresholds, then writing the answer to the sample's
 * moving flag. extractFeatures builds the features by high-pass and low-pass filtering each
 * sample's primary reading, plus the secondary reading and the final sample's latest reading when
 * the sensor service enables them. With both options on, detect uses a stricter rule that also
 * compares the current window's last vector with the one kept from the previous call in
 * lastFeatures; reset and dispose clear that kept state.
 */
package com.draradex.locationengine.activity.detect;

import com.draradex.locationengine.engine.service.SensorDataService;
import com.draradex.locationengine.engine.geometry.Vector3;
import com.draradex.locationengine.engine.util.VectorMath;
import com.draradex.locationengine.activity.ActivityRecognitionContext;
import com.draradex.locationengine.engine.activity.model.ActivitySample;

import java.util.List;

/**
 * 运动状态监测程序
 */
public final class MotionDetector extends Detector {

    /**
     * Both flags are read once from the sensor service at construction, so later changes to the
     * service settings do not affect this detector.
     */
    final boolean useLastSample;
    final boolean useSecondary;
    /**
     * Features of the previous window, used only on the path where both flags are on; null before
     * the first window or after reset or dispose.
     */
    Features lastFeatures;

    public MotionDetector(ActivityRecognitionContext context) {
        super(context);

        final SensorDataService sensorDataService = context.services.sensorService;
        useLastSample = sensorDataService.isLastSampleEnabled();
        useSecondary = sensorDataService.isSecondaryEnabled();
    }

    @Override
    public final void dispose() {
        lastFeatures = null;
    }

    /**
     * 检测运动状态
     *
     * @param window         the sensor window
     * @param activitySample the sample that receives the result
     */
    @Override
    public final void detect(List<ActivitySample> window, ActivitySample activitySample) {
        final Features features;

        // 传感器数据
        boolean valid = (window != null ? window.size() : 0) > 0;
        // A null or empty window leaves the sample's moving flag untouched.
        if (!valid) {
            return;
        }

        // 得到特征
        features = extractFeatures(window, useLastSample, useSecondary);

        if (useLastSample && useSecondary) {

            // With no previous features this stays at MAX_VALUE, so the "last vector barely
            // changed" test cannot declare the device still on the first window.
            double lastVDiff = Double.MAX_VALUE;

            final Features lastFeatures = this.lastFeatures;
            // Manhattan distance between the two windows' low-pass-filtered last vectors, e.g.
            // {0.01, 0.01, 0.0} against {0.02, 0.0, 0.0} gives 0.02, which is below 0.03 and marks
            // the device still.
            if (lastFeatures != null)
                lastVDiff = Math.abs(lastFeatures.lastVector[0] - features.lastVector[0]) + Math.abs(lastFeatures.lastVector[1] - features.lastVector[1]) + Math.abs(lastFeatures.lastVector[2] - features.lastVector[2]);

            // Stored before the decision, so the next call compares against this window whatever
            // the outcome.
            this.lastFeatures = features;

            double msMaxComp = 0D;

            // Skipping a zero magnitude avoids dividing by zero; msMaxComp then stays 0.
            if (features.meanSecondaryMagnitude > 0) {
                double fx = features.meanSecondaryVector[0];
                // Picks the index of the smallest of the three components, not the largest;
                // because the components are means of absolute values, the ratio is the smallest
                // share of the total, e.g. {0.002, 0.001, 0.0005} with magnitude 0.0035 picks
                // index 2 and gives about 0.143.
                int i = 0;
                if (features.meanSecondaryVector[1] < fx) {
                    fx = features.meanSecondaryVector[1];
                    i = 1;
                }
                if (features.meanSecondaryVector[2] < fx)
                    i = 2;
                msMaxComp = Math.abs(features.meanSecondaryVector[i]) / features.meanSecondaryMagnitude;
            }


            // Still when the last vector hardly changed, when overall high-pass energy is tiny, or
            // when secondary energy is present but one axis is nearly empty; the looser 0.05 ratio
            // only counts if gravity lies mostly on z, with |x|+|y| below 0.75.
            if (lastVDiff < 0.03 || features.meanMagnitude < 0.0007 || (features.meanSecondaryMagnitude >= 0.0001              && (msMaxComp < 0.009 || (msMaxComp < 0.05 && (Math.abs(features.gravityVector[0]) + Math.abs(features.gravityVector[1])) < 0.75)))) {
                activitySample.moving = false;
            } else {
                activitySample.moving = true;
            }
        } else {
            // Without both options: still when energy is tiny, or when z is the smallest mean
            // component and below 0.1.
            if (features.meanMagnitude < 0.0007 || (features.meanVector[2] < 0.1 && features.meanVector[0] >= features.meanVector[2] && features.meanVector[1] >= features.meanVector[2])) {
                activitySample.moving = false;
            } else {
                // With gravity mostly along z, only a middle band of energy counts as moving:
                // meanMagnitude 0.001 with gravity {0.1, 0.2, 9.7} gives |x|+|y| = 0.3 and 0.001 <
                // 0.002, so not moving.
                if ((Math.abs(features.gravityVector[0]) + Math.abs(features.gravityVector[1])) < 0.75) {
                    if (features.meanMagnitude < 0.002 || features.meanMagnitude >= 0.5) {
                        activitySample.moving = false;
                    } else {
                        activitySample.moving = true;
                    }
                } else {
                    activitySample.moving = true;
                }
            }
        }
    }

    // ===================================================================================================================
    //  Feature Extraction
    // ===================================================================================================================

    /**
     * compute the feature vector for the specified sensor window
     *
     * @param window          the sensor window
     * @param useLastSample   true-most recent sensor sample in each window will be processed
     * @param useSecondaryAcc true-include the secondary sensor data
     * @return the feature vector on success; otherwise null
     */
    protected Features extractFeatures(List<ActivitySample> window, final boolean useLastSample, final boolean useSecondaryAcc) {
        final Features features;

        // 传感器数据
        final int windowSize;
        // Null is returned only for a null or empty window, which detect already rules out before
        // calling.
        boolean valid = (windowSize = (window != null ? window.size() : 0)) > 0;
        if (valid) {

            final double[] d = new double[3];

            final double[] s = new double[3];

            final double[] v = new double[3];

            final double[] lv = new double[3];

            int mc = 0;

            int sc = 0;

            int vc = 0;

            int lvc = 0;

            double mmsum = 0;

            int mc2 = 0;

            int vc2 = 0;

            double s2 = 0;

            double[] dv;

            // Every sample feeds the primary sums, so mc, sc and vc each end equal to windowSize.
            for (int i = 0; i < windowSize; i++) {
                final ActivitySample sm = window.get(i);
                final Vector3 va = sm.primary;

                // The high-pass output gives motion energy; the low-pass output below is averaged
                // as the gravity estimate.
                dv = VectorMath.highPassFilter(va);
                final double mx = Math.abs(dv[0]);
                final double my = Math.abs(dv[1]);
                final double mz = Math.abs(dv[2]);

                // Sum of absolute components, an L1 magnitude per sample rather than a Euclidean
                // length.
                mmsum += mx + my + mz;
                mc++;

                // mean of the absolute components
                d[0] += mx;
                d[1] += my;
                d[2] += mz;
                sc++;

                // vector sum of lpf vectors
                dv = VectorMath.lowPassFilter(va);
                v[0] += dv[0];
                v[1] += dv[1];
                v[2] += dv[2];
                vc++;

                // Secondary sums use the same L1 measure, so meanSecondaryMagnitude always equals
                // the sum of meanSecondaryVector's components.
                if (useSecondaryAcc) {
                    dv = VectorMath.highPassFilter(sm.secondary);
                    final double mx2 = Math.abs(dv[0]);
                    final double my2 = Math.abs(dv[1]);
                    final double mz2 = Math.abs(dv[2]);
                    s2 += mx2 + my2 + mz2;
                    mc2++;

                    // mean of the absolute components
                    s[0] += mx2;
                    s[1] += my2;
                    s[2] += mz2;
                    vc2++;
                }

                // vector of lpf last


                if (useLastSample && (i + 1 == windowSize)) {
                    // Only the final sample's latest reading is used, so lvc is 1 and lastVector
                    // is that single filtered vector.
                    dv = VectorMath.lowPassFilter(sm.latest);
                    lv[0] += dv[0];
                    lv[1] += dv[1];
                    lv[2] += dv[2];
                    lvc++;
                }
            }

            features = new Features();

            features.meanMagnitude = mmsum / mc;

            features.meanVector = new double[]{d[0] / sc, d[1] / sc, d[2] / sc};

            features.gravityVector = new double[]{v[0] / vc, v[1] / vc, v[2] / vc};

            // When the option is off, meanSecondaryVector stays null and meanSecondaryMagnitude
            // stays 0.
            if (useSecondaryAcc) {
                features.meanSecondaryMagnitude = s2 / mc2;
                features.meanSecondaryVector = new double[]{s[0] / vc2, s[1] / vc2, s[2] / vc2};
            }

            if (useLastSample) {
                // When useLastSample is off, lastVector stays null; detect only reads it when both
                // flags are on.
                features.lastVector = new double[]{lv[0] / lvc, lv[1] / lvc, lv[2] / lvc};
            }
        } else {
            features = null;
        }


        return features;
    }

    /**
     * Clearing lastFeatures makes the next window behave like the first one.
     */
    @Override
    public final void reset() {
        // clear prior data
        lastFeatures = null;
    }

    /**
     * Per-window averages built by extractFeatures; the arrays hold x, y and z in that order.
     */
    static final class Features {
        double meanMagnitude;
        double[] meanVector;
        double meanSecondaryMagnitude;
        double[] meanSecondaryVector;
        double[] gravityVector;
        double[] lastVector;
    }
}
