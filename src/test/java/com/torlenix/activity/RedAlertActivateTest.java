/*
 * Drives the red-alert screen under Robolectric and checks what it produces: signals read back
 * from a local server, rows in the app's signal queue, started call intents and texts captured by
 * the SMS shadow. Each test starts from the signed-in preferences that signedIn writes and setUp
 * extends. It then opens RedAlertActivate directly, through the dashboard or through the
 * power-button service. Time moves by idling the main looper, where the app's server answers
 * arrive, while received and Screens.waitFor poll with real sleeps. received, signedIn,
 * assertHashed, unreachable and NUMBER are shared with the amber timer's tests.
 */
package com.torlenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.SOSService;
import com.torlenix.model.AllSignalModel;
import com.torlenix.net.LocalServer;
import com.torlenix.net.WebRequest;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The red alert: EMG on open, the cancel after a 3 s hold; offline it is queued (sent when the network is back, unless the queue is stopped) or texted. */
@RunWith(RobolectricTestRunner.class)
public class RedAlertActivateTest {

    /**
     * The number every signal is filed under; received queries the server by it and the texts are
     * matched against it.
     */
    static final String NUMBER = "07700900103";
    private Application app;
    private SharedPreferences preferences;

    /** The signals the replacement server holds for NUMBER on path, waiting until expected is among them. */
    static String received(String path, String expected) throws Exception {
        String body = null;
        // Up to 50 rounds of about 100 ms each, so roughly five seconds; the last body is returned
        // even when expected never appeared, leaving the caller's assertion to fail. With an empty
        // expected, the first body read ends the loop.
        for (int i = 0; i < 50 && (body == null || !body.contains(expected)); i++) {
            // Idling first lets the requests and callbacks the app has posted to the main looper
            // run before the server is read.
            ShadowLooper.idleMainLooper();
            try (InputStream in = new URL(LocalServer.url() + path + "?number=" + NUMBER).openStream()) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token; an empty body makes next() throw NoSuchElementException.
                body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            Thread.sleep(100);
        }
        return body;
    }

    /** Signed in, with a position and GPS on, as the screens' launchers leave it. */
    static SharedPreferences signedIn(Application app) throws Exception {
        // Called only for its effect before any screen runs; the returned address is dropped.
        LocalServer.url();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SharedPreferences preferences = app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously, so these values are in place before any activity built
        // afterwards reads them.
        preferences.edit().putString("STATUS", "1").putString("number", NUMBER).putString("IMEI_NUMBER", "356938035643809")
                .putString("currentLATTITUDE", "51.5").putString("currentLONGITUDE", "-0.12").commit();
        return preferences;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = signedIn(app);
        // The default for the offline and direct-start tests; the first test overrides both keys.
        preferences.edit().putString("redalert", "2").putString("Triggerfrom", "RedAlert").commit();
        // The tests set this again before each later screen start, not only here.
        OrbisActivity.startupDone = true;
    }

    private static void touch(View view, int action) {
        // Down and event times are 0, at (0, 0) with no meta state; only the action differs
        // between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void alertSendsEmgCallsAndAThreeSecondHoldCancels() throws Exception {
        // "1" with no Triggerfrom is the state from which the dashboard's red-alert tap is made
        // here.
        preferences.edit().putString("redalert", "1").remove("Triggerfrom").commit();
        DashboardScreen home = Robolectric.buildActivity(DashboardScreen.class).setup().get();
        home.findViewById(R.id.rl_red_alert).performClick();
        // Built from the intent the dashboard's tap started, so the screen gets the same extras as
        // when it is opened from the dashboard.
        RedAlertActivate alert = Robolectric.buildActivity(RedAlertActivate.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(received("signals/", "\"messageType\":\"EMG\"").contains("\"lat\":\"51.5\""));
        // Waits for the answer to the EMG signal, then clears lastSignal so the later wait sees
        // only the cancel's answer.
        Screens.waitFor(() -> alert.lastSignal != null);
        alert.lastSignal = null;
        // The alert also places a phone call, read here as the next started activity.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01632960000", call.getDataString());

        View deactivate = alert.findViewById(R.id.rl_deactive_button);
        // A 2 s hold, a release, then another 2 s: the screen must still be open, so releasing
        // before 3 s drops the cancel and nothing fires later.
        touch(deactivate, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(deactivate, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(alert.isFinishing());

        // A fresh press held a full 3 s finishes the screen and sends EMGUC both to the
        // check_trigger path and to the signals list, then home opens.
        touch(deactivate, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(alert.isFinishing());
        assertTrue(received("signals/check_trigger/", "EMGUC").contains("\"trigger_from\":\"EMGUC\""));
        assertTrue(received("signals/", "\"messageType\":\"EMGUC\"").contains("\"messageType\":\"EMGUC\""));
        assertEquals(TabHostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The cancel's answer leaves the state that lets the next alert send its start.
        Screens.waitFor(() -> alert.lastSignal != null);
        assertEquals("2", preferences.getString("redalert", ""));
    }

    @Test
    public void offlineAlertIsQueuedOrTexted() throws Exception {
        // With no active network, the EMG signal goes to the local queue instead of the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(RedAlertActivate.class).setup();
        AllSignalModel queued = new DatabaseHelper(app).getAllSignals().get(0);
        assertEquals("EMG", queued.getMessageType());
        assertEquals(NUMBER, queued.getNumber());
        assertEquals("51.5", queued.getCurrentLat());

        // With sms "1", the offline alert also texts redalertsmsnumber and calls redalertnumber.
        preferences.edit().putString("sms", "1").putString("redalertsmsnumber", "07700900123").putString("redalertnumber", "01632960999").commit();
        OrbisActivity.startupDone = true;
        // Drops the intents left by the first screen, so the next started one is this alert's
        // call.
        shadowOf(app).clearNextStartedActivities();
        RedAlertActivate alert = Robolectric.buildActivity(RedAlertActivate.class).setup().get();
        assertEquals("tel:01632960999", shadowOf(app).getNextStartedActivity().getDataString());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("07700900123", sms.getDestinationAddress());
        // Comma-separated fields: PRT, a 12-digit time, IMEI, number, type, then longitude before
        // latitude, a second 12-digit time, GPS, two empty fields, a version tag and 32 hex digits
        // of an MD5.
        assertTrue(sms.getText(), sms.getText().matches("PRT,\\d{12},356938035643809," + NUMBER + ",EMG,-0\\.12,51\\.5,\\d{12},GPS,,,v1\\.2\\.0,[0-9a-f]{32}"));

        // The offline cancel also goes out as a text, hashed the same way.
        touch(alert.findViewById(R.id.rl_deactive_button), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String cancel = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(cancel, cancel.contains("," + NUMBER + ",EMGUC,"));
        assertHashed(cancel);
    }

    /** The last field of a PRT text is the MD5 of the text before it. */
    static void assertHashed(String text) {
        // For example, for "PRT,a,b,<hash>" the MD5 of "PRT,a,b" must equal <hash>. Text with no
        // comma gives -1 here, and substring then throws.
        int cut = text.lastIndexOf(',');
        assertEquals(text, OrbisActivity.md5(text.substring(0, cut)), text.substring(cut + 1));
    }

    /** A client of the app's server API whose every call fails: nothing listens on its port. */
    static WebRequest.APIInterface unreachable() throws Exception {
        int port;
        // Port 0 asks the OS for a free port; closing the socket at the end of the try leaves that
        // port with no listener, so connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Retrofit needs a base URL ending in a slash. Callbacks are posted to the main looper, so
        // failures arrive when the test idles it, as real answers do.
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:" + port + "/index.php/")
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create()).build().create(WebRequest.APIInterface.class);
    }

    @Test
    public void alertWithoutAPositionYetIsSentAndOneThatFailsIsQueued() throws Exception {
        // Even without a stored position the EMG goes out, with empty lat and long.
        preferences.edit().remove("currentLATTITUDE").remove("currentLONGITUDE").commit();
        Robolectric.buildActivity(RedAlertActivate.class).setup();
        String blank = "\"lat\":\"\",\"long\":\"\",\"messageType\":\"EMG\"";
        assertTrue(received("signals/", blank).contains(blank));

        // Only latitude is restored; longitude stays removed.
        preferences.edit().putString("redalert", "2").putString("currentLATTITUDE", "51.5").commit();
        OrbisActivity.startupDone = true;
        // apiInterface is a static client seen by every test, so the real one is saved and put
        // back in finally, even if the wait fails.
        WebRequest.APIInterface api = WebRequest.apiInterface;
        WebRequest.apiInterface = unreachable();
        try {
            Robolectric.buildActivity(RedAlertActivate.class).setup();
            // The failed send is queued after its callback runs, so the database is polled rather
            // than checked once.
            Screens.waitFor(() -> !new DatabaseHelper(app).getAllSignals().isEmpty());
        } finally {
            WebRequest.apiInterface = api;
        }
        AllSignalModel queued = new DatabaseHelper(app).getAllSignals().get(0);
        assertEquals("EMG", queued.getMessageType());
        assertEquals("51.5", queued.getCurrentLat());
    }

    @Test
    public void queuedAlertIsSentWhenTheNetworkIsBackUnlessTheQueueIsStopped() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later; null makes the app see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(RedAlertActivate.class).setup();
        // The queued row's post time identifies this signal on the server once the row is flushed.
        String sent = "\"posdatatime\":\"" + new DatabaseHelper(app).getAllSignals().get(0).getPostDateTime() + "\"";
        // A connectivity broadcast while still offline; the dashboard then reports the one queued
        // row.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        TextView status = Robolectric.buildActivity(DashboardScreen.class).setup().get().findViewById(R.id.tv_status);
        ShadowLooper.idleMainLooper();
        assertEquals("Offline, 1 signal(s) queued", status.getText().toString());

        // Back online, the broadcast flushes the queue: the row reaches the server, leaves the
        // database, and the status reads Online.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(received("signals/", sent).contains(sent));
        Screens.waitFor(() -> new DatabaseHelper(app).getAllSignals().isEmpty() && status.getText().toString().equals("Online"));

        // A second alert is queued offline. The network returns, but the log screen's txtCancel is
        // tapped before the broadcast, stopping the queue.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OrbisActivity.startupDone = true;
        Robolectric.buildActivity(RedAlertActivate.class).setup();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        View stopStart = Robolectric.buildActivity(LogDetailActivity.class).setup().get().findViewById(R.id.txtCancel);
        stopStart.performClick();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A real second plus an idle gives a flush time to happen; the row must still be there.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(1, new DatabaseHelper(app).getAllSignals().size());
        // A second tap restarts the queue, and the row is sent.
        stopStart.performClick();
        Screens.waitFor(() -> new DatabaseHelper(app).getAllSignals().isEmpty());
    }

    @Test
    public void threePowerPressesOpenTheAlertUnlessSosIsOff() {
        Robolectric.buildService(SOSService.class).create();
        preferences.edit().putString("SOSDetected", "0").commit();
        // Broadcasts alternate screen off, on, off, as three power presses produce; with
        // SOSDetected "0" no screen opens.
        for (int i = 0; i < 3; i++) {
            app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
        }
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        preferences.edit().putString("SOSDetected", "1").putString("redalert", "1").commit();
        // Here the looper is idled after each broadcast; with SOSDetected "1" the alert opens and
        // redalert becomes "2".
        for (int i = 0; i < 3; i++) {
            app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(RedAlertActivate.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", preferences.getString("redalert", ""));
    }
}
