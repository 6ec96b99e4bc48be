package com.draradex.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TileMathTest {

    @Test
    public void distanceIsTheGreatCircleArcInMetres() {
        // One degree of arc on the 6372797.56 m sphere: 6372797.56 * pi / 180.
        assertEquals(111226.30, TileMath.haversineDistance(0, 0, 0, 1), 0.01);
        assertEquals(111226.30, TileMath.haversineDistance(10, 20, 11, 20), 0.01);
        assertEquals(0, TileMath.haversineDistance(51.5, -0.1, 51.5, -0.1), 0);
        // Out-of-range coordinates give -1, not a distance.
        assertEquals(-1, TileMath.haversineDistance(91, 0, 0, 0), 0);
    }

    @Test
    public void boxAroundAPointSpansTheDistanceEachWay() {
        // 1000 m on the 6371008 m sphere is 0.0089932 degrees of latitude.
        BoundingBox box = TileMath.boundingBoxAround(0, 0, 1000);
        assertEquals(-0.0089932, box.bottom, 1e-7);
        assertEquals(0.0089932, box.top, 1e-7);
        assertEquals(-0.0089932, box.left, 1e-7);
        assertEquals(0.0089932, box.right, 1e-7);

        // At 60 degrees a degree of longitude is half as long, so the span doubles.
        box = TileMath.boundingBoxAround(60, 10, 1000);
        assertEquals(60.0089932, box.top, 1e-7);
        assertEquals(10 - 0.0179864, box.left, 1e-7);
        assertEquals(10 + 0.0179864, box.right, 1e-7);
    }

    @Test
    public void quadKeyDigitsRunFromZeroToThree() {
        assertEquals("1", TileMath.toQuadKey(1, 0, 1));
        assertEquals("213", TileMath.toQuadKey(3, 5, 3));
        assertEquals("0", TileMath.toQuadKey(0, 0, 1));
    }
}
