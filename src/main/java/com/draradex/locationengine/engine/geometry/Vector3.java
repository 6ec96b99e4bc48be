package com.draradex.locationengine.engine.geometry;

/**
 * A three-axis signal: the readings of one sensor over a window, each axis oldest first.
 */
public final class Vector3 {
    public final double[] x;
    public final double[] y;
    public final double[] z;

    public Vector3(double[] x, double[] y, double[] z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
