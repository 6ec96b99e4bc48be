package com.torlenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlenix.R;
import com.torlenix.Util.Session;

/**
 * The home screen that sign-in and every screen's back path return to: one tab for each screen
 * that nothing else opens, the dashboard first. It opens on the dashboard, its default screen,
 * which holds the fingerprint lock. Notifications about the HomeSafe area open it with the extra
 * "MapScreen", which goes on to the dashboard and its last-update time.
 */
public class TabHostActivity extends OrbisActivity implements View.OnClickListener {

    private static final int[] TABS = {R.id.tab_dashboard, R.id.tab_message, R.id.tab_notification, R.id.tab_escalation,
            R.id.tab_device_info, R.id.tab_gps_criteria, R.id.tab_amber, R.id.tab_man_down, R.id.tab_profile};
    private static final Class<?>[] SCREENS = {DashboardScreen.class, MessageScreen.class, NotificationActivity.class,
            EscalationActivity.class, DeviceInfoScreen.class, GpsCriteriaActivity.class, SetAmberScreen.class,
            FallMoveDetectActivity.class, ProfileScreen.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        // The SMS fallback of every signal sender, for as long as the user is signed in.
        Session.setSMSCallBack(new DashboardScreen());
        startActivity(new Intent(this, DashboardScreen.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openMapScreen(intent);
    }

    private void openMapScreen(Intent intent) {
        if ("true".equals(intent.getStringExtra("MapScreen"))) {
            startActivity(new Intent(this, DashboardScreen.class));
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (v.getId() == TABS[i]) {
                startActivity(new Intent(this, SCREENS[i]));
            }
        }
    }
}
