/*
 * Reads each non-directory entry of a zip file into the sink under one key, closing the file when
 * done and rethrowing read errors as the unchecked StorageException.
 */
package com.draradex.locationengine.storage.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A downloaded map-data zip: each file in it is a stream of Geom records.
 */
public final class ZipGeomArchive implements GeomSource {
    final File file;

    public ZipGeomArchive(final File file) {
        this.file = file;
    }

    @Override
    public void loadGeometry(final String key, final GeomSink results) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    // The reader shares the zip stream, which ends at the current entry's end.
                    new GeomStreamReader(zis).loadGeometry(key, results);
                }
            }
        } catch (IOException ex) {
            throw new StorageException(ex);
        }
    }
}
