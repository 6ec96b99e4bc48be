package com.draradex.locationengine.geom;

import java.util.HashSet;
import java.util.Set;

/**
 * The names of the map-data files loaded, or being loaded, in this run of the engine.
 */
public class GeomCacheService {
    final Set<String> names = new HashSet<>();
    GeomService geomService;

    public void attach(final GeomService geomService) {
        this.geomService = geomService;
    }

    /** True when the name was not yet taken, and takes it. */
    public synchronized boolean claim(final String name) {
        return names.add(name);
    }

    /** Gives a name back after its file could not be loaded, so it is tried again. */
    public synchronized void release(final String name) {
        names.remove(name);
    }
}
