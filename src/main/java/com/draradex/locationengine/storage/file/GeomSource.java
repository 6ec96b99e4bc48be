package com.draradex.locationengine.storage.file;

/**
 * Something that holds map geometry and hands it to a sink.
 */
public interface GeomSource {
    void loadGeometry(String key, GeomSink results);
}
