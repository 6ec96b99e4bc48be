/*
 * Tests the geometry reader by recording each sink callback as a line of text. A made-up road zip
 * must give begin, its nodes and segments, then end true; a cut record must give begin, end false
 * and a StorageException.
 */
package com.draradex.locationengine.storage.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.draradex.locationengine.MadeUpRoad;
import com.draradex.locationengine.model.GeomNode;
import com.draradex.locationengine.model.GeomSegment;
import com.draradex.protobuf.DraradexProtobuf.Geom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeomStreamReaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    final List<String> events = new ArrayList<>();
    final GeomSink sink = new GeomSink() {
        public void begin(String key) { events.add("begin " + key); }
        public void addNode(GeomNode n, int i) {
            // Node positions are held in radians and turned back into degrees at five decimals, so
            // a three-node road reads 47.00000 to 47.00200 north at 8.04000 east.
            events.add(String.format("node %d %d %.5f %.5f", i, n.id, Math.toDegrees(n.latitudeRad), Math.toDegrees(n.longitudeRad)));
        }
        public void addSegment(GeomSegment s, int a, int b) { events.add("segment " + a + "-" + b + " " + s.speed); }
        public void end(boolean ok) { events.add("end " + ok); }
    };

    @Test
    public void readsNodesAndSegmentsOfTheZip() throws Exception {
        File zip = tmp.newFile("road.zip");
        MadeUpRoad.writeZip(zip, 3);

        new ZipGeomArchive(zip).loadGeometry("road", sink);

        assertEquals(Arrays.asList("begin road",
                "node 0 100 47.00000 8.04000", "node 1 101 47.00100 8.04000", "node 2 102 47.00200 8.04000",
                "segment 0-1 13.5", "segment 1-2 13.5", "end true"), events);
    }

    @Test
    public void aCutRecordEndsTheLoadAsFailed() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // One length-delimited NODE record.
        Geom.newBuilder().setType(Geom.Type.NODE).setNodeId(1).build().writeDelimitedTo(bytes);
        // Dropping the last byte leaves fewer bytes than the length prefix promises.
        byte[] cut = Arrays.copyOf(bytes.toByteArray(), bytes.size() - 1);
        try {
            new GeomStreamReader(new ByteArrayInputStream(cut)).loadGeometry("cut", sink);
            fail();
        } catch (StorageException expected) {
            // The sink is still ended, with false, before the exception reaches the caller.
            assertEquals(Arrays.asList("begin cut", "end false"), events);
        }
    }
}
