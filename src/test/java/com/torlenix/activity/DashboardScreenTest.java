package com.torlenix.activity;

import android.content.Context;
import android.content.Intent;

import com.torlenix.net.LocalServer;
import com.torlenix.net.UpdateLocationIntentService;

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
        Robolectric.buildIntentService(UpdateLocationIntentService.class, new Intent()).create().handleIntent();
        Screens.waitFor(() -> DashboardScreen.tv_seconds.getText().toString().matches("Last update \\d+ seconds? ago"));
    }
}
