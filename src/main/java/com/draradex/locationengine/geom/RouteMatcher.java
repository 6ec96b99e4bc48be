package com.draradex.locationengine.geom;

import com.draradex.locationengine.model.GeomNode;
import com.draradex.locationengine.model.GeomSegment;
import com.draradex.locationengine.model.RouteEstimate;
import com.draradex.locationengine.model.SamplePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Places each sample on the nearest road segment within its accuracy plus MAX_OFFSET metres. Each
 * estimate goes on from the one before it, which a new matcher forgets.
 */
public final class RouteMatcher {
    static final double MAX_OFFSET = 30;

    /** Seconds an estimate may be held back to be matched better; this matcher places each sample at once. */
    public long maxLatency;

    final GeomService geomService;

    public RouteMatcher(final GeomService geomService) {
        this.geomService = geomService;
        geomService.routeCache.last = null;
    }

    public List<RouteEstimate> match(final SamplePoint sample) {
        // Mercator metres shrink by cos(latitude) to metres on the ground
        final double scale = Math.cos(sample.latitudeRad);
        GeomSegment best = null;
        double bestDistance = Math.max(sample.accuracy, 0) + MAX_OFFSET;
        double bestX = 0, bestY = 0;

        for (final GeomSegment segment : geomService.geomDatabase.getSegments()) {
            final double dx = segment.end.x - segment.start.x;
            final double dy = segment.end.y - segment.start.y;
            final double length2 = dx * dx + dy * dy;
            final double t = length2 > 0 ? Math.max(0, Math.min(1, ((sample.x - segment.start.x) * dx + (sample.y - segment.start.y) * dy) / length2)) : 0;
            final double x = segment.start.x + t * dx;
            final double y = segment.start.y + t * dy;
            final double distance = Math.hypot(sample.x - x, sample.y - y) * scale;

            if (distance <= bestDistance) {
                best = segment;
                bestDistance = distance;
                bestX = x;
                bestY = y;
            }
        }

        final List<RouteEstimate> estimates = new ArrayList<>(1);

        if (best != null) {
            final RouteCacheService routeCache = geomService.routeCache;
            final RouteEstimate previous = routeCache.last;
            final double longitudeRad = bestX / GeomNode.EARTH_RADIUS;
            final double latitudeRad = 2 * Math.atan(Math.exp(bestY / GeomNode.EARTH_RADIUS)) - Math.PI / 2;

            // only one step back is kept, so the chain does not grow while tracking
            if (previous != null) {
                previous.previous = null;
            }
            routeCache.last = new RouteEstimate(latitudeRad, longitudeRad, sample, best, previous);
            estimates.add(routeCache.last);
        }
        return estimates;
    }
}
