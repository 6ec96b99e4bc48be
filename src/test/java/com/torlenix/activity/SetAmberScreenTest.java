/*
 * Drives the amber timer screen, opened from home's amber tab, and checks what it produces: the
 * signals the server stores, the notifications it posts, the texts it falls back to and the red
 * alert it opens when the timer runs out. setUp reuses the red-alert test's signed-in state and
 * sets a 2-minute minimum timer with a pre-alert of 1 min 50 s. Time passes by idling the main
 * looper in whole seconds. The count of each signal type is polled back from the server.
 */
package com.torlenix.activity;

import static com.torlenix.activity.RedAlertActivateTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.torlenix.R;
import com.torlenix.Util.CounterClass;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.model.AllSignalModel;
import com.torlenix.net.Test;
import com.torlenix.net.WebRequest;
import com.weigan.loopview.LoopView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

/** The amber timer: AMST on start, AMSP on stop (button or notification), AMEXP and the red alert at its end, texted offline. */
@RunWith(RobolectricTestRunner.class)
public class SetAmberScreenTest {

    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = RedAlertActivateTest.signedIn(app);
        // Minimum 0 h 2 min and maximum 12 h 0 min; the 2-minute minimum is the interval the
        // started timer reports.
        preferences.edit().putString("minambertimerhours", "0").putString("minambertimerminutes", "2")
                .putString("maxambertimerhours", "12").putString("maxambertimerminutes", "0")
                .putString("AmberTimerPreAlertMinutes", "1").putString("AmberTimerPreAlertSecond", "50").commit();
        CounterClass.setFormatedTime();
        Test.clearInstance();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The AMSP signals the server holds for the number, once there are at least atLeast. */
    private static int amsp(int atLeast) throws Exception {
        return signals("AMSP", atLeast);
    }

    /**
     * Counts occurrences of the type's messageType field in the server's list. split with limit -1
     * keeps trailing empty pieces, so pieces minus one is the count: two matches give three
     * pieces, so 2.
     */
    private static int signals(String type, int atLeast) throws Exception {
        int count;
        int i = 0;
        do {
            count = received("signals/", "").split("\"messageType\":\"" + type + "\"", -1).length - 1;
        } while (count < atLeast && i++ < 50);
        return count;
    }

    private SetAmberScreen startTimer() {
        SetAmberScreen amber = Screens.openFromHome(R.id.tab_amber, SetAmberScreen.class);
        amber.findViewById(R.id.rl_start).performClick();
        // One second on the looper lets the start run, so the counter shows 00:01:5x.
        idle(1);
        return amber;
    }

    /**
     * JUnit's annotation is written in full because Test here names com.torlenix.net.Test,
     * imported for setUp.
     */
    @org.junit.Test
    public void timerStartsAndStopsByButtonOrNotification() throws Exception {
        SetAmberScreen amber = startTimer();
        assertTrue(received("signals/", "\"messageType\":\"AMST\"").contains("\"interval\":\"2\""));
        TextView count = amber.findViewById(R.id.tv_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertTrue(count.getText().toString(), count.getText().toString().startsWith("00:01:5"));

        // A baseline, since the server may already hold AMSP signals; amsp(0) reads only once.
        int stopped = amsp(0);
        amber.findViewById(R.id.rl_stop).performClick();
        assertNull(CounterClass.getFormatedTime());
        assertEquals(stopped + 1, amsp(stopped + 1));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Amber timer cancelled", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        startTimer();
        // The 1 s in startTimer plus these 10 s leave 1:49 of the 2 minutes, under the 1 min 50 s
        // pre-alert, and notification 1 now carries a Stop action.
        idle(10);
        Notification preAlert = shadowOf(notifications).getNotification(1);
        assertEquals("Amber Alert", preAlert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stop", preAlert.actions[0].title);
        // Sending the action's PendingIntent does what tapping Stop does.
        preAlert.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(CounterClass.getFormatedTime());
        assertEquals(stopped + 2, amsp(stopped + 2));
    }

    @org.junit.Test
    public void timerRunToItsEndSendsAmexpAndOpensTheRedAlert() throws Exception {
        int expired = signals("AMEXP", 0);
        SetAmberScreen amber = startTimer();
        // 120 s after the first second passes the 2-minute end.
        idle(120);
        assertEquals(expired + 1, signals("AMEXP", expired + 1));
        idle(1);
        Intent next;
        // Skips started intents with no component until one names a screen; if the list runs out,
        // next is null and the check below throws.
        while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        assertEquals(RedAlertActivate.class.getName(), next.getComponent().getClassName());
        assertTrue(amber.isFinishing());
        assertEquals("2", preferences.getString("redalert", ""));
    }

    @org.junit.Test
    public void offlineExpiryIsTextedWithItsOwnText() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        preferences.edit().putString("sms", "1").commit();
        startTimer();
        idle(120);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertTrue(sms.getText(), sms.getText().contains("," + RedAlertActivateTest.NUMBER + ",AMEXP,"));
        RedAlertActivateTest.assertHashed(sms.getText());
    }

    @org.junit.Test
    public void expiryTheServerDoesNotStoreIsTextedAndOpensTheRedAlert() throws Exception {
        // A number other than NUMBER. The test's name says the server does not store this expiry,
        // and the text goes to the new redalertsmsnumber.
        preferences.edit().putString("number", "07700900999").putString("redalertsmsnumber", "07700900124").commit();
        SetAmberScreen amber = startTimer();
        idle(120);
        Screens.waitFor(() -> amber.isFinishing());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("07700900124", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().contains(",07700900999,AMEXP,"));
        assertEquals("2", preferences.getString("redalert", ""));
    }

    @org.junit.Test
    public void reopenedScreenShowsTheSavedTimeAndStartsWithoutAPositionYet() throws Exception {
        // Without stored minimum prefs, the wheel shows select_min_preferences (7) and AMST
        // reports interval 7. Removing latitude checks that the start still goes out without a
        // position.
        preferences.edit().remove("minambertimerhours").remove("minambertimerminutes").remove("currentLATTITUDE")
                .putInt("select_min_preferences", 7).commit();
        SetAmberScreen amber = startTimer();
        assertEquals(7, ((LoopView) amber.findViewById(R.id.loopView_mint)).getSelectedItem());
        assertTrue(received("signals/", "\"interval\":\"7\"").contains("\"messageType\":\"AMST\""));
    }

    @org.junit.Test
    public void startQueuedOfflineAndStopThatCannotReachTheServerKeepTheirPosition() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the start is queued.
        SetAmberScreen amber = startTimer();
        Thread.sleep(1000); // queued rows are keyed by the second of the clock
        // Online again, but with a client that cannot connect, so the stop fails and is queued
        // too, making two rows; the real client is restored in finally.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        WebRequest.APIInterface api = WebRequest.apiInterface;
        WebRequest.apiInterface = RedAlertActivateTest.unreachable();
        try {
            amber.findViewById(R.id.rl_stop).performClick();
            Screens.waitFor(() -> new DatabaseHelper(app).getAllSignals().size() == 2);
        } finally {
            WebRequest.apiInterface = api;
        }
        for (AllSignalModel queued : new DatabaseHelper(app).getAllSignals()) {
            // The messageType message tells which row failed; both rows must keep 51.5 and -0.12.
            assertEquals(queued.getMessageType(), "51.5", queued.getCurrentLat());
            assertEquals("-0.12", queued.getCurrentLng());
        }
    }
}
