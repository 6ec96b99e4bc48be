/*
 * Tests of SimpleAppWidget's click broadcasts and of the timer the widget displays. Each test
 * signs in through RedAlertActivateTest.signedIn, creates one widget with Robolectric's
 * AppWidgetManager shadow, and sends the widget's click actions as broadcasts. Widget redraws
 * arrive as started UpdateWidgetService intents, which the tests run themselves; drawn then
 * returns the widget's current view so that text() can read its labels. The timer test starts and
 * stops the amber timer from SetAmberScreen and checks that the widget follows.
 */
package com.torlenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torlenix.R;
import com.torlenix.Util.CounterClass;
import com.torlenix.Util.UpdateWidgetService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The widget's clicks: Amber Start opens the timer screen, the red-alert icon the red alert; it shows the running timer. */
@RunWith(RobolectricTestRunner.class)
public class SimpleAppWidgetTest {

    @Test
    public void startClickOpensTheTimerAndRedAlertClickTheAlert() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RedAlertActivateTest.signedIn(app);
        // Creates a single widget on the widget layout; the returned id array is passed as the
        // click extra.
        int[] ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(SimpleAppWidget.class, R.layout.widget, 1);

        // The action string doubles as the extra key that carries the widget ids.
        app.sendBroadcast(new Intent(app, SimpleAppWidget.class).setAction("myOnClickTag").putExtra("myOnClickTag", ids));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SetAmberScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent(app, SimpleAppWidget.class).setAction("myOnClickTagRedAlert").putExtra("myOnClickTagRedAlert", ids));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // Runs every service started so far; each one has to be UpdateWidgetService, so any other
        // started service fails the test.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(UpdateWidgetService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(UpdateWidgetService.class, service).create().startCommand(0, 1);
        }
        // The red alert screen appears only after 3 seconds of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RedAlertActivate.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The red alert path stores redalert "2" in the app's preferences.
        assertEquals("2", app.getSharedPreferences(GlobalConstants.PREF_NAME, 0).getString("redalert", ""));
    }

    /** Runs the widget redraws asked for so far and gives the widget's view. */
    private static View drawn(Application app, int id) {
        // Robolectric does not run started services on its own, so each UpdateWidgetService intent
        // is built and started here and other services are ignored.
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (UpdateWidgetService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(UpdateWidgetService.class, service).create().startCommand(0, 1);
            }
        }
        // The view the shadow holds for the id after the redraws, which reflects the latest
        // RemoteViews applied to it.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsTheTimerRunningToTheSecondAndAmberStartOnceStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The minimum amber time is 0 h 2 min, so a timer that has just started counts down from
        // 00:02:00; the maximum is 12 h 0 min.
        RedAlertActivateTest.signedIn(app).edit().putString("minambertimerhours", "0").putString("minambertimerminutes", "2")
                .putString("maxambertimerhours", "12").putString("maxambertimerminutes", "0").commit();
        CounterClass.setFormatedTime();
        com.torlenix.net.Test.clearInstance();
        int[] ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(SimpleAppWidget.class, R.layout.widget, 1);

        app.sendBroadcast(new Intent(app, SimpleAppWidget.class).setAction("myOnClickTag").putExtra("myOnClickTag", ids));
        shadowOf(Looper.getMainLooper()).idle();
        // The Amber Start click has already asked for SetAmberScreen, which is built from that
        // intent.
        SetAmberScreen amber = Robolectric.buildActivity(SetAmberScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
        amber.findViewById(R.id.rl_start).performClick();
        // One second after the start, the widget already shows "Amber Running" and a running time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View widget = drawn(app, ids[0]);
        assertEquals("Amber Running", text(widget, R.id.txtAmberStart));
        String first = text(widget, R.id.txtTimer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String later = text(drawn(app, ids[0]), R.id.txtTimer);
        // Both readings, about 1 s and 3 s after a 2-minute start, fall between 00:01:50 and
        // 00:01:59, for example 00:01:59 and 00:01:57.
        assertTrue(first + " " + later, first.startsWith("00:01:5") && later.startsWith("00:01:5"));
        // Different readings two seconds apart show that the timer is updated, not just drawn
        // once.
        assertNotEquals(first, later);

        // Stopping restores the "Amber Start" label and hides the timer text entirely.
        amber.findViewById(R.id.rl_stop).performClick();
        widget = drawn(app, ids[0]);
        assertEquals("Amber Start", text(widget, R.id.txtAmberStart));
        assertEquals(View.GONE, widget.findViewById(R.id.txtTimer).getVisibility());
    }
}
