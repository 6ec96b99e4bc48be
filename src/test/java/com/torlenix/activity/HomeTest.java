/*
 * Every test starts at TabHostActivity and follows the activities it starts through Screens.next
 * or Screens.openFromHome, because under Robolectric the test must build each started activity
 * itself. String values in the shared preferences, written before home opens, set how the screens
 * behave. For the lock, FingerPrint "0" or "1" decides whether rl_finger_lock shows. The shadow
 * FingerprintManager's failure and success callbacks are then driven to check that overlay.
 */
package com.torlenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.torlenix.R;
import com.torlenix.net.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** Home opens on the dashboard behind the fingerprint lock; every screen that only home opens is reached from its tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void opensEachScreenFromItsTab() throws Exception {
        LocalServer.url();
        // The amber timer bounds are stored as separate hour and minute strings: a minimum of 0 h
        // 5 min and a maximum of 12 h 0 min.
        RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("number", "07700900101").putString("REF_ID", "5101")
                .putString("L_INDEX", "9101").putString("Name", "Alex Example").putString("settings", "1")
                .putString("minambertimerhours", "0").putString("minambertimerminutes", "5")
                .putString("maxambertimerhours", "12").putString("maxambertimerminutes", "0").commit();
        // tabs and screens are parallel arrays: tabs[i] must open screens[i], so both arrays need
        // the same order and length.
        int[] tabs = {R.id.tab_dashboard, R.id.tab_amber, R.id.tab_message, R.id.tab_notification,
                R.id.tab_escalation, R.id.tab_gps_criteria, R.id.tab_device_info, R.id.tab_man_down, R.id.tab_profile};
        Class<?>[] screens = {DashboardScreen.class, SetAmberScreen.class, MessageScreen.class, NotificationActivity.class,
                EscalationActivity.class, GpsCriteriaActivity.class, DeviceInfoScreen.class, FallMoveDetectActivity.class,
                ProfileScreen.class};
        for (int i = 0; i < tabs.length; i++) {
            // asSubclass gives openFromHome a typed Activity class. A screen that finishes itself
            // right after opening fails the test.
            assertFalse(Screens.openFromHome(tabs[i], screens[i].asSubclass(android.app.Activity.class)).isFinishing());
        }
    }

    @Test
    public void homeSafeNotificationGoesOnToTheDashboard() {
        // The MapScreen extra is the string "true", not a boolean.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), TabHostActivity.class).putExtra("MapScreen", "true");
        TabHostActivity home = Robolectric.buildActivity(TabHostActivity.class, fromNotification).setup().get();
        assertEquals(DashboardScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fingerprintLockCoversHomeUntilTheEnrolledFinger() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission, detected hardware and one enrolled fingerprint are set up first, so the
        // FingerPrint preference alone decides whether the lock shows.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        // With FingerPrint "0" the overlay stays GONE on the first dashboard.
        app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit().putString("FingerPrint", "0").commit();
        assertEquals(View.GONE, Screens.next(Robolectric.setupActivity(TabHostActivity.class), DashboardScreen.class)
                .findViewById(R.id.rl_finger_lock).getVisibility());

        app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit().putString("FingerPrint", "1").commit();
        DashboardScreen dashboard = Screens.next(Robolectric.setupActivity(TabHostActivity.class), DashboardScreen.class);
        View lock = dashboard.findViewById(R.id.rl_finger_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // Back is pressed while the lock shows, and the screen is still expected not to be
        // finishing after the failed attempt that follows.
        dashboard.onBackPressed();
        // A failed reading keeps the overlay and shows the retry toast. Only
        // authenticationSucceeds hides the overlay.
        finger.authenticationFails();
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertFalse(dashboard.isFinishing());
        assertEquals("Authentication failed. Please try again", ShadowToast.getTextOfLatestToast());
        finger.authenticationSucceeds();
        assertEquals(View.GONE, lock.getVisibility());

        // Back from a sub-screen, home opens the dashboard again without asking.
        DeviceInfoScreen info = Screens.openFromHome(R.id.tab_device_info, DeviceInfoScreen.class);
        info.findViewById(R.id.iv_back).performClick();
        // Two recorded hops are followed, from the info screen back to home and from home to the
        // dashboard.
        DashboardScreen again = Screens.next(Screens.next(info, TabHostActivity.class), DashboardScreen.class);
        assertEquals(View.GONE, again.findViewById(R.id.rl_finger_lock).getVisibility());
    }
}
