package com.draradex.locationengine;

import com.draradex.protobuf.DraradexProtobuf.Geom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test data: a made-up road running due north from 47.000 N 8.040 E, a node every 0.001 degree. */
public final class MadeUpRoad {
    public static final double START_LAT = 47.0, LON = 8.04, STEP = 0.001;

    /** Writes a map-data zip with the road's first {@code nodes} nodes and the segments between them. */
    public static void writeZip(File zip, int nodes) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("geom.pb"));
            for (int i = 0; i < nodes; i++) {
                Geom.newBuilder().setType(Geom.Type.NODE).setNodeId(100 + i)
                        .setNodeLat(Math.round((START_LAT + i * STEP) * 1e8)).setNodeLon(Math.round(LON * 1e8))
                        .build().writeDelimitedTo(zos);
            }
            for (int i = 0; i + 1 < nodes; i++) {
                Geom.newBuilder().setType(Geom.Type.SEGMENT).setSegmentSpeed(135)
                        .setSegmentStartNodeIndex(i).setSegmentEndNodeIndex(i + 1)
                        .build().writeDelimitedTo(zos);
            }
            zos.closeEntry();
        }
    }
}
