/*
 * Robolectric tests for the settings screen, which is reached through the profile tab: the profile
 * fields and logout, the GPS positioning criterion, the offline signal log with its clear and
 * queue controls, the escalation entry, and Bluetooth device pairing. Before each test, setUp
 * commits a signed-in state into the app's shared preferences. openSettings builds Home, then
 * Profile, then Settings, and open follows one tap on a view to the activity it starts. Each test
 * then drives its screen through view clicks or system broadcasts and reads the outcome back from
 * preferences, the database, views or the notification manager.
 */
package com.torlenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.Session;
import com.torlenix.model.AllSignalModel;
import com.torlenix.net.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

/** Settings, logout, GPS criteria, the offline log, the escalation contacts and device pairing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application instance of the current test; Robolectric gives each test a fresh one, so
     * nothing stored here carries over between tests.
     */
    private Application app;
    /**
     * The app's own preference file, shared with the screens, so a value written here is what the
     * activities read and a value they write is what the assertions check.
     */
    private SharedPreferences preferences;

    /**
     * commit rather than apply writes synchronously, so the values are in place before any
     * activity is built.
     */
    @Before
    public void setUp() throws Exception {
        // Runs before any screen starts, as SignInTest.device does, whose comment ties this call
        // to the server on loopback.
        LocalServer.url();
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        // STATUS "1" is the signed-in marker: SignInTest expects it after a sign-in, and the
        // logout test below expects it to be "" afterwards.
        preferences.edit().putString("STATUS", "1").putString("number", "07700900101")
                .putString("pressdetectedlevel", "0").commit();
    }

    /** Home, then Profile, then its Settings row; the screen opened, running. */
    private static SettingScreen openSettings() {
        // The profile screen must be running first, because the settings intent exists only after
        // its Settings row is clicked.
        ProfileScreen profile = Screens.openFromHome(R.id.tab_profile, ProfileScreen.class);
        profile.findViewById(R.id.rl_setting).performClick();
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the caller reads them.
        return Robolectric.buildActivity(SettingScreen.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    /** Taps a view and runs the screen it starts. */
    private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checks the started class before building it, so a tap that opens the wrong screen fails
        // here with both names shown, not later as a ClassCastException.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void showsTheProfileAndLogoutAtTheServerReturnsToSignIn() throws Exception {
        // Settings fills its email and address fields from these two preference keys.
        preferences.edit().putString("useremail", "alex@mail.example").putString("address_one", "1 Test Street").commit();
        final SettingScreen settings = openSettings();
        assertEquals("alex@mail.example", ((TextView) settings.findViewById(R.id.et_email)).getText().toString());
        assertEquals("1 Test Street", ((TextView) settings.findViewById(R.id.et_address)).getText().toString());
        settings.findViewById(R.id.tv_logout).performClick();
        // Logout finishes the screen only after asynchronous work, so the test polls until
        // isFinishing turns true before it looks at the next intent.
        Screens.waitFor(() -> settings.isFinishing());
        assertEquals(LoginScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Logout clears STATUS to the empty string rather than leaving "1".
        assertEquals("", preferences.getString("STATUS", ""));
    }

    /**
     * Every call opens a new GPS criteria screen from Home, so each apply starts from the stored
     * state and not from an earlier instance.
     */
    private void apply(int option, String minutes) {
        GpsCriteriaActivity screen = Screens.openFromHome(R.id.tab_gps_criteria, GpsCriteriaActivity.class);
        ((RadioButton) screen.findViewById(option)).performClick();
        ((EditText) screen.findViewById(R.id.etTimer)).setText(minutes);
        // Apply is what stores the choice; the radio click and the typed minutes alone are not
        // asserted on.
        screen.findViewById(R.id.btnApply).performClick();
    }

    @Test
    public void chosenGpsCriterionIsStoredAndReadBack() {
        // Criterion 2 takes no timer, so an empty minutes field is enough.
        apply(R.id.radioButton2, "");
        assertEquals("2", preferences.getString("gpsposcriteria", ""));
        // The choice also lands in the static DashboardScreen.gpsPosition, so code reading that
        // field sees it without going to preferences.
        assertEquals("2", DashboardScreen.gpsPosition);
        assertEquals("All Signals But No Timer",
                ((TextView) openSettings().findViewById(R.id.txtGpsPositioningCriteria)).getText().toString());

        // Criterion 3 stores its minutes as PUD_TIMER, here "20".
        apply(R.id.radioButton3, "20");
        assertEquals("3", preferences.getString("gpsposcriteria", ""));
        assertEquals("20", preferences.getString("PUD_TIMER", ""));
        // A fresh screen restores both the checked radio button and the timer text from the stored
        // values.
        GpsCriteriaActivity again = Screens.openFromHome(R.id.tab_gps_criteria, GpsCriteriaActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.radioButton3)).isChecked());
        assertEquals("20", ((EditText) again.findViewById(R.id.etTimer)).getText().toString());
    }

    /**
     * Builds a queued signal with a fixed date and the signed-in number from setUp; only the type
     * and the time vary.
     */
    private static AllSignalModel queued(String type, String time) {
        AllSignalModel signal = new AllSignalModel();
        signal.setMessageType(type);
        signal.setDate("01-Jan-24");
        signal.setTime(time);
        signal.setNumber("07700900101");
        return signal;
    }

    @Test
    public void queuedSignalsShowInTheOfflineLogClearEmptiesItAndALaterOneShows() {
        DatabaseHelper database = new DatabaseHelper(app);
        // Two rows go into the offline table before the log opens, so the adapter starts with
        // them.
        database.createProductTable(queued("FDA", "10:00:00 AM"));
        database.createProductTable(queued("MAND", "10:00:05 AM"));
        LogDetailActivity log = open(openSettings(), R.id.tv_offline_log, LogDetailActivity.class);
        RecyclerView list = log.findViewById(R.id.rv_signal);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the second row inserted, which also carries the later time (10:00:05 against
        // 10:00:00).
        assertEquals("MAND", ((TextView) list.getChildAt(1).findViewById(R.id.txt_signal)).getText().toString());

        log.findViewById(R.id.txtClear).performClick();
        // A new helper reads the table afresh, which proves Clear deleted the rows and did not
        // just empty the list.
        assertEquals(0, new DatabaseHelper(app).getAllSignals().size());
        assertEquals(View.VISIBLE, log.findViewById(R.id.txt_no_data).getVisibility());

        database.createProductTable(queued("FDA", "10:01:00 AM"));
        // After a row is inserted into an open log, this static call is made, and the list becomes
        // visible again while the no-data text is hidden.
        Session.getLogAdapter();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, log.findViewById(R.id.txt_no_data).getVisibility());
    }

    @Test
    public void offlineLogOpensOnAStoppedQueueAsStoppedAndStartsIt() {
        // A stopped queue opens with its toggle reading "Start Queue", and a tap switches the
        // stored value to "START".
        preferences.edit().putString("STOPQUEUE", "STOP").commit();
        new DatabaseHelper(app).createProductTable(queued("MAND", "10:00:05 AM"));
        TextView toggle = open(openSettings(), R.id.tv_offline_log, LogDetailActivity.class).findViewById(R.id.txtCancel);
        assertEquals("Start Queue", toggle.getText().toString());
        toggle.performClick();
        assertEquals("START", preferences.getString("STOPQUEUE", ""));
    }

    @Test
    public void escalationEntryOpensTheContacts() {
        // Only checks that the contacts screen stays up once set up.
        assertFalse(open(openSettings(), R.id.tv_esclation, EscalationActivity.class).isFinishing());
    }

    @Test
    public void pickedDeviceIsStoredAndItsDisconnectionNotifies() {
        // Discovery goes through the default adapter, so it is switched on before the pairing
        // screen opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A bonded device with a fixed address, whose address is the value expected in preferences
        // after the pick.
        BluetoothDevice tag = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(tag).setName("Tag");
        shadowOf(tag).setBondState(BluetoothDevice.BOND_BONDED);
        DeviceListActivity pairing = open(openSettings(), R.id.tv_device_pair, DeviceListActivity.class);
        // The found-device broadcast fills the list; the looper has to be idled before the
        // receiver runs.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tag));
        ShadowLooper.idleMainLooper();
        ListView list = pairing.findViewById(R.id.lv_devices);
        // Clicking position 0 picks the only listed device, which stores its address and closes
        // the pairing screen.
        list.performItemClick(null, 0, 0);
        assertEquals("00:11:22:33:44:55", preferences.getString("Connected_Item_Device", ""));
        assertTrue(pairing.isFinishing());

        // A disconnect of the stored device posts notification 101 and removes the stored address.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, tag));
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(101);
        // A notification needs a registered channel on API 26 and later, so the channel named by
        // its id has to exist.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        assertFalse(preferences.contains("Connected_Item_Device"));
    }
}
