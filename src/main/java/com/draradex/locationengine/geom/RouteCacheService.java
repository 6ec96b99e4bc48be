package com.draradex.locationengine.geom;

import com.draradex.locationengine.model.RouteEstimate;

/**
 * Keeps the latest estimate of the route being tracked, from which the next one goes on.
 */
public class RouteCacheService {
    RouteEstimate last;
    GeomService geomService;

    public void attach(final GeomService geomService) {
        this.geomService = geomService;
    }
}
