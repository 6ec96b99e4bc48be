package com.draradex.locationengine.model;

/**
 * A stretch of road between two map nodes; speed as the map data gives it.
 */
public class GeomSegment {
    public double speed;
    public GeomNode start, end;
}
