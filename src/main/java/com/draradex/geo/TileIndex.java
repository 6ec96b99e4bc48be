package com.draradex.geo;

/**
 * A map tile: its column, row and zoom level.
 */
public class TileIndex {

    public int x;
    public int y;
    public int zoom;
}
