package com.draradex.locationengine.storage.file;

/**
 * Told when a requested map-data zip is on hand, or could not be had.
 */
public interface DownloadCallback {
    void onReady(String name);

    void onFailed(String name);
}
