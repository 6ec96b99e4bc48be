/*
 * Drives the dashboard against the local server and checks two things: the "Last update N seconds
 * ago" label, and whether a location update reaches the server, depending on how old the stored
 * locationupdate time is. Each test first writes STATUS, number and REF_ID into the shared
 * preferences. It then opens the dashboard by following the activity that TabHostActivity starts,
 * using Screens.next. Asynchronous results are polled with Screens.waitFor. Updates for a number
 * are counted by reading the server's location_update page through count.
 */
package com.torlenix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.torlenix.net.LocalServer;
import com.torlenix.net.UpdateLocationIntentService;
import com.torlenix.net.Update_locationCall;

import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardScreenTest {

    @Test
    public void showsTheTimeSinceTheLastPositionUpdate() throws Exception {
        LocalServer.url();
        RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("number", "07700900102").putString("REF_ID", "5102")
                .putString("activity_based_locations", "1").commit();
        Screens.next(Robolectric.setupActivity(TabHostActivity.class), DashboardScreen.class);
        // The intent service is built and its intent handled directly on the test thread, not
        // started through the system, so one run of UpdateLocationIntentService finishes before
        // the label is awaited.
        Robolectric.buildIntentService(UpdateLocationIntentService.class, new Intent()).create().handleIntent();
        // The "s" in "seconds" is optional in the pattern, so both "1 second ago" and "12 seconds
        // ago" match.
        Screens.waitFor(() -> DashboardScreen.tv_seconds.getText().toString().matches("Last update \\d+ seconds? ago"));
    }

    @Test
    public void anUpdateSixMinutesOldIsFollowedByAFreshOne() throws Exception {
        URL updates = new URL(LocalServer.url() + "user/location_update/?number=07700900101");
        // The baseline is taken before the screen opens, so the final check only needs the count
        // to rise above it.
        int before = count(updates);
        // no update has been sent yet in this process
        Field preferences = Update_locationCall.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        // Passing null as the target of Field.set only works because the preferences field is
        // static.
        preferences.set(null, null);
        RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("number", "07700900101").putString("REF_ID", "5101").putString("activity_based_locations", "1")
                .putString("locationupdate", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa").format(new Date(System.currentTimeMillis() - 370000L))).commit();
        Screens.next(Robolectric.setupActivity(TabHostActivity.class), DashboardScreen.class);
        Screens.waitFor(() -> DashboardScreen.tv_seconds.getText().toString().matches("Last update \\d+ seconds? ago"));
        Screens.waitFor(() -> count(updates) > before);
    }

    @Test
    public void anUpdateFiveMinutesOldStartsThePollWhichSendsOnce() throws Exception {
        URL updates = new URL(LocalServer.url() + "user/location_update/?number=07700900103");
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        settings.edit().putString("STATUS", "1").putString("number", "07700900103").putString("REF_ID", "5103").remove("locationupdate").commit();
        // A first update is sent at 0.0, 0.0, and the test waits until locationupdate is stored.
        // That send therefore lands before the baseline count below.
        Update_locationCall.sendUpdateSignal(RuntimeEnvironment.getApplication(), 0.0, 0.0);
        Screens.waitFor(() -> settings.contains("locationupdate"));
        int before = count(updates);
        settings.edit().putString("activity_based_locations", "1")
                .putString("locationupdate", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa").format(new Date(System.currentTimeMillis() - 305000L))).commit();
        Screens.next(Robolectric.setupActivity(TabHostActivity.class), DashboardScreen.class);
        // the poll's update leaves 20 s after it starts; one tick a second meanwhile
        for (int i = 0; i < 25; i++) {
            // The 25 passes advance the paused main looper by 25 s of virtual time, 5 s past the
            // send. The 50 ms real sleep gives work on other threads a chance to finish between
            // ticks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        Screens.waitFor(() -> DashboardScreen.tv_seconds.getText().toString().matches("Last update \\d+ seconds? ago"));
        // The expected count is exactly before + 1, so a second send during the poll would fail
        // the test.
        assertEquals(before + 1, count(updates));
    }

    /** How many location updates the server holds for the number. */
    private static int count(URL updates) {
        // With "\A" as the delimiter, next() returns the whole response body as one token.
        try (Scanner body = new Scanner(updates.openStream()).useDelimiter("\\A")) {
            // Splitting with limit -1 keeps trailing empty pieces, so n occurrences of the quoted
            // key always give n + 1 pieces. For example, a body with two entries splits into 3
            // pieces and returns 2.
            return body.next().split("\"messageType\"", -1).length - 1;
        } catch (Exception e) {
            // Failures are wrapped in AssertionError so count throws no checked exception and can
            // be called inside the waitFor lambdas.
            throw new AssertionError(e);
        }
    }
}
