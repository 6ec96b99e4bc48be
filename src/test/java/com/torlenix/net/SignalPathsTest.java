/*
 * Runs the app's signal senders against the local replacement server and Robolectric's shadows.
 * With a network a signal reaches the server; with none it is stored in the database, or sent as a
 * text. setUp stores the sender's number and position before each test, received polls the server
 * for what it got, and receivers counts registered broadcast receivers.
 */
package com.torlenix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;

import com.torlenix.Util.DatabaseHelper;
import com.torlenix.activity.DashboardScreen;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.activity.TabHostActivity;
import com.torlenix.model.AllSignalModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

/** A signal goes to the server online; offline it is queued, or texted where the "sms" setting is "1". */
@RunWith(RobolectricTestRunner.class)
public class SignalPathsTest {

    private Application app;
    private SharedPreferences preferences;

    /** What the replacement server received on a path for a number, waiting for it to arrive. */
    static String received(String path, String number, String expected) throws Exception {
        // Starting empty makes the loop run at least once; after 50 rounds of 100 ms (about 5 s)
        // the last body is returned whether or not expected appeared, and the caller's assertion
        // then fails.
        String body = "";
        for (int i = 0; i < 50 && !body.contains(expected); i++) {
            ShadowLooper.idleMainLooper();
            try (InputStream in = new URL(LocalServer.url() + path + "?number=" + number).openStream()) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // response as one token.
                body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            Thread.sleep(100);
        }
        return body;
    }

    @Before
    public void setUp() throws IOException {
        // Starting the server first sets orbis.server.url before any sender builds WebRequest's
        // client.
        LocalServer.url();
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are in place before the first send;
        // Robolectric gives each test fresh preferences, so they are stored again every time.
        preferences.edit().putString("STATUS", "1").putString("number", "07700900102").putString("REF_ID", "5102")
                .putString("currentLATTITUDE", "51.5").putString("currentLONGITUDE", "-0.12").commit();
    }

    @Test
    public void powerSignalIsSentQueuedOrTexted() throws Exception {
        PwonSignal.sendPWONSignal(app, "PWON");
        assertTrue(received("signals/", "07700900102", "PWON").contains("\"lat\":\"51.5\""));

        // With no active network the app sees itself offline, and it stays so for the rest of this
        // test, including the texted send below.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PwonSignal.sendPWONSignal(app, "PWOFF");
        assertEquals("PWOFF", new DatabaseHelper(app).getAllSignals().get(0).getMessageType());

        preferences.edit().putString("sms", "1").putString("redalertsmsnumber", "07700900123").commit();
        Robolectric.buildActivity(TabHostActivity.class).setup();
        PwonSignal.sendPWONSignal(app, "PWOFF");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("07700900123", sms.getDestinationAddress());
        // Only the stored number, the type and the stored position are fixed; the 12-digit and
        // 32-hex fields are matched by pattern, so any value there passes.
        assertTrue(sms.getText(), sms.getText().matches("PRT,\\d{12},[^,]*,07700900102,PWOFF,51\\.5,-0\\.12,\\d{12},GPS,,,v1\\.2\\.0,[0-9a-f]{32}"));
    }

    @Test
    public void activitySignalIsTextedOfflineWithThePosition() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // No "sms" setting is stored in this test, yet the offline signal is still expected as a
        // text.
        ActivityRecogPudSignals.sendActivityRecogSignal(app, "PUD", "", 0);
        String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(text, text.contains(",07700900102,PUD,51.5,-0.12,"));
    }

    /** How many receivers are registered for an action. */
    private int receivers(String action) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            count += wrapper.intentFilter.hasAction(action) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void textThatFailsIsQueuedOnceWithItsTypeAndPosition() throws Exception {
        // These are static fields, which Robolectric does not reset between tests, so they are set
        // here to the position the queued row must carry.
        Update_locationCall.currentLat = "51.5";
        Update_locationCall.currentLong = "-0.12";
        DashboardScreen.gpsPosition = "";
        LocationReceiver first = new LocationReceiver();
        LocationReceiver second = new LocationReceiver();
        first.onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        second.onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        first.sendSMS("07700900123", "PUD", app, "PRT,first");
        second.sendSMS("07700900123", "FDA", app, "PRT,second");
        // Two receivers have sent, but only one registration per result action may remain, or one
        // failure would be handled and queued twice.
        assertEquals(1, receivers("SMS_SENT"));
        assertEquals(1, receivers("SMS_DELIVERED"));

        // Fires the sent PendingIntent of the last text, the second one, with a failure code, as
        // the radio would report it.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
                .send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        // Delivers that broadcast on the main looper so the failure handler runs before the
        // database is read.
        ShadowLooper.idleMainLooper();
        AllSignalModel queued = new DatabaseHelper(app).getAllSignals().get(0);
        assertEquals("FDA", queued.getMessageType());
        assertEquals("51.5", queued.getCurrentLat());
        assertEquals("-0.12", queued.getCurrentLng());
    }
}
