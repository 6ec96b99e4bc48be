package com.draradex.locationengine.storage.file;

import java.util.List;

/**
 * Where the engine keeps its map-data zips: fetching, freshness and the local files.
 */
public interface StorageBackend {
    void writePidTime(long time);

    long readPidTime();

    void requestZip(String name, DownloadCallback callback);

    boolean isStale(String name);

    GeomSource openZip(String name);

    List<String> listZipNames();

    long getZipTimestamp(String name);

    long getTotalSize();

    void deleteZip(String name);
}
