/*
 * Sign-in tests that start from the splash screen, together with the static helpers that StartApp
 * and the other test classes reuse. device sets up the phone: its location fix and, when asked,
 * its permissions. next, enterNumber, receiveSms, dialogShows and dialogMessage drive LoginScreen
 * and read its dialogs. waitFor keeps idling the main looper because server replies arrive from
 * other threads. A test types a number, waits for the OTP dialog, then either delivers the OTP as
 * an SMS or types a code, and finally checks the stored preferences, the next activity and the
 * scheduled alarms. serverAt points the static WebRequest.apiInterface at another HTTP server for
 * the length of a test.
 */
package com.torlenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.torlenix.R;
import com.torlenix.SplashScren;
import com.sun.net.httpserver.HttpServer;
import com.torlenix.net.LocalServer;
import com.torlenix.net.UpdateCordinatesFusedApiService;
import com.torlenix.net.UpdateLocationIntentService;
import com.torlenix.net.WebRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Sign-in from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The number these sign-in tests use for a successful login, whose server reply gives the
     * name, L_INDEX and REF_ID values asserted below.
     */
    static final String NUMBER = "07700900101";

    /** A phone with GPS on and a fix, its server on loopback and, if asked, the permissions granted. */
    static void device(boolean granted) throws IOException {
        LocalServer.url();
        Application app = RuntimeEnvironment.getApplication();
        // StartApp passes false so that the app shows its own permission dialog; these tests pass
        // true to skip that dialog.
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
        }
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5033);
        fix.setLongitude(-0.1195);
        // The fix is stamped with the current time, so code that rejects stale fixes accepts it.
        fix.setTime(System.currentTimeMillis());
        // The fix is latitude 51.5033, which the successful sign-in later stores as
        // currentLATTITUDE.
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** Runs the main looper until the condition holds; Retrofit's answers and Timer tasks come from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds of wall time and throws AssertionError("timed out").
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before every check, so callbacks posted by other threads since the last round
            // run before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeps 20 ms between rounds so that server threads and timers can make progress.
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the given one asked for. */
    static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Resolves the class from the intent's component, and asSubclass throws if the named class
        // is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the number and taps Login. */
    static void enterNumber(LoginScreen login, String number) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(number);
        // An empty number is rejected at once with a toast, while any other number goes to the
        // server first.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** What the SMS Retriever hands the app when the server's OTP SMS arrives. */
    static void receiveSms(Activity on, String text) {
        // Builds the broadcast that the SMS Retriever API delivers, with a SUCCESS status and the
        // message text, and sends it through the activity so that its registered receiver gets it.
        on.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text));
    }

    /**
     * Tells the dialogs apart by a view id they contain, so the check holds only when the latest
     * dialog is both showing and the one wanted.
     */
    static boolean dialogShows(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of a platform AlertDialog, and the method
        // returns "" when there is no dialog, it is hidden, or it has no such view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The app's server calls made to url instead, answered on the main thread. */
    static WebRequest.APIInterface serverAt(String url) {
        // The callbackExecutor posts each Retrofit callback to the main looper, so the callbacks
        // run during waitFor's idle() and not on a network thread.
        return new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(WebRequest.APIInterface.class);
    }

    private LoginScreen login;
    private SharedPreferences preferences;

    @Before
    public void start() throws Exception {
        // Permissions granted here mean LoginScreen opens without the permission dialog.
        device(true);
        // The splash screen opens LoginScreen, and next builds that screen; the cast fails if the
        // splash screen started something else.
        login = (LoginScreen) next(Robolectric.buildActivity(SplashScren.class).setup().get());
        // The preference object LoginScreen writes to, so the assertions read what the screen
        // stored.
        preferences = login.preferences;
    }

    @Test
    public void otpFromTheSmsSignsInAndOpensHome() throws Exception {
        enterNumber(login, NUMBER);
        waitFor(() -> dialogShows(R.id.et_otp));

        // login.otp is the code the screen holds; the text adds a trailing line after it, like a
        // real OTP SMS.
        receiveSms(login, "<#> Your Login OTP is: " + login.otp + "\nAbCdEfGhIjK");
        // Waits until the screen has asked for the next activity, which happens only once sign-in
        // completes.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals("1", preferences.getString("STATUS", ""));
        assertEquals("Alex Example", preferences.getString("Name", ""));
        assertEquals("9101", preferences.getString("L_INDEX", ""));
        assertEquals("5101", preferences.getString("REF_ID", ""));
        // 51.5033 is the latitude of the fix set by device(true).
        assertEquals("51.5033", preferences.getString("currentLATTITUDE", ""));
        assertTrue(next(login) instanceof TabHostActivity);
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyOrUnknownNumberAndWrongOtpAreRefused() throws Exception {
        // No waitFor is needed, because the empty-number toast is shown synchronously.
        enterNumber(login, "");
        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());

        // An unknown number gives a message dialog from the server's reply.
        enterNumber(login, "07700900999");
        waitFor(() -> dialogMessage().startsWith("You have entered an unrecognised number"));

        enterNumber(login, NUMBER);
        waitFor(() -> dialogShows(R.id.et_otp));
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        // Picks a code that differs from login.otp in its last digit: if the OTP is "123450", the
        // code used is "111111"; if it is "123456", it is "000000".
        String wrong = login.otp.endsWith("0") ? "111111" : "000000";
        ((EditText) otpDialog.findViewById(R.id.et_otp)).setText(wrong);
        otpDialog.findViewById(R.id.btn_login_otp).performClick();
        waitFor(() -> dialogMessage().equals("Please enter correct OTP"));

        // The refused OTP leaves the marker unset and starts no activity.
        assertFalse("1".equals(preferences.getString("STATUS", "")));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void resendReplacesTheOtpDialogAndARefusedOtpIsReportedTillTheSmsSignsIn() throws Exception {
        // A second number, whose successful sign-in later stores REF_ID "5102".
        enterNumber(login, "07700900102");
        waitFor(() -> dialogShows(R.id.et_otp));
        Dialog first = ShadowDialog.getLatestDialog();
        // Moves the main looper clock 30 seconds on before tapping resend, so tasks delayed by up
        // to that long have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        first.findViewById(R.id.resend_otp).performClick();
        // Resend has to show a new OTP dialog instance and dismiss the first one.
        waitFor(() -> ShadowDialog.getLatestDialog() != first && dialogShows(R.id.et_otp));
        assertFalse(first.isShowing());

        // Port 0 lets the system pick a free port, which is read back from getAddress().
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // Every request gets status "0" and the message "Invalid OTP", whatever its path.
            byte[] body = "{\"status\":\"0\",\"message\":\"Invalid OTP\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // The static interface is shared across tests and classes, so it is saved here and
        // restored in finally, even when the wait times out.
        WebRequest.APIInterface server = WebRequest.apiInterface;
        WebRequest.apiInterface = serverAt("http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        try {
            Dialog otpDialog = ShadowDialog.getLatestDialog();
            ((EditText) otpDialog.findViewById(R.id.et_otp)).setText("123");
            otpDialog.findViewById(R.id.btn_login_otp).performClick();
            waitFor(() -> dialogMessage().equals("Please enter correct OTP"));
        } finally {
            WebRequest.apiInterface = server;
            refusing.stop(0);
        }

        // With the original server back in place, the genuine OTP signs in.
        receiveSms(login, "<#> Your Login OTP is: " + login.otp + "\nAbCdEfGhIjK");
        // REF_ID "5102" appears only when this number's sign-in completes, so it marks the point
        // where the alarms are armed.
        waitFor(() -> "5102".equals(preferences.getString("REF_ID", "")));
        // gps criterion 3: the position update is due the user's 15 minutes on, the coordinates' refresh 45 s on
        Map<String, Long> due = new HashMap<>();
        // Maps each alarm's target service class to its trigger time, and a later alarm for the
        // same class replaces the earlier one.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) login.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms()) {
            due.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(), alarm.triggerAtTime);
        }
        // 15 × 60 000 − 45 000 = 855 000 ms between the two trigger times, allowing 1000 ms either
        // way.
        assertEquals(15 * 60 * 1000 - 45 * 1000, due.get(UpdateLocationIntentService.class.getName())
                - due.get(UpdateCordinatesFusedApiService.class.getName()), 1000);
    }
}
