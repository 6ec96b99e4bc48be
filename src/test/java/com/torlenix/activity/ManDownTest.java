/*
 * setUp signs in as NUMBER with a stored position, enables GPS and fine location, and marks the
 * app as ignoring battery optimizations. It also registers a shadow accelerometer and resets the
 * static fall-detection state. feed pushes accelerometer readings to the listeners, while idleFor
 * advances the main looper's virtual clock to run the countdown. Services the screen starts are
 * built by hand from the intents the shadow application recorded. Results are checked at the local
 * server with received and awaitReceived, in the local signal queue through DatabaseHelper, or in
 * the last SMS sent.
 */
package com.torlenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.MyService;
import com.torlenix.Util.NoMovementService;
import com.torlenix.Util.ServiceCall;
import com.torlenix.model.AllSignalModel;
import com.torlenix.net.FallHandler;
import com.torlenix.net.LocalServer;
import com.torlenix.net.WebRequest;
import com.torlenix.notifications.SecondCounterClass;
import com.weigan.loopview.LoopView;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Man down: fall detection and the no-movement countdown, from the screen to the server; a fall
 * signal that can't go is queued or texted.
 */
@RunWith(RobolectricTestRunner.class)
public class ManDownTest {

    /**
     * NUMBER is the number every test signs in with, and received filters the server's signals by
     * it.
     */
    private static final String NUMBER = "07700900102";
    private Application app;
    private SharedPreferences preferences;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    /**
     * Timestamp of the last fed event, in nanoseconds. It only grows within a test, so readings
     * stay in time order across feed calls.
     */
    private long eventTime;

    /** How many signals of a type the replacement server holds for NUMBER. */
    private static int received(String type) throws Exception {
        try (InputStream in = new URL(LocalServer.url() + "signals/?number=" + NUMBER).openStream()) {
            // Splitting on the exact "messageType":"type" text with limit -1 gives one more piece
            // than there are matches. For example, two FDA entries give 3 pieces and a result of
            // 2. Only JSON with no space around the colon matches.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().split("\"messageType\":\"" + type + "\"", -1).length - 1;
        }
    }

    /**
     * Polls every 100 ms, at most 50 times (about 5 s). It returns whatever count it finds,
     * possibly still short, so a timeout shows up as an assertEquals mismatch.
     */
    private static int awaitReceived(String type, int count) throws Exception {
        for (int i = 0; i < 50 && received(type) < count; i++) {
            Thread.sleep(100);
        }
        return received(type);
    }

    @Before
    public void setUp() throws Exception {
        LocalServer.url();
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString("STATUS", "1").putString("number", NUMBER).putString("IMEI_NUMBER", "imei-2")
                .putString("currentLATTITUDE", "51.5").putString("currentLONGITUDE", "-0.12")
                .putString("minmandowntimerminutes", "1").commit();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The location provider, permission and battery-optimization state are all set before any
        // screen opens.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // One accelerometer is registered, and feed sends its events to every listener the shadow
        // manager holds.
        sensors.addSensor(accelerometer);
        // Static state is reset here: the FallHandler instance, the activity's fallHandler and
        // SecondCounterClass's formatted time. Otherwise it would carry over between tests in the
        // same process.
        FallHandler.clearInstance();
        FallMoveDetectActivity.fallHandler = null;
        SecondCounterClass.setFFormatedTime();
    }

    /** A touch as the user gives it: the switch's touch listener arms it, then it toggles. */
    private static void tap(View view) {
        // Only ACTION_DOWN is dispatched, with no ACTION_UP, so the toggle comes from performClick
        // alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.performClick();
    }

    /** Feeds accelerometer readings of the given magnitude, 20 ms apart, for the given time. */
    private void feed(float magnitude, int millis) {
        // One event is sent per 20 ms step. For example, 2000 ms gives 100 events, 1 to 20 ms
        // gives one, and 0 gives none.
        for (int t = 0; t < millis; t += 20) {
            // 20000000 ns is the same 20 ms step expressed in the timestamp's unit.
            eventTime += 20000000L;
            // Only the z axis carries the value, so the vector's length equals magnitude.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, magnitude}).setTimestamp(eventTime).build());
        }
    }

    private Intent startedService(Class<?> type) {
        // Drains recorded service intents in start order until one names the given type. Intents
        // for other services taken along the way are dropped, so a later call cannot find them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    @Test
    public void fallAfterSteadyReadingsSendsOneFallSignal() throws Exception {
        FallMoveDetectActivity screen = Screens.openFromHome(R.id.tab_man_down, FallMoveDetectActivity.class);
        // Turning fall detection on stores fallDetected as the string "1".
        tap(screen.findViewById(R.id.btn_fallDetect));
        assertEquals("1", preferences.getString("fallDetected", ""));
        // Robolectric only records the service start, so MyService is built from that intent and
        // created here, before any reading is fed.
        Robolectric.buildService(MyService.class, startedService(MyService.class)).create();
        int before = received("FDA");

        // Two seconds of readings at standard gravity (about 9.81) come first, then 100 ms at 30.
        feed(SensorManager.GRAVITY_EARTH, 2000);
        feed(30f, 100);
        Spinner sensitivity = screen.findViewById(R.id.sp_fall_status);
        sensitivity.setSelection(0);
        // idle() runs the spinner's pending selection work on the main looper before the stored
        // sensitivity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", preferences.getString("FallDetectSenstivityApi", ""));
        feed(1f, 300);
        // At spinner position 0, a 300 ms dip to 1 followed by a 40 ms spike of 25 leaves
        // FallDetectTrigger empty.
        feed(25f, 40);
        assertEquals("", preferences.getString("FallDetectTrigger", ""));

        // At position 2, the same dip and spike set Triggerfrom to FallDetect and produce exactly
        // one more FDA signal.
        sensitivity.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        feed(1f, 300);
        feed(25f, 40);
        assertEquals("FallDetect", preferences.getString("Triggerfrom", ""));
        assertEquals(before + 1, awaitReceived("FDA", before + 1));
    }

    private FallMoveDetectActivity startCountdown() {
        FallMoveDetectActivity screen = Screens.openFromHome(R.id.tab_man_down, FallMoveDetectActivity.class);
        ((LoopView) screen.findViewById(R.id.fall_minloopView)).setCurrentPosition(1);
        ((LoopView) screen.findViewById(R.id.fall_loopViewsec)).setCurrentPosition(20);
        tap(screen.findViewById(R.id.btn_fall_move));
        assertTrue(((SwitchCompat) screen.findViewById(R.id.btn_fall_move)).isChecked());
        // NoMovementService is built from the intent recorded when the switch was turned on.
        Robolectric.buildService(NoMovementService.class, startedService(NoMovementService.class)).create();
        return screen;
    }

    @Test
    public void countdownRunOutSendsManDownAndCalls() throws Exception {
        int before = received("MAND");
        startCountdown();
        // 83 s of looper time is enough for that countdown to run out. The next started activity
        // is then an ACTION_CALL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(83));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01632960123", call.getDataString());
        assertEquals(before + 1, awaitReceived("MAND", before + 1));
    }

    @Test
    public void movementKeepsTheCountdownFromRunningOut() throws Exception {
        FallMoveDetectActivity screen = startCountdown();
        // Twelve rounds of 10 s idle, each followed by one 20 ms reading of 15, plus a final 10 s,
        // come to 130 s. That is well past the 83 s that ends the countdown elsewhere, yet no call
        // starts and Triggerfrom stays empty.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            feed(15f, 20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:01:10", ((TextView) screen.findViewById(R.id.tv_count)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", preferences.getString("Triggerfrom", ""));
    }

    @Test
    public void fallSignalOfflineIsQueuedOrTextedWithPositionAndInterval() {
        // With gpsPosition empty and no network, the queued row still carries the stored 51.5 and
        // -0.12 together with the interval of 5.
        DashboardScreen.gpsPosition = "";
        preferences.edit().putString("interval", "5").putString("sms", "0").commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ServiceCall.sendSignal(app);
        AllSignalModel queued = new DatabaseHelper(app).getAllSignals().get(0);
        assertEquals("51.5 -0.12 5", queued.getCurrentLat() + " " + queued.getCurrentLng() + " " + queued.getInterval());

        // Still offline, sms "1" sends the next fall signal as a text instead of queueing it.
        preferences.edit().putString("sms", "1").commit();
        ServiceCall.sendSignal(app);
        String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // The text is comma-separated: the longitude comes before the latitude, there are two
        // 12-digit fields and the interval 5, and it ends in 32 hex digits.
        assertTrue(text, text.matches("PRT,\\d{12},imei-2," + NUMBER + ",FDA,-0\\.12,51\\.5,\\d{12},GPS,,5,v1\\.2\\.0,[0-9a-f]{32}"));
    }

    @Test
    public void fallSignalTheServerDoesNotTakeIsQueued() throws Exception {
        WebRequest.getSingleton(app);
        WebRequest.APIInterface server = WebRequest.apiInterface;
        int closedPort;
        // Port 0 lets the system pick a free port. The socket is closed at once, so connections to
        // that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        WebRequest.apiInterface = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + closedPort + "/")
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create()).build().create(WebRequest.APIInterface.class);
        try {
            ServiceCall.sendSignal(app);
            List<AllSignalModel> queued = new DatabaseHelper(app).getAllSignals();
            // The failure comes back asynchronously. The loop sleeps 100 ms and idles the main
            // looper so the failure callback can run, up to 50 times, re-reading the queue each
            // time.
            for (int i = 0; i < 50 && queued.isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                queued = new DatabaseHelper(app).getAllSignals();
            }
            // The queued row carries the FDA type and the stored position.
            assertEquals("FDA 51.5 -0.12", queued.get(0).getMessageType() + " " + queued.get(0).getCurrentLat() + " " + queued.get(0).getCurrentLng());
        } finally {
            WebRequest.apiInterface = server;
        }
    }

    @Test
    public void countdownRunOutWithNoStoredPositionStillSendsManDownAndCalls() throws Exception {
        // Only the latitude is removed, so the longitude stays stored.
        preferences.edit().remove("currentLATTITUDE").commit();
        int before = received("MAND");
        startCountdown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(83));
        assertEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(before + 1, awaitReceived("MAND", before + 1));
    }

    @Test
    public void countdownRunOutOfflineQueuesThenTextsManDownWithThePosition() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startCountdown();
        // With no active network, the run-out man-down signal goes into the local queue first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(83));
        AllSignalModel queued = new DatabaseHelper(app).getAllSignals().get(0);
        assertEquals("MAND,51.5,-0.12", queued.getMessageType() + "," + queued.getCurrentLat() + "," + queued.getCurrentLng());

        preferences.edit().putString("sms", "1").commit();
        // After sms is set to "1", another 82 s of looper time passes, after which a text has been
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(82));
        String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        String[] fields = text.split(",");
        // Unlike the FDA text, fields 5 and 6 here carry the latitude first, then the longitude.
        assertEquals("MAND,51.5,-0.12", fields[4] + "," + fields[5] + "," + fields[6]);
        // The last field must equal OrbisActivity.md5 of all the text before the final comma.
        assertEquals(OrbisActivity.md5(text.substring(0, text.lastIndexOf(','))), fields[fields.length - 1]);
    }
}
