package com.torlenix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardScreenTest {

    @Test
    public void showsTheTimeSinceTheLastPositionUpdate() {
        String threeMinutesAgo = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 185000));
        RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("activity_based_locations", "1").putString("PUD_CURRENT_TIME", threeMinutesAgo).commit();
        Robolectric.buildActivity(DashboardScreen.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("Last update 3 minutes ago", DashboardScreen.tv_seconds.getText().toString());
    }
}
