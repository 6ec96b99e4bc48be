/*
 * Runs the geometry side end to end: a made-up road zip is served over a local file server, the
 * app's meta-data points the engine at it, a GeomService is assembled by hand and a tracker
 * started. Synthetic GPS fixes are then pushed straight to the engine's location listeners. The
 * route blocks the tracker emits must sit on the road, and a ten-minute stand-still must take the
 * tracker off the listener list.
 */
package com.draradex.locationengine.apklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.draradex.locationengine.MadeUpRoad;
import com.draradex.locationengine.engine.EngineServices;
import com.draradex.locationengine.engine.geom.road.RoadDataService;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.provider.LocationDataService.LocationListener;
import com.draradex.locationengine.geom.GeomCacheService;
import com.draradex.locationengine.geom.GeomDatabaseService;
import com.draradex.locationengine.geom.GeomManager;
import com.draradex.locationengine.geom.GeomService;
import com.draradex.locationengine.geom.GeomStorageService;
import com.draradex.locationengine.geom.LocationEngineTrackerService;
import com.draradex.locationengine.geom.RouteCacheService;
import com.draradex.locationengine.model.RouteBlock;
import com.draradex.locationengine.storage.file.AndroidFileCache;
import com.draradex.locationengine.tracker.TrackerState;

import geomserver.GeomFileServer;
import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteTrackingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    GeomFileServer server;
    EngineServices services;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fixesAlongTheRoadGiveRouteBlocksOnItAndATenMinuteStopEndsTracking() throws Exception {
        File served = tmp.newFolder();
        // The zip is named after the tile holding the road's start, so the engine's request for
        // that tile finds it; 4 gives a road of four nodes, 47.000 to 47.003 degrees north.
        MadeUpRoad.writeZip(new File(served, GeomManager.fileName(MadeUpRoad.START_LAT, MadeUpRoad.LON) + ".zip"), 4);
        server = new GeomFileServer(served, 0);
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = new Bundle();
        settings.putString("com.draradex.android.sdk.GEOM_URL", server.getUrl());
        // The server URL goes into the application's meta-data under this key before the service
        // is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = settings;
        services = Robolectric.buildService(LocationEngineService.class).create().get().services;
        GeomService.Builder builder = new GeomService.Builder(services);
        builder.geomStorageService = new GeomStorageService(new AndroidFileCache(app));
        builder.geomDatabaseService = new GeomDatabaseService();
        builder.geomCacheService = new GeomCacheService();
        builder.trackerService = new LocationEngineTrackerService();
        builder.roadDataService = new RoadDataService();
        builder.routeCacheService = new RouteCacheService();
        GeomService geom = new GeomService(builder, (byte) 0);
        List<RouteBlock> routes = new CopyOnWriteArrayList<>();
        // Collects every route block the tracker hands its listeners.
        geom.locationTracker.listeners.add(routes::add);
        new TrackerState(geom).start();
        // Runs the start-up work TrackerState posted.
        shadowOf(Looper.getMainLooper()).idle();

        // the first fix brings in the map data; then a fix every 10 s, 55 m on, 2 m east of the road
        long t = 1_700_000_000_000L;
        fix(47.0002, t);
        // The map data arrives off the looper, so the test sleeps in real time, up to 100 × 100
        // ms, until segments appear.
        for (int i = 0; i < 100 && geom.geomManager.database.getSegments().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Fixes at 47.0007 up to 47.0027, 10 s apart; 0.0005 degrees is about 55 m, matching the
        // 5.5 m/s speed each fix reports.
        for (int i = 1; i <= 5; i++) {
            fix(47.0002 + i * 0.0005, t += 10_000);
        }

        // Six fixes give five blocks, the last at the last fix's latitude.
        assertEquals(5, routes.size());
        assertEquals(47.0027, routes.get(4).latitudeDeg, 1e-6);
        Set<Double> passed = new TreeSet<>();
        for (RouteBlock route : routes) {
            for (RouteBlock point : route.history) {
                // The fixes lie east of the road, yet every history point has the road's exact
                // longitude.
                assertEquals(MadeUpRoad.LON, point.longitudeDeg, 1e-9);
                // Rounding to six decimals lets node latitudes such as 47.001 compare exactly in
                // the set.
                passed.add(Math.round(point.latitudeDeg * 1e6) / 1e6);
            }
        }
        assertTrue(passed.toString(), passed.contains(47.001) && passed.contains(47.002));

        // standing still: a fix after one minute, then one ten minutes on
        fix(47.0027, t += 60_000);
        assertTrue(services.locationService.locationListeners.contains(geom.locationTracker));
        // Nine minutes after that, ten since the last moving fix, the tracker leaves the listener
        // list; t is not advanced here.
        fix(47.0027, t + 540_000);
        assertFalse(services.locationService.locationListeners.contains(geom.locationTracker));
    }

    void fix(double lat, long time) throws InterruptedException {
        LocationFix fix = new LocationFix();
        fix.timeMillis = time;
        fix.latitudeDeg = lat;
        fix.longitudeDeg = MadeUpRoad.LON + 0.00003;
        fix.accuracy = 5;
        fix.speed = 5.5;
        fix.provider = LocationFix.PROVIDER_GPS;
        // Calls each listener directly on the test thread instead of through a provider.
        for (LocationListener listener : services.locationService.locationListeners) {
            listener.onLocation(fix);
        }
        // Runs the main-looper work the fix set off.
        shadowOf(Looper.getMainLooper()).idle();
        // the tracker drops a match that starts in the same millisecond as the last output
        Thread.sleep(2);
    }
}
