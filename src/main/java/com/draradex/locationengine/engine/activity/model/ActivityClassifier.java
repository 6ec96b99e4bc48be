package com.draradex.locationengine.engine.activity.model;

import com.draradex.locationengine.activity.ActivityType;
import com.draradex.locationengine.activity.model.ActivityData;

import java.util.List;
import java.util.TreeSet;

/**
 * A naive Bayes classifier over features of one window of sensor samples: each activity has a
 * prior and, per feature, the mean and standard deviation of a normal distribution.
 */
public final class ActivityClassifier {
    /** log10 of the standard deviation of the acceleration's magnitude, in g. */
    public static final String ACCEL_MAGNITUDE_LOG_STD = "accelMagnitudeLogStd";
    /** log10 of the mean magnitude of the rotation rate, in rad/s. */
    public static final String GYRO_MAGNITUDE_LOG_MEAN = "gyroMagnitudeLogMean";

    /** Keeps the logarithms finite for a perfectly steady signal. */
    static final double FLOOR = 1e-4;

    final String[] features;
    final ActivityType[] types;
    final double[] priors;
    final double[][] means;
    final double[][] deviations;

    public ActivityClassifier(String[] features, ActivityType[] types, double[] priors, double[][] means, double[][] deviations) {
        this.features = features;
        this.types = types;
        this.priors = priors;
        this.means = means;
        this.deviations = deviations;
    }

    /**
     * @param samples one window: acceleration x, y, z in g, followed by the rotation rate x, y, z
     *                in rad/s when the gyroscope is sampled
     * @return each activity with its posterior probability as confidence
     */
    public TreeSet<ActivityData> classify(List<double[]> samples, long timestamp) {
        double[] values = new double[features.length];
        for (int f = 0; f < features.length; f++) {
            values[f] = feature(features[f], samples);
        }

        double[] logPosterior = new double[types.length];
        double max = Double.NEGATIVE_INFINITY;
        for (int c = 0; c < types.length; c++) {
            double sum = Math.log(priors[c]);
            for (int f = 0; f < features.length; f++) {
                double z = (values[f] - means[c][f]) / deviations[c][f];
                sum -= 0.5 * z * z + Math.log(deviations[c][f]);
            }
            logPosterior[c] = sum;
            max = Math.max(max, sum);
        }

        double total = 0;
        for (int c = 0; c < types.length; c++) {
            total += Math.exp(logPosterior[c] - max);
        }

        TreeSet<ActivityData> activities = new TreeSet<>();
        for (int c = 0; c < types.length; c++) {
            ActivityData data = new ActivityData();
            data.activityType = types[c];
            data.confidence = Math.exp(logPosterior[c] - max) / total;
            data.timestamp = timestamp;
            activities.add(data);
        }
        return activities;
    }

    static double feature(String name, List<double[]> samples) {
        if (ACCEL_MAGNITUDE_LOG_STD.equals(name)) {
            double sum = 0;
            double sumSquares = 0;
            for (double[] s : samples) {
                double m = Math.sqrt(s[0] * s[0] + s[1] * s[1] + s[2] * s[2]);
                sum += m;
                sumSquares += m * m;
            }
            double mean = sum / samples.size();
            double variance = Math.max(0, sumSquares / samples.size() - mean * mean);
            return Math.log10(Math.sqrt(variance) + FLOOR);
        } else if (GYRO_MAGNITUDE_LOG_MEAN.equals(name)) {
            double sum = 0;
            for (double[] s : samples) {
                sum += Math.sqrt(s[3] * s[3] + s[4] * s[4] + s[5] * s[5]);
            }
            return Math.log10(sum / samples.size() + FLOOR);
        }
        throw new IllegalArgumentException("unknown feature " + name);
    }
}
