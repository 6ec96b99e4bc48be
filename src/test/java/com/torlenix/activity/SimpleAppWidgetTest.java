package com.torlenix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.torlenix.R;
import com.torlenix.Util.UpdateWidgetService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The widget's clicks: Amber Start opens the timer screen, the red-alert icon the red alert. */
@RunWith(RobolectricTestRunner.class)
public class SimpleAppWidgetTest {

    @Test
    public void startClickOpensTheTimerAndRedAlertClickTheAlert() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RedAlertActivateTest.signedIn(app);
        int[] ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(SimpleAppWidget.class, R.layout.widget, 1);

        app.sendBroadcast(new Intent(app, SimpleAppWidget.class).setAction("myOnClickTag").putExtra("myOnClickTag", ids));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SetAmberScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent(app, SimpleAppWidget.class).setAction("myOnClickTagRedAlert").putExtra("myOnClickTagRedAlert", ids));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(UpdateWidgetService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(UpdateWidgetService.class, service).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RedAlertActivate.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", app.getSharedPreferences(GlobalConstants.PREF_NAME, 0).getString("redalert", ""));
    }
}
