/*
 * Stages one map-data file's geometry between begin and end, then on end(true) stores its segments
 * under the file's key and rebuilds the node index from every stored segment. Segments refer to
 * nodes by their position in arrival order, so the staging fields hold only the file now being
 * read. Every method locks this object, so readers never see a half-built index.
 */
package com.draradex.locationengine.geom;

import com.draradex.locationengine.model.GeomNode;
import com.draradex.locationengine.model.GeomSegment;
import com.draradex.locationengine.storage.file.GeomParseException;
import com.draradex.locationengine.storage.file.GeomSink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The road network in memory: the segments of each loaded map-data file, and the segments that
 * meet at each node id. A file that fails to load leaves nothing behind; one loaded again replaces
 * its earlier copy.
 */
public class GeomDatabaseService implements GeomSink {
    final Map<String, List<GeomSegment>> segmentsByKey = new HashMap<>();
    /**
     * Node id to the segments that start or end at that node, across all keys; rebuilt whole on
     * each successful end.
     */
    final Map<Long, List<GeomSegment>> segmentsAtNode = new HashMap<>();
    final List<GeomNode> nodes = new ArrayList<>();
    List<GeomSegment> segments = new ArrayList<>();
    String key;
    GeomService geomService;

    public void attach(final GeomService geomService) {
        this.geomService = geomService;
    }

    @Override
    public synchronized void begin(final String key) {
        this.key = key;
        nodes.clear();
        // A new list is made rather than the old one cleared, because end(true) hands the staged
        // list itself to segmentsByKey.
        segments = new ArrayList<>();
    }

    @Override
    public synchronized void addNode(final GeomNode node, final int index) {
        nodes.add(node);
    }

    @Override
    public synchronized void addSegment(final GeomSegment segment, final int startIndex, final int endIndex) throws GeomParseException {
        // Indices count the nodes added since begin: with 3 nodes, 0 to 2 pass and 3 throws.
        if (startIndex < 0 || endIndex < 0 || startIndex >= nodes.size() || endIndex >= nodes.size()) {
            throw new GeomParseException("segment " + startIndex + "-" + endIndex + " of " + nodes.size() + " nodes");
        }
        segment.start = nodes.get(startIndex);
        segment.end = nodes.get(endIndex);
        segments.add(segment);
    }

    @Override
    public synchronized void end(final boolean ok) {
        if (ok) {
            segmentsByKey.put(key, segments);
            // Clearing and rebuilding from all keys drops the segments of a replaced copy; a
            // segment from A to B lands in both A's list and B's list.
            segmentsAtNode.clear();
            for (final GeomSegment segment : getSegments()) {
                at(segment.start).add(segment);
                at(segment.end).add(segment);
            }
        }
        nodes.clear();
        segments = new ArrayList<>();
    }

    public synchronized List<GeomSegment> getSegments() {
        final List<GeomSegment> all = new ArrayList<>();
        for (final List<GeomSegment> list : segmentsByKey.values()) {
            all.addAll(list);
        }
        return all;
    }

    public synchronized List<GeomSegment> getSegmentsAt(final GeomNode node) {
        final List<GeomSegment> list = segmentsAtNode.get(node.id);
        return list != null ? new ArrayList<>(list) : Collections.<GeomSegment>emptyList();
    }

    private List<GeomSegment> at(final GeomNode node) {
        List<GeomSegment> list = segmentsAtNode.get(node.id);
        if (list == null) {
            segmentsAtNode.put(node.id, list = new ArrayList<>(2));
        }
        return list;
    }
}
