/*
 * Tests the cache that fetches geometry zips over HTTP from a local file server whose URL is
 * placed in the app's meta-data. The first case reads its results through segment counts, since a
 * three-node road has two segments and a four-node road three: a missing zip is fetched, a server
 * copy older than ours is skipped and a newer one fetched. The second holds the cache's executor
 * so two requests for one zip are both made before any download, and both must be answered.
 */
package com.draradex.locationengine.storage.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.draradex.locationengine.MadeUpRoad;
import com.draradex.locationengine.geom.GeomDatabaseService;
import com.draradex.locationengine.geom.GeomStorageService;

import geomserver.GeomFileServer;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpFileCacheTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    GeomFileServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fetchesAMissingZipSkipsAFreshOneAndFetchesAStaleOneAgain() throws Exception {
        File served = tmp.newFolder();
        File remote = new File(served, "road.zip");
        MadeUpRoad.writeZip(remote, 3);
        server = new GeomFileServer(served, 0);
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = new Bundle();
        settings.putString("com.draradex.android.sdk.GEOM_URL", server.getUrl());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = settings;
        GeomStorageService storage = new GeomStorageService(new AndroidFileCache(app));
        GeomDatabaseService database = new GeomDatabaseService();

        // No local copy yet, so the zip is downloaded: three nodes, two segments.
        load(storage, database);
        assertEquals(2, database.getSegments().size());

        // the server's copy changes but is older than ours: ours is kept
        MadeUpRoad.writeZip(remote, 4);
        // An hour before now, older than our copy, so the four-node road is not fetched and two
        // segments remain.
        assertTrue(remote.setLastModified(System.currentTimeMillis() - 3600_000));
        load(storage, database);
        assertEquals(2, database.getSegments().size());

        // now newer than ours: fetched again
        assertTrue(remote.setLastModified(System.currentTimeMillis() + 3600_000));
        load(storage, database);
        // The four-node road is fetched, so three segments.
        assertEquals(3, database.getSegments().size());
    }

    @Test
    public void aSecondRequestWhileTheZipIsOnItsWayIsAnsweredToo() throws Exception {
        File served = tmp.newFolder();
        MadeUpRoad.writeZip(new File(served, "road.zip"), 3);
        server = new GeomFileServer(served, 0);
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = new Bundle();
        settings.putString("com.draradex.android.sdk.GEOM_URL", server.getUrl());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = settings;
        AndroidFileCache cache = new AndroidFileCache(app);
        CountDownLatch queued = new CountDownLatch(1);
        // Occupies the executor until queued is counted down, so both requests below are made
        // while that task still waits.
        cache.executor.execute(() -> {
            try { queued.await(); } catch (InterruptedException e) { }
        });
        // Needs onReady twice, once per request; if the second request went unanswered while the
        // first was pending, await would time out.
        CountDownLatch ready = new CountDownLatch(2);
        DownloadCallback callback = new DownloadCallback() {
            public void onReady(String name) { ready.countDown(); }
            public void onFailed(String name) { }
        };
        cache.requestZip("road", callback);
        cache.requestZip("road", callback);
        // Releases the executor so the queued work can run.
        queued.countDown();
        assertTrue(ready.await(20, TimeUnit.SECONDS));
    }

    void load(GeomStorageService storage, GeomDatabaseService database) throws InterruptedException {
        // Blocks for up to 20 s until onReady; onFailed is empty, so a failed load shows up as a
        // timeout.
        CountDownLatch ready = new CountDownLatch(1);
        storage.load("road", database, new DownloadCallback() {
            public void onReady(String name) { ready.countDown(); }
            public void onFailed(String name) { }
        });
        assertTrue(ready.await(20, TimeUnit.SECONDS));
    }
}
