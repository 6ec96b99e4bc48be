/*
 * Robolectric tests that drive the engine service with fixes injected through the shadow
 * LocationManager while the main looper's clock is moved by hand, so every delay in the engine
 * runs only when a test calls idle. Fixes are stamped from that emulated clock and fed with a
 * one-second step. The broadcasts the engine sends are captured by the application shadow and
 * replayed onto receiver subclasses that record what they get. The cases cover geofence ingress
 * and egress, the wait for passive fixes far from a fence, batched in-vehicle points, GPS
 * detection and its timeout, timer order, network fix callbacks, a runner's wake lock and a slot
 * restart.
 */
package com.draradex.locationengine.apklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.draradex.android.sdk.location.DraradexGeofenceEvent;
import com.draradex.android.sdk.location.DraradexGeofenceEventsReceiver;
import com.draradex.android.sdk.location.DraradexInVehicleLocation;
import com.draradex.android.sdk.location.DraradexInVehicleLocationUpdateReceiver;
import com.draradex.locationengine.apklib.geofence.GeofenceModel;
import com.draradex.locationengine.apklib.invehicle.InVehicleLocationModel;
import com.draradex.locationengine.apklib.request.LocationRequest;
import com.draradex.locationengine.apklib.runner.HandlerRunner;
import com.draradex.locationengine.engine.EngineHolder;
import com.draradex.locationengine.engine.ServiceSlot;
import com.draradex.locationengine.engine.geofence.DetectorContext;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.runner.LocationCallback;
import com.draradex.locationengine.engine.runner.ThreadPoolTimer;
import com.draradex.locationengine.state.MessageState;
import com.draradex.locationengine.state.NamedState;
import com.draradex.locationengine.state.detect.GpsDetectState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Behind the licence check: the engine service is started directly and its models called. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationDetectionTest {
    /**
     * The Robolectric application whose shadows take the simulated fixes and collect the
     * broadcasts sent to the receivers below.
     */
    final Application app = RuntimeEnvironment.getApplication();
    LocationEngineService service;

    /**
     * Receiver for geofence events; the tests create it themselves and fill it through deliver
     * rather than registering it, so it only sees broadcasts addressed to its class name.
     */
    public static class Events extends DraradexGeofenceEventsReceiver {
        final List<DraradexGeofenceEvent> events = new ArrayList<>();

        @Override
        protected void onGeofenceEvents(Context context, List<DraradexGeofenceEvent> list) {
            events.addAll(list);
        }
    }

    /**
     * Receiver for in-vehicle updates, filled the same way through deliver; each broadcast adds
     * one update that may carry several points.
     */
    public static class Points extends DraradexInVehicleLocationUpdateReceiver {
        final List<DraradexInVehicleLocation> updates = new ArrayList<>();

        @Override
        protected void onInVehicleLocation(Context context, DraradexInVehicleLocation location) {
            updates.add(location);
        }
    }

    @Before
    public void startEngine() {
        // With auto-scheduling on, alarms set through the shadow alarm manager fire as the looper
        // clock passes their time, so engine work waiting on an alarm runs during idle.
        ShadowAlarmManager.setAutoSchedule(true);
        // A fresh service per test; create() runs its onCreate, and the tests then reach into its
        // models and services directly.
        service = Robolectric.buildService(LocationEngineService.class).create().get();
    }

    @Test
    public void geofenceGivesIngressAndEgressAndMonitoringAnswersInside() {
        GeofenceModel model = service.getModel(GeofenceModel.class);
        // The request names this app and the Events class, so the engine's broadcasts for this
        // fence go to a component that deliver can match.
        LocationRequest add = request(Events.class);
        add.put("geofenceId", "home|1");
        add.put("geofenceLatitude", "51.5");
        add.put("geofenceLongitude", "-0.12");
        add.put("geofenceRadius", "100");
        add.put("geofenceEvent", "3");
        assertEquals(200, model.addGeofence(add).status);
        // Runs the work the add posted before any fix arrives.
        idle(0);

        Events receiver = new Events();
        // 0.004 degrees of latitude north of the centre is about 445 m, well outside the 100 m
        // radius, so there is no event and monitoring answers false.
        feed(51.504, -0.12, 10);
        deliver(receiver);
        assertEquals(0, receiver.events.size());
        assertEquals(false, model.monitorGeofence(add).result);

        // About 22 m north and 7 m west of the centre, inside the radius: one ingress event, and
        // monitoring now answers true.
        feed(51.5002, -0.1201, 10);
        deliver(receiver);
        assertEquals(1, receiver.events.size());
        DraradexGeofenceEvent ingress = receiver.events.get(0);
        assertTrue(ingress.isIngress());
        assertEquals("home|1", ingress.getGeofenceId());
        assertEquals(51.5, ingress.getLatitude(), 0);
        assertEquals(-0.12, ingress.getLongitude(), 0);
        assertEquals(100, ingress.getRadius());
        // The event carries the fence's centre and radius as given, plus the fix that crossed it.
        assertEquals(51.5002, ingress.getLocation().getLatitude(), 0);
        assertEquals(true, model.monitorGeofence(add).result);

        // Back at about 445 m out, the second event is an egress for the same id and monitoring
        // goes back to false.
        feed(51.504, -0.12, 10);
        deliver(receiver);
        assertEquals(2, receiver.events.size());
        assertTrue(receiver.events.get(1).isEgress());
        assertEquals("home|1", receiver.events.get(1).getGeofenceId());
        assertEquals(false, model.monitorGeofence(add).result);
    }

    @Test
    public void farFromTheGeofenceTheOrbitWaitsForAPassiveFixThatComesNear() {
        GeofenceModel model = service.getModel(GeofenceModel.class);
        LocationRequest add = request(Events.class);
        add.put("geofenceId", "office");
        add.put("geofenceLatitude", "51.5");
        add.put("geofenceLongitude", "-0.12");
        add.put("geofenceRadius", "100");
        add.put("geofenceEvent", "1");
        model.addGeofence(add);
        idle(0);
        LocationManager locationManager = app.getSystemService(LocationManager.class);

        // a fix 11 km off: GPS off, passive fixes awaited
        feed(51.6, -0.12, 10);
        // Far from the fence the engine keeps no GPS listener and a single passive one.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).size());
        idle(14);
        // 0.05 degrees, about 5.5 km, is still far, so nothing changes.
        feed(51.55, -0.12, 10);
        idle(15);
        // a passive fix more than 15 s newer and near: the orbit ends and the GPS looks
        feed(51.501, -0.12, 10);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // At the centre, inside the 100 m radius, exactly one event is broadcast.
        feed(51.5, -0.12, 10);
        Events receiver = new Events();
        deliver(receiver);
        assertEquals(1, receiver.events.size());
    }

    @Test
    public void inVehicleUpdatesDeliverTheFedPointsAfterTheLatency() {
        LocationRequest add = request(Points.class);
        // The batch is expected once more than 10 s have passed since the first point.
        add.put("inVehicleLocationMaxLatency", "10");
        assertEquals(200, service.getModel(InVehicleLocationModel.class).addInVehicleLocationUpdates(add).status);

        long start = now();
        for (int i = 0; i < 3; i++) {
            // Points go straight to simulateLocation rather than through feed, so they are exactly
            // 2 s apart and carry speed, bearing and altitude.
            Location point = location(51.5 + i * 0.001, -0.12, 8);
            point.setAltitude(20 + i);
            point.setSpeed(15);
            point.setBearing(90);
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(point);
            idle(2);
        }
        Points receiver = new Points();
        deliver(receiver);
        // Only 6 s after the first point, under the 10 s latency, so nothing has been sent yet.
        assertEquals(0, receiver.updates.size());

        // Now 11 s after the first point: one update holding all three points is sent, and its own
        // latitude is that of the last point.
        idle(5);
        deliver(receiver);
        assertEquals(1, receiver.updates.size());
        List<DraradexInVehicleLocation> points = receiver.updates.get(0).getPoints();
        assertEquals(3, points.size());
        assertEquals(51.502, receiver.updates.get(0).getLatitude(), 1e-9);
        for (int i = 0; i < 3; i++) {
            DraradexInVehicleLocation point = points.get(i);
            assertEquals(51.5 + i * 0.001, point.getLatitude(), 1e-9);
            assertEquals(-0.12, point.getLongitude(), 1e-9);
            assertEquals(20 + i, point.getAltitude(), 0);
            // now() moves with the looper, so the times are start, start+2000 and start+4000 ms.
            assertEquals(start + i * 2000, point.getTime());
            assertEquals(8, point.getAccuracy(), 0);
            assertEquals(15, point.getSpeed(), 0);
            assertEquals(90, point.getBearing(), 0);
            assertTrue(point.getElapsedRealtimeNanos() > 0);
        }
    }

    @Test
    public void gpsDetectionTakesAFreshAccurateFixAndTimesOutWithNone() {
        // A detector built directly on the service's services with an empty list, reporting to
        // Parent, which records each message it gets.
        DetectorContext context = new DetectorContext(service.services, Collections.emptyList());
        GpsDetectState detector = new GpsDetectState(context);
        Parent parent = new Parent(context);
        detector.post(parent, "COARSE_LOCATION_DETECTION", null);
        idle(0);

        // A fresh fix 2000 m wide, then an accurate fix 30 s old: neither produces a report.
        feed(51.51, -0.12, 2000);
        Location stale = location(51.52, -0.12, 50);
        stale.setTime(now() - 30_000);
        stale.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - 30_000_000_000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(stale);
        idle(1);
        assertEquals(0, parent.names.size());
        // A fresh fix 300 m wide is taken, giving one COARSE_LOCATION_DETECTION message that
        // carries it.
        feed(51.53, -0.12, 300);
        assertEquals(Collections.singletonList("COARSE_LOCATION_DETECTION"), parent.names);
        assertEquals(51.53, ((LocationFix) parent.data.get(0)).latitudeDeg, 0);
        assertEquals(300, ((LocationFix) parent.data.get(0)).accuracy, 0);

        // A second detection is seeded with the fix just found; with no further fixes it times out
        // after 179 s and by 181 s, reports a null fix and leaves no location listener behind.
        detector.post(parent, "LOCATION_DETECTION", parent.data.get(0));
        idle(179);
        assertEquals(1, parent.names.size());
        idle(2);
        assertEquals("LOCATION_DETECTION_TIMEOUT", parent.names.get(1));
        assertNull(parent.data.get(1));
        assertEquals(0, shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().size());
    }

    @Test
    public void delayedTasksRunWhenDueNotInTheOrderPosted() {
        List<String> ran = new ArrayList<>();
        // Posted late-first, the tasks must still run by due time: the 10 s task by 11 s, the 60 s
        // task only by 61 s.
        ThreadPoolTimer timer = service.services.runners.createThreadPoolTimer("test");
        timer.schedule(() -> ran.add("late"), 60_000L);
        timer.schedule(() -> ran.add("early"), 10_000L);
        idle(11);
        assertEquals(Collections.singletonList("early"), ran);
        idle(50);
        assertEquals(Arrays.asList("early", "late"), ran);
    }

    @Test
    @Config(instrumentedPackages = "com.draradex")
    public void networkFixRequestsEachAnswerOnceDue() {
        // The test's Config also has Robolectric instrument the engine's own classes; coarse
        // permission is granted so network fix requests can be made.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> ran = new ArrayList<>();
        ThreadPoolTimer timer = service.services.runners.createThreadPoolTimer("network");
        // Each answer adds its name from both run and onLocation, so the exact lists show each
        // callback fired once, through one path or the other, in due order.
        timer.schedule(answer(ran, "late"), 20_000L);
        timer.schedule(answer(ran, "early"), 10_000L);
        idle(31);
        assertEquals(Arrays.asList("early", "late"), ran);

        // waiting on network updates when the provider goes off
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // With the network provider on, a 120 s request is pending; the provider is turned off at
        // 30 s, and by 130 s "updates" has still appeared exactly once.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        timer.schedule(answer(ran, "updates"), 120_000L);
        idle(30);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        idle(100);
        assertEquals(Arrays.asList("early", "late", "updates"), ran);
    }

    @Test
    public void aTaskRunnerHoldsTheWakeLockJustWhileTasksWait() {
        HandlerRunner runner = new HandlerRunner(service.services, app, Looper.getMainLooper(), "tasks");
        // post returns a handle that cancel takes later.
        Object ran = runner.post(() -> { });
        // The wake lock the runner took for the posted task.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        shadowOf(Looper.getMainLooper()).idle();
        // A second task is waiting when the first, already run, is cancelled, so the lock must
        // stay held until release.
        runner.post(() -> { });
        runner.cancel(ran);
        assertTrue(lock.isHeld());
        runner.release();
        assertFalse(lock.isHeld());
    }

    @Test
    public void aSlotStartedAgainDisposesItsEarlierTask() {
        List<Task> tasks = new ArrayList<>();
        // The slot creates a new Task on each start; the list keeps them all so the test can see
        // which one was stopped.
        ServiceSlot<DetectorContext, Task> slot = new ServiceSlot<DetectorContext, Task>(new DetectorContext(service.services, Collections.emptyList())) {
            public Task createTask(DetectorContext config) {
                tasks.add(new Task(config));
                return tasks.get(tasks.size() - 1);
            }
        };
        slot.start();
        // Starting again must stop the first task through onStop and leave the second one running.
        slot.start();
        assertTrue(tasks.get(0).stopped);
        assertFalse(tasks.get(1).stopped);
    }

    /**
     * Minimal state whose start does nothing; onStop only sets the flag the slot test checks.
     */
    static final class Task extends NamedState<DetectorContext> {
        boolean stopped;

        Task(DetectorContext context) {
            super(context, "TASK");
        }

        public void start() {
        }

        protected void onStop() {
            stopped = true;
        }
    }

    /**
     * Callback that records its name whether it is run as a task or handed a fix.
     */
    static LocationCallback answer(List<String> ran, String name) {
        return new LocationCallback() {
            public void run() { ran.add(name); }
            public void onLocation(LocationFix location) { ran.add(name); }
        };
    }

    /**
     * Parent state that records the name and data of each message reaching it as root and ignores
     * messages from children; the detector test passes a DetectorContext as its holder.
     */
    static final class Parent extends MessageState<EngineHolder> {
        final List<String> names = new ArrayList<>();
        final List<Object> data = new ArrayList<>();

        Parent(EngineHolder holder) {
            super(holder);
        }

        @Override
        protected void onDispose() {
        }

        @Override
        protected void handleRoot(MessageState sender, String name, Object data) {
            names.add(name);
            this.data.add(data);
        }

        @Override
        protected void handleChild(MessageState sender, String name, Object data) {
        }
    }

    /**
     * Targets broadcasts at this app and the given receiver class; deliver matches on the same
     * class name.
     */
    LocationRequest request(Class<? extends BroadcastReceiver> receiver) {
        LocationRequest request = new LocationRequest();
        request.packageName = app.getPackageName();
        request.receiverClassName = receiver.getName();
        return request;
    }

    Location location(double latitude, double longitude, float accuracy) {
        // Every fix is marked as GPS and stamped with the current emulated wall and elapsed times,
        // so the engine sees it as fresh.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(now());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** A wall clock that moves with Robolectric's. */
    long now() {
        // A fixed base plus elapsed realtime, so getTime and the elapsed nanos advance together:
        // two fixes fed one idle second apart differ by 1000 ms in both.
        return 1_700_000_000_000L + SystemClock.elapsedRealtime();
    }

    void feed(double latitude, double longitude, float accuracy) {
        // Each feed also advances the clock by one second, which the timing in the tests counts.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location(latitude, longitude, accuracy));
        idle(1);
    }

    void idle(int seconds) {
        // idleFor runs every looper task that falls due within the span, in time order, and leaves
        // the clock at its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Hands the broadcasts sent to the receiver's class on to it, as the system would. */
    void deliver(BroadcastReceiver receiver) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        for (Intent intent : intents) {
            // Broadcasts without an explicit component are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getClass().getName())) {
                receiver.onReceive(app, intent);
            }
        }
        // Clearing after the pass keeps a broadcast from being handed on twice, so counts grow
        // only by what was sent since the last call.
        intents.clear();
    }
}
