package com.draradex.locationengine.geom;

import com.draradex.locationengine.storage.file.DownloadCallback;
import com.draradex.locationengine.storage.file.GeomSink;
import com.draradex.locationengine.storage.file.GeomSource;
import com.draradex.locationengine.storage.file.StorageBackend;

/**
 * Map-data files by name: fetched through the storage backend when missing, fetched again when
 * the server has a newer one, then read into a sink.
 */
public class GeomStorageService {
    final StorageBackend backend;
    GeomService geomService;

    public GeomStorageService(final StorageBackend backend) {
        this.backend = backend;
    }

    public void attach(final GeomService geomService) {
        this.geomService = geomService;
    }

    /** Blocks for the staleness check; the callback follows the download. */
    public void load(final String name, final GeomSink sink, final DownloadCallback callback) {
        if (backend.isStale(name)) {
            backend.deleteZip(name);
        }

        backend.requestZip(name, new DownloadCallback() {
            @Override
            public void onReady(final String name) {
                final GeomSource source = backend.openZip(name);

                if (source == null) {
                    onFailed(name);
                    return;
                }
                source.loadGeometry(name, sink);
                backend.writePidTime(System.currentTimeMillis());
                callback.onReady(name);
            }

            @Override
            public void onFailed(final String name) {
                callback.onFailed(name);
            }
        });
    }
}
