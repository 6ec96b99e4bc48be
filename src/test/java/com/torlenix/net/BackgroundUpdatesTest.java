/*
 * Tests of the app's background paths: position updates, HomeSafe geofence signals,
 * activity-recognition updates, boot and logout, along with the wake locks and location listeners
 * the services take. Before each test, signIn stores a signed-in user with GPS criterion 3 and its
 * timers. fix simulates a GPS location, and the tests then drive the services and receivers by
 * hand, through startCommand or direct onHandleIntent calls. Outcomes are read from the armed
 * alarms, the queued database rows, the signals the server received (fetched with
 * SignalPathsTest.received), the job scheduler, the stopped services, and wake lock and listener
 * state.
 */
package com.torlenix.net;

import static com.torlenix.net.SignalPathsTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.torlenix.R;
import com.torlenix.Util.CounterClass;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.OrbisJobService;
import com.torlenix.Util.Session;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.activity.ProfileScreen;
import com.torlenix.activity.SetAmberScreen;
import com.torlenix.activity.SettingScreen;
import com.torlenix.model.AllSignalModel;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Position updates, HomeSafe, activity updates and boot reach the server from the background; the
 * background services let go of the wake locks and location updates they take.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdatesTest {

    /**
     * The number every signal in these tests is sent for and looked up by on the server.
     */
    private static final String NUMBER = "07700900103";
    private Application app;
    /**
     * Counts the fixes simulated so far, so each new fix can be stamped later than the one before.
     */
    private int fixes;

    @Before
    public void signIn() throws Exception {
        LocalServer.url();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Criterion 3 with PUD_TIMER 15, a 45-second coordinates refresh and a 15-minute update
        // frequency; the alarm and activity tests depend on these numbers.
        app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("number", NUMBER).putString("REF_ID", "5103")
                .putString("L_INDEX", "9103").putString("sms", "0").putString("gpsposcriteria", "3")
                .putString("PUD_TIMER", "15").putString("coordinatesRefreshTime", "45")
                .putString("gpsFrequencyUpdateTime", "15").commit();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix is stamped 10 s after the previous one (now, now + 10 s, now + 20 s, …), so a
        // later fix never looks older than an earlier one.
        location.setTime(System.currentTimeMillis() + 10_000 * fixes++);
        // Sets the elapsed-realtime stamp as well, which code that measures a fix's age reads.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idles 2 seconds so that listeners and any work they post run before the next step.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The intent of the alarm armed for a service, checking that it is due in the given time. */
    private Intent alarm(Class<?> service, long inMillis) {
        // Takes the first scheduled alarm whose target is the given service.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(service.getName())) {
                // Allows 2000 ms either way between the expected and the actual trigger time.
                assertEquals(System.currentTimeMillis() + inMillis, alarm.triggerAtTime, 2000);
                return intent;
            }
        }
        throw new AssertionError("no alarm for " + service);
    }

    private void coordinateUpdate() {
        // Runs one start of the coordinates service, which is where the HomeSafe checks below are
        // triggered.
        Robolectric.buildService(UpdateCordinatesFusedApiService.class).create().startCommand(0, 1);
    }

    /** Waits until the HomeSafe signals that the server holds for the user end with the expected ones. */
    private void assertHomeSafeSignals(String expected) throws Exception {
        String found = "";
        // Polls at most 50 times with 100 ms pauses, about 5 seconds, because signals reach the
        // server asynchronously.
        for (int i = 0; i < 50 && !found.endsWith(expected); i++) {
            // Collects every HSL and HSE message type in the order the server lists them, so the
            // suffix check covers the most recent ones.
            Matcher m = Pattern.compile("\"messageType\":\"(HS[LE])\"").matcher(received("signals/", NUMBER, "status"));
            StringBuilder signals = new StringBuilder();
            while (m.find()) {
                signals.append(' ').append(m.group(1));
            }
            found = signals.toString();
            Thread.sleep(100);
        }
        assertTrue(found, found.endsWith(expected));
    }

    /** Hands the geofence transitions sent since the last call to GeofenceRegistrationService. */
    private void geofenceTransitions() {
        Intent transition;
        while ((transition = shadowOf(app).getNextStartedService()) != null) {
            if (transition.getComponent().getClassName().equals(GeofenceRegistrationService.class.getName())) {
                // Building an IntentService does not deliver its intent, so onHandleIntent is
                // called directly with the transition.
                Robolectric.buildIntentService(GeofenceRegistrationService.class, transition).create().get().onHandleIntent(transition);
            }
        }
    }

    @Test
    public void positionUpdateAlarmSendsTheFixOnlineAndQueuesItOffline() throws Exception {
        fix(51.5011, -0.1246);
        coordinateUpdate();
        // PUD_TIMER 15 means the position-update alarm is due 15 × 60 000 = 900 000 ms from now.
        Intent pud = alarm(UpdateLocationIntentService.class, 15 * 60 * 1000);
        Robolectric.buildIntentService(UpdateLocationIntentService.class, pud).create().get().onHandleIntent(pud);
        String body = received("user/location_update/", NUMBER, "51.5011");
        assertTrue(body, body.contains("\"messageType\":\"PUD\"") && body.contains("\"long\":\"-0.1246\""));

        // A null active network puts the device offline, so the next update is queued in the
        // database instead of sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fix(51.6022, -0.2357);
        Robolectric.buildIntentService(UpdateLocationIntentService.class, pud).create().get().onHandleIntent(pud);
        // The queued row is the second fix, 51.6022, -0.2357, and not the first one, which was
        // sent online.
        AllSignalModel queued = new DatabaseHelper(app).getAllSignals().get(0);
        assertEquals("PUD", queued.getMessageType());
        assertEquals("51.6022", queued.getCurrentLat());
        assertEquals("-0.2357", queued.getCurrentLng());
    }

    /** A HomeSafe of 200 m round 51.5, -0.12. */
    private void homeSafe() {
        // Stores the centre and radius through Session under the keys the HomeSafe code reads.
        Session session = new Session(app);
        session.setPrefrences("GeolatSaved", "51.5");
        session.setPrefrences("GeolngSaved", "-0.12");
        session.setPrefrences("radius", "200");
    }

    /** The geofence that boot adds (up to API 28), which sends its transitions to GeofenceRegistrationService. */
    private void startGeofence() {
        LocationReceiver receiver = new LocationReceiver();
        // The shutdown intent is handled first and startGeofencing is called afterwards; the test
        // needs this order for the geofence to be added.
        receiver.onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        receiver.startGeofencing();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void leavingThenReenteringHomeSafeSendsHslThenHse() throws Exception {
        // At these latitudes 0.01° of latitude is about 1.1 km, so 51.51 lies about 1.1 km outside
        // the 200 m zone (HSL) and 51.5001 about 11 m inside it (HSE).
        homeSafe();
        fix(51.51, -0.12);
        coordinateUpdate();
        assertHomeSafeSignals(" HSL");
        fix(51.5001, -0.12);
        coordinateUpdate();
        assertHomeSafeSignals(" HSL HSE");

        // After the geofence is added, a fix 22 m inside (51.5002) sends HSE again, 51.52 (about
        // 2.2 km out) sends HSL, and 51.5001 sends HSE.
        startGeofence();
        fix(51.5002, -0.12);
        geofenceTransitions();
        assertHomeSafeSignals(" HSL HSE HSE");
        fix(51.52, -0.12);
        geofenceTransitions();
        assertHomeSafeSignals(" HSL HSE HSE HSL");
        fix(51.5001, -0.12);
        geofenceTransitions();
        assertHomeSafeSignals(" HSL HSE HSE HSL HSE");
    }

    @Test
    public void hslFromTheGeofenceCarriesTheFixThatTriggeredIt() throws Exception {
        homeSafe();
        startGeofence();
        // The first fix is inside the zone and the second about 3.5 km out, and the HSL that
        // follows has to carry the second fix's coordinates.
        fix(51.5001, -0.12);
        fix(51.5313, -0.1357);
        geofenceTransitions();
        String body = received("signals/", NUMBER, "51.5313");
        assertTrue(body, body.contains("\"lat\":\"51.5313\",\"long\":\"-0.1357\",\"messageType\":\"HSL\""));
    }

    @Test
    public void activityAfterTheUpdateFrequencySendsPositionUpdate() throws Exception {
        // The last position update is set 16 × 60 = 960 s back, past the 15-minute frequency, so
        // detected activity triggers a new PUD.
        new Session(app).setPrefrences("oldPudTime", String.valueOf(System.currentTimeMillis() / 1000 - 16 * 60));
        app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("currentLATTITUDE", "51.7033").putString("currentLONGITUDE", "-0.3468").commit();
        // A single WALKING result at confidence 80 inside the extra that the activity service
        // reads.
        Intent intent = new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, new ActivityRecognitionResult(
                Collections.singletonList(new DetectedActivity(DetectedActivity.WALKING, 80)), 0, 0));
        Robolectric.buildIntentService(DetectedActivitiesIntentService.class).create().get().onHandleIntent(intent);
        String body = received("signals/", NUMBER, "51.7033");
        assertTrue(body, body.contains("\"messageType\":\"PUD\""));

        // A frequency never stored is the 15 minutes sign-in stores by default.
        new Session(app).setPrefrences("oldPudTime", String.valueOf(System.currentTimeMillis() / 1000 - 16 * 60));
        app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .remove("gpsFrequencyUpdateTime").putString("currentLATTITUDE", "51.7144").commit();
        Robolectric.buildIntentService(DetectedActivitiesIntentService.class).create().get().onHandleIntent(intent);
        assertTrue(received("signals/", NUMBER, "51.7144").contains("\"lat\":\"51.7144\""));
    }

    @Test
    public void coordinateUpdateWithoutRefreshTimeReleasesItsWakeLockAndTicksTheAmberOnce() throws Exception {
        // With the refresh time removed and 10 minutes of amber time stored, the coordinates
        // service takes its path without a refresh time.
        app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .remove("coordinatesRefreshTime").putString("millisInFuture", "600000").commit();
        // Clears the static timer task and handler so that no state from an earlier test posts
        // ticks.
        SetAmberScreen.timerTask = null;
        AmberHandler.clearInstance();
        // A 600 000 ms countdown ticking every 1000 ms, running while the service starts.
        CounterClass counter = CounterClass.initInstance(600000, 1000);
        counter.start();
        ServiceController<UpdateCordinatesFusedApiService> service = Robolectric.buildService(UpdateCordinatesFusedApiService.class).create().startCommand(0, 1);
        // The wake lock is already released by the time startCommand returns.
        assertFalse(service.get().wakeLock.isHeld());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Runnable firstTick = service.get().amberTimerRunnable;
        service.startCommand(0, 2);
        // A second start replaces the pending amber tick, so only one tick runnable is ever
        // queued.
        assertFalse(AmberHandler.getSubInstance().hasCallbacks(firstTick));
        assertTrue(AmberHandler.getSubInstance().hasCallbacks(service.get().amberTimerRunnable));
        // Cancels and clears the static counter and its formatted time so that later tests start
        // without a running timer.
        counter.cancel();
        counter.clear();
        CounterClass.setFormatedTime();
    }

    @Test
    public void amberServicesReleaseEveryWakeLockTheyTake() {
        ServiceController<AmberService> amber = Robolectric.buildService(AmberService.class).create().startCommand(0, 1);
        PowerManager.WakeLock first = amber.get().wakeLock;
        // The second start takes a new wake lock, and the one from the first start has to be
        // released by destroy at the latest.
        amber.startCommand(0, 2).destroy();
        assertFalse(first.isHeld());

        AmberIntentService intents = Robolectric.buildIntentService(AmberIntentService.class).create().get();
        intents.onHandleIntent(new Intent());
        first = intents.wakeLock;
        // The wake lock from the first intent must not stay held after a second intent and
        // onDestroy.
        intents.onHandleIntent(new Intent());
        intents.onDestroy();
        assertFalse(first.isHeld());
    }

    @Test
    public void receiverLocationMonitorEndsWithItsFirstFixOrAMinuteOn() {
        new LocationReceiver().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Shutdown registers exactly one GPS listener, which the first fix removes.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        fix(51.5, -0.12);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // no fix comes
        new LocationReceiver().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Without a fix, the listener is removed once a minute of looper time has passed.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void bootOfSignedInUserSendsPowerOnAndArmsTheUpdates() throws Exception {
        app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("currentLATTITUDE", "51.8044").putString("currentLONGITUDE", "-0.4579").commit();
        // Boot for a signed-in user sends PWON with the stored position, arms the coordinates
        // alarm 15 s on and schedules job 0.
        new LocationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String body = received("signals/", NUMBER, "51.8044");
        assertTrue(body, body.contains("\"messageType\":\"PWON\""));
        alarm(UpdateCordinatesFusedApiService.class, 15 * 1000);
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(OrbisJobService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void bootOfSignedOutUserSendsNothing() throws Exception {
        // Without STATUS the user counts as signed out, so boot must start no service, arm no
        // alarm and schedule no job.
        app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit().remove("STATUS").commit();
        // Boot reaches each enabled receiver the manifest registers for it (sendBroadcast here would
        // also reach the disabled ones).
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, boot);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    /** Whether the app stopped the service since the last look. */
    private boolean stopped(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logoutEndsTheActivityUpdates() throws Exception {
        // Logout from the profile screen stops the activity-recognition service at once, with no
        // waiting.
        Robolectric.setupActivity(ProfileScreen.class).findViewById(R.id.rl_logout).performClick();
        assertTrue(stopped(BackgroundDetectedActivitiesService.class));
        // The same press level SettingsTest stores before it opens settings.
        app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit().putString("pressdetectedlevel", "0").commit();
        SettingScreen settings = Robolectric.setupActivity(SettingScreen.class);
        settings.findViewById(R.id.tv_logout).performClick();
        // Settings logout finishes only after asynchronous work, so the loop idles and sleeps up
        // to 50 × 100 ms before checking the stop.
        for (int i = 0; i < 50 && !settings.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(stopped(BackgroundDetectedActivitiesService.class));
    }
}
