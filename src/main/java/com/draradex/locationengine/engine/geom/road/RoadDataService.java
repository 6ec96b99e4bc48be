/*
 * Finds the road nodes passed between a RouteEstimate and its previous one with a breadth-first
 * search over the segments in the bound GeomService's database. Each node becomes a LocationObject
 * whose altitude, time and elapsed-realtime are interpolated by its fraction of the path length,
 * with speed and accuracy taken from the later estimate. Until bind is called, prefetch does
 * nothing and getRoute returns an empty list.
 */
package com.draradex.locationengine.engine.geom.road;

import com.draradex.locationengine.geom.GeomDatabaseService;
import com.draradex.locationengine.geom.GeomService;
import com.draradex.locationengine.model.GeomNode;
import com.draradex.locationengine.model.GeomSegment;
import com.draradex.locationengine.model.LocationObject;
import com.draradex.locationengine.model.RouteEstimate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The roads around the tracked position: asks for their map data ahead, and rebuilds the road
 * driven between two estimates as the nodes passed, timed in proportion to the distance along.
 */
public class RoadDataService {
    /**
     * The search stops once more than 500 nodes are recorded, and the route then comes back empty
     * unless the target was already reached.
     */
    static final int MAX_NODES = 500;

    GeomService geomService;

    public void bind(final GeomService geomService) {
        this.geomService = geomService;
    }

    public void prefetch(final double latitudeDeg, final double longitudeDeg) {
        final GeomService geomService = this.geomService;

        if (geomService != null) {
            geomService.geomManager.prefetch(latitudeDeg, longitudeDeg);
        }
    }

    /** The nodes passed since the previous estimate, oldest first; empty on the same segment or with no road between. */
    public List<LocationObject> getRoute(final RouteEstimate estimate) {
        final List<LocationObject> route = new ArrayList<>();
        final RouteEstimate from = estimate.previous;
        final GeomService geomService = this.geomService;

        if (from == null || from.segment == estimate.segment || geomService == null) {
            return route;
        }

        // breadth-first from both ends of the previous segment to either end of this one
        final GeomDatabaseService database = geomService.geomManager.database;
        final Map<Long, GeomNode> cameFrom = new HashMap<>();
        final ArrayDeque<GeomNode> queue = new ArrayDeque<>();
        GeomNode found = null;

        // The previous segment may have been left by either end, so both ends seed the search with
        // a null parent.
        for (final GeomNode seed : new GeomNode[] {from.segment.start, from.segment.end}) {
            if (!cameFrom.containsKey(seed.id)) {
                cameFrom.put(seed.id, null);
                queue.add(seed);
            }
        }
        while (!queue.isEmpty() && cameFrom.size() <= MAX_NODES) {
            final GeomNode node = queue.poll();

            // Breadth-first order makes this the path with the fewest nodes, not the shortest in
            // metres.
            if (node.id == estimate.segment.start.id || node.id == estimate.segment.end.id) {
                found = node;
                break;
            }
            for (final GeomSegment segment : database.getSegmentsAt(node)) {
                final GeomNode next = segment.start.id == node.id ? segment.end : segment.start;

                // Recording a node when it is first seen queues it only once and fixes its parent.
                if (!cameFrom.containsKey(next.id)) {
                    cameFrom.put(next.id, node);
                    queue.add(next);
                }
            }
        }
        if (found == null) {
            return route;
        }

        final LinkedList<GeomNode> path = new LinkedList<>();

        for (GeomNode node = found; node != null; node = cameFrom.get(node.id)) {
            path.addFirst(node);
        }
        // The estimates bound the node path, so the distances and bearings include the legs from
        // and to them. The loop below skips both ends, leaving only nodes in the route.
        path.addFirst(from);
        path.add(estimate);

        // distance along the path, in Mercator metres (the scale cancels out in the ratios)
        final double[] along = new double[path.size()];

        for (int i = 1; i < along.length; i++) {
            along[i] = along[i - 1] + Math.hypot(path.get(i).x - path.get(i - 1).x, path.get(i).y - path.get(i - 1).y);
        }

        final double total = along[along.length - 1];
        final double startSec = from.getTimeSeconds(), endSec = estimate.getTimeSeconds();

        for (int i = 1; i < along.length - 1; i++) {
            // Example: along [0, 30, 100] with times of 10 s and 20 s gives the middle node f =
            // 0.3 and a time of 13 s.
            final double f = total > 0 ? along[i] / total : 0;
            final GeomNode node = path.get(i), next = path.get(i + 1);
            // The angle is measured from +y toward +x in radians and moved into [0, 2π); the last
            // node points at the estimate.
            final double bearing = Math.atan2(next.x - node.x, next.y - node.y);

            route.add(new LocationObject(node.latitudeRad, node.longitudeRad,
                    from.getAltitude() + f * (estimate.getAltitude() - from.getAltitude()),
                    estimate.location.speed, bearing < 0 ? bearing + 2 * Math.PI : bearing, estimate.getAccuracy(),
                    startSec + f * (endSec - startSec),
                    from.getElapsedRealtimeNanos() + (long) (f * (estimate.getElapsedRealtimeNanos() - from.getElapsedRealtimeNanos()))));
        }
        return route;
    }
}
