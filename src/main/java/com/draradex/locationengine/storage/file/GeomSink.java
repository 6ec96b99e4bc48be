package com.draradex.locationengine.storage.file;

import com.draradex.locationengine.model.GeomNode;
import com.draradex.locationengine.model.GeomSegment;

/**
 * Receives map geometry: begin, the nodes numbered in order, the segments by node number, end.
 */
public interface GeomSink {
    void begin(String key);

    void addNode(GeomNode node, int index);

    /** Throws GeomParseException when a segment names a node that was not given. */
    void addSegment(GeomSegment segment, int startIndex, int endIndex) throws GeomParseException;

    void end(boolean ok);
}
