package com.draradex.geo;

/**
 * A pixel position on the Mercator map of one zoom level (256-pixel tiles).
 */
public class PixelPoint {

    public int x;
    public int y;

    public PixelPoint() {
    }

    public PixelPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
