/*
 * Maps a position to the quadkey name of its zoom-12 tile and queues that file for loading into
 * the database, at most once while the cache holds the name. The claim happens on the caller's
 * thread and the storage.load call on a single background thread, so those calls run one at a time
 * in the order queued. A failure hands the name back, so a later prefetch tries again.
 */
package com.draradex.locationengine.geom;

import com.draradex.geo.TileIndex;
import com.draradex.geo.TileMath;
import com.draradex.locationengine.storage.file.DownloadCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Brings in the map data around a position. Each map-data file covers one map tile at ZOOM and is
 * named by the tile's quadkey; each is loaded once per run, off the caller's thread.
 */
public final class GeomManager {
    public static final int ZOOM = 12;

    final GeomStorageService storage;
    public final GeomDatabaseService database;
    final GeomCacheService cache;
    final ExecutorService worker = Executors.newSingleThreadExecutor();

    public GeomManager(final GeomStorageService storage, final GeomDatabaseService database, final GeomCacheService cache) {
        this.storage = storage;
        this.database = database;
        this.cache = cache;
    }

    public static String fileName(final double latitudeDeg, final double longitudeDeg) {
        final TileIndex tile = TileMath.latLngToTile(latitudeDeg, longitudeDeg, ZOOM, null);
        return TileMath.toQuadKey(tile.x, tile.y, ZOOM);
    }

    public void prefetch(final double latitudeDeg, final double longitudeDeg) {
        final String name = fileName(latitudeDeg, longitudeDeg);

        // Two positions in the same tile give the same name; the second claim returns false and
        // nothing is queued.
        if (cache.claim(name)) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        storage.load(name, database, new DownloadCallback() {
                            @Override
                            public void onReady(final String name) {
                            }

                            @Override
                            public void onFailed(final String name) {
                                cache.release(name);
                            }
                        });
                    } catch (final RuntimeException e) {
                        // A load that throws is released too, else the name would stay claimed and
                        // the tile would never be retried.
                        cache.release(name);
                    }
                }
            });
        }
    }
}
