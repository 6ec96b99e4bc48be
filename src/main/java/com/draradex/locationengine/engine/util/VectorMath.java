package com.draradex.locationengine.engine.util;

import com.draradex.locationengine.engine.geometry.Vector3;

/**
 * Splits a three-axis signal into its slow part (for an accelerometer: gravity) and its fast part
 * (the motion on top of it).
 */
public final class VectorMath {
    private VectorMath() {
    }

    /**
     * @return per axis, the mean size of the signal less its low-pass part
     */
    public static double[] highPassFilter(Vector3 v) {
        return new double[]{meanDeviation(v.x), meanDeviation(v.y), meanDeviation(v.z)};
    }

    /**
     * @return per axis, the mean of the signal
     */
    public static double[] lowPassFilter(Vector3 v) {
        return new double[]{mean(v.x), mean(v.y), mean(v.z)};
    }

    static double mean(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum / values.length;
    }

    static double meanDeviation(double[] values) {
        double mean = mean(values);
        double sum = 0;
        for (double value : values) {
            sum += Math.abs(value - mean);
        }
        return sum / values.length;
    }
}
