/*
 * Each test signs in through preference values, opens the message screen from home with phone
 * state and fine location granted and GPS on, and checks the result at the local server. Status
 * signals are read as raw JSON through call and statusSignals. Notification titles are read
 * through WebRequest.apiInterface. The failure paths either point apiInterface at a closed port or
 * drop the active network so the message lands in the local queue. The swapped interface is
 * restored in finally.
 */
package com.torlenix.activity;

import static com.torlenix.activity.Screens.openFromHome;
import static com.torlenix.activity.Screens.swipe;
import static com.torlenix.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.model.AllSignalModel;
import com.torlenix.model.NotificationTitleData;
import com.torlenix.net.LocalServer;
import com.torlenix.net.WebRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Status messages and the server's notifications, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * This is the base URL from setUp. Paths are appended to it without a leading slash.
     */
    private String server;

    @Before
    public void setUp() throws IOException {
        server = LocalServer.url();
        WebRequest.getSingleton(RuntimeEnvironment.getApplication());
    }

    /**
     * signIn stores the number, an IMEI and a position of 51.5007, -0.1246.
     */
    private static void signIn(String number) {
        RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("number", number).putString("IMEI_NUMBER", "358240051111110")
                .putString("currentLATTITUDE", "51.5007").putString("currentLONGITUDE", "-0.1246").commit();
    }

    /** The message screen opened from home with the phone-state and location permissions and GPS on. */
    private static MessageScreen openMessages() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return openFromHome(R.id.tab_message, MessageScreen.class);
    }

    private static void send(MessageScreen screen, String message) {
        ((EditText) screen.findViewById(R.id.et_message)).setText(message);
        screen.findViewById(R.id.iv_send_message).performClick();
    }

    /** POST (form) or GET on the replacement server; the JSON answer. */
    private JsonElement call(String method, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
        // The method is set before getOutputStream or getInputStream, since either of those
        // connects.
        c.setRequestMethod(method);
        if (form != null) {
            // setDoOutput must be true before getOutputStream, or HttpURLConnection refuses to
            // open it.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException for an HTTP error status, so a failed call surfaces as
        // that exception.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        }
    }

    /** The statuses of the STA signals the server holds for number. */
    private List<String> statusSignals(String number) {
        List<String> statuses = new ArrayList<>();
        try {
            // Keeps the status of each entry in the response's data array whose messageType is
            // STA, in server order.
            for (JsonElement s : call("GET", "signals/?number=" + number, null).getAsJsonObject().getAsJsonArray("data")) {
                if (s.getAsJsonObject().get("messageType").getAsString().equals("STA")) {
                    statuses.add(s.getAsJsonObject().get("status").getAsString());
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return statuses;
    }

    private static List<String> titlesAtServer(String number) {
        List<String> titles = new ArrayList<>();
        try {
            for (NotificationTitleData n : WebRequest.apiInterface.getAllNotification(number).execute().body().getData()) {
                titles.add(n.getMessageTitle());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return titles;
    }

    @Test
    public void sentMessageReachesTheServerWithTheChosenStatus() throws Exception {
        signIn("07700900101");
        MessageScreen screen = openMessages();
        Spinner status = screen.findViewById(R.id.sp_status);
        // Arrived is the spinner's default selection.
        assertEquals("Arrived", status.getSelectedItem());
        // The position of Delayed is looked up in the spinner's own adapter rather than given as a
        // number.
        status.setSelection(((ArrayAdapter<CharSequence>) status.getAdapter()).getPosition("Delayed"));
        send(screen, "Running late, sorry");

        waitFor(() -> !statusSignals("07700900101").isEmpty());
        // The server holds the status and the message joined by a colon, and the comma typed in
        // the message is not in it.
        assertEquals(Arrays.asList("Delayed:Running late sorry"), statusSignals("07700900101"));
    }

    @Test
    public void withNoPositionStoredYetATapOutsideTheInputAndASendWork() throws Exception {
        // Only STATUS and number are written here, so no position is stored, unlike in signIn.
        RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("number", "07700900103").commit();
        MessageScreen screen = openMessages();
        screen.getWindow().getDecorView().clearFocus();
        assertEquals(null, screen.getCurrentFocus());
        View root = screen.findViewById(R.id.rl);
        long now = SystemClock.uptimeMillis();
        // The touch lands 5 px in from the bottom-left corner of the root layout, with focus
        // cleared first. The test passes if this touch and the following send both go through and
        // the server records "Arrived:On site".
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, root.getHeight() - 5, 0));

        send(screen, "On site");
        waitFor(() -> statusSignals("07700900103").contains("Arrived:On site"));
    }

    @Test
    public void aFailedOrWithheldSendIsNotReportedSentAndKeepsTheMessage() throws Exception {
        signIn("07700900101");
        MessageScreen screen = openMessages();
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        WebRequest.APIInterface server = WebRequest.apiInterface;
        // apiInterface points at the closed port for this send only.
        WebRequest.apiInterface = SignInTest.serverAt("http://127.0.0.1:" + closed + "/");
        try {
            send(screen, "Running late");
            waitFor(() -> "Message Sending Failed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            WebRequest.apiInterface = server;
        }
        // After the failed send, the typed text is still in the field.
        assertEquals("Running late", ((EditText) screen.findViewById(R.id.et_message)).getText().toString());

        // With FCMSignalStatus "0", a send from a newly opened message screen must leave no
        // notification posted.
        RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("FCMSignalStatus", "0").commit();
        send(openMessages(), "Running late");
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void messageSentOfflineIsQueuedWithTheStoredPosition() throws Exception {
        signIn("07700900101");
        MessageScreen screen = openMessages();
        // With no active network, the send is stored in the local queue instead of going to the
        // server.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(screen, "No signal here");

        // The queued row keeps the status prefix and the signed-in position exactly as stored in
        // preferences.
        AllSignalModel queued = new DatabaseHelper(screen).getAllSignals().get(0);
        assertEquals("Arrived:No signal here", queued.getStatusType());
        assertEquals("51.5007", queued.getCurrentLat());
        assertEquals("-0.1246", queued.getCurrentLng());
    }

    @Test
    public void composedNotificationsAreListedOpenedSwipedAwayAndCleared() throws Exception {
        signIn("07700900102");
        String[][] composed = {{"Drill", "Fire drill at ten"}, {"Rota", "New rota is out"}, {"Parking", "Car park closed"}};
        for (String[] n : composed) {
            // Spaces in the messages become + in the form body, while the single-word titles need
            // no encoding.
            call("POST", "operator/compose", "number=07700900102&title=" + n[0] + "&message=" + n[1].replace(' ', '+'));
        }
        NotificationActivity screen = openFromHome(R.id.tab_notification, NotificationActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_notification);
        // The test waits for three adapter items and three laid-out rows, so findViewByPosition(0)
        // returns a view.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Drill", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // ivRead is visible on the first row before that row has been opened.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivRead).getVisibility());

        first.performClick();
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView body = detail.findViewById(R.id.txt_msg_detail);
        // The detail body is waited for rather than read at once, then the title is checked.
        waitFor(() -> body.getText().toString().equals("Fire drill at ten"));
        assertEquals("Drill", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());

        // Swiping row 1 removes Rota: first at the server, leaving Drill and Parking in that
        // order, then from the list.
        swipe(list, 1);
        waitFor(() -> titlesAtServer("07700900102").equals(Arrays.asList("Drill", "Parking")));
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // ivClearAll empties this number's notifications at the server, after which the screen
        // shows txtNoData.
        screen.findViewById(R.id.ivClearAll).performClick();
        waitFor(() -> titlesAtServer("07700900102").isEmpty());
        waitFor(() -> screen.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
    }
}
