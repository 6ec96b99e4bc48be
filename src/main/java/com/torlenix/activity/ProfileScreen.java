/*
 * Profile screen showing the stored name, city and picture, with rows for settings and logout.
 * onCreate reads all values from SharedPreferences before intialize_Id binds the views. Logout
 * runs a fixed shutdown: it sends trigger and power-off signals, stops any running timers and
 * three services, cancels the location alarm, removes stored choices and returns to the login
 * screen. The settings row is blocked when the stored "settings" value is "0".
 */
package com.torlenix.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torlenix.R;
import com.torlenix.Util.CounterClass;
import com.torlenix.Util.MyService;
import com.torlenix.Util.NoMovementService;
import com.torlenix.Util.SOSService;
import com.torlenix.Util.Session;
import com.torlenix.Util.Utility;
import com.torlenix.interfaces.OnSipDialogShowService;
import com.torlenix.net.BackgroundDetectedActivitiesService;
import com.torlenix.net.FallHandler;
import com.torlenix.net.PwonSignal;
import com.torlenix.net.Test;
import com.torlenix.net.TriggerSignal;
import com.torlenix.net.UpdateLocationIntentService;
import com.torlenix.notifications.SecondCounterClass;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileScreen extends OrbisActivity implements OnSipDialogShowService, View.OnClickListener {

    CircleImageView profileImage;
    RelativeLayout messageRow, settingRow, logoutRow;
    TextView userNameView, userDescView;
    private TextView txt_setting;
    ImageView backButton;
    String userName, userImageUrl = "", city;
    /**
     * Flags read from preferences in onCreate. "1" means that timer was running when the screen
     * opened, and this decides what logout stops.
     */
    String timerRunning = "", fallTimerRunning = "";
    private Session mSession;
    CounterClass timerCounter;

    /**
     * Needs userName and userImageUrl already loaded, as onCreate does before calling it.
     */
    private void intialize_Id() {
        userDescView = (TextView) findViewById(R.id.tv_user_desc);
        city = preferences.getString("City", "");

        // An empty stored city shows fixed text instead.
        if (city.equalsIgnoreCase("")) {
            userDescView.setText("No Location Found");
        } else {
            userDescView.setText(city);
        }


        userNameView = (TextView) findViewById(R.id.tv_user_name);
        userNameView.setText(userName);

        txt_setting = (TextView) findViewById(R.id.txt_setting);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        messageRow = (RelativeLayout) findViewById(R.id.rl_message);
        settingRow = (RelativeLayout) findViewById(R.id.rl_setting);
        logoutRow = (RelativeLayout) findViewById(R.id.rl_logout);

        settingRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
        // error() shows the bundled image if loading the chosen source fails.
        profileImage = (CircleImageView) findViewById(R.id.iv_user_profile);
        // the server's default image is replaced by the bundled placeholder
        (userImageUrl.equalsIgnoreCase("http://203.0.113.10:50/dev//img/dashboardImage.png") ?
                Glide.with(this)
                        .load(R.drawable.orbis_man)
                :
                Glide.with(this)
                        .load(userImageUrl)
        ).centerCrop()
                .error(R.drawable.orbis_man)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(profileImage);

        // The label is greyed only when "settings" equals "0", ignoring case. An empty or any
        // other value keeps the default colour, the same rule onClick uses.
        if (!preferences.getString("settings", "").isEmpty() && preferences.getString("settings", "").equalsIgnoreCase("0")) {
            txt_setting.setTextColor(getResources().getColor(R.color.setting_gray));
        }
    }


    /**
     * "Triggerfrom" is committed as "PWOFF" before sendTriggerSignal is called. The later steps
     * then stop timers, services and the alarm, and clear preferences.
     */
    private void logout(String reference) {
        try {
            OrbisActivity.deleteCache(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Triggerfrom", "PWOFF");
            editor.commit();

            TriggerSignal.sendTriggerSignal(this, "", "");

            // Timer cleanup runs only if the timer was running when this screen was created.
            // "timerrunning" is reset to "0" first, then the counter singleton is cleared,
            // cancelled and the field dropped.
            if (timerRunning.equalsIgnoreCase("1")) {
                editor = preferences.edit();
                editor.putString("timerrunning", "0");
                editor.commit();
                Test.clearInstance();

                timerCounter = CounterClass.getInstance();
                CounterClass.setFormatedTime();
                timerCounter.clear();
                timerCounter.cancel();
                timerCounter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall-timer cleanup has its own try, so a failure there does not stop the preference
        // removal and the service stops that follow.
        if (fallTimerRunning.equalsIgnoreCase("1")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("falltimerrunning", "0");
            editor.commit();
            Test.clearInstance();

            try {
                FallHandler.clearInstance();
                SecondCounterClass secondCounter = SecondCounterClass.getInstance();
                SecondCounterClass.setFFormatedTime();
                secondCounter.clear();
                secondCounter.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removes the stored detection, timing and location choices. "settings", "Name",
        // "userImage" and "number" are left in place.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("STATUS");
        editor.remove("selectedminute");
        editor.remove("selectedsecond");
        editor.remove("FallDetection");
        editor.remove("fallDetected");
        editor.remove("MoveDetection");
        editor.remove("moveChecked");
        editor.remove("selectedHours");
        editor.remove("selectedMinutes");
        editor.remove("locationupdate");
        editor.apply();
        boolean dashfirst = preferences.getBoolean("dashfirstRun", false);
        editor.commit();
        // The PWOFF signal is sent first, then the SOS, MyService and no-movement services are
        // stopped.
        PwonSignal.sendPWONSignal(getApplicationContext(), "PWOFF");
        stopService(new Intent(getApplicationContext(), SOSService.class));
        stopService(new Intent(getApplicationContext(), MyService.class));
        stopService(new Intent(getApplicationContext(), NoMovementService.class));
        try {
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent in = new Intent(this, UpdateLocationIntentService.class);

            // cancel only matches a PendingIntent with the same target class and request code 0 as
            // the one the alarm was set with.
            PendingIntent sender = PendingIntent.getService(this, 0, in, 0);
            alarm.cancel(sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopService(new Intent(getApplicationContext(), BackgroundDetectedActivitiesService.class));

        // CLEAR_TOP removes the activities above an existing LoginScreen in the task, and finish()
        // then closes this screen.
        Intent intent = new Intent(this, LoginScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Settings and back start another screen, then break to reach finish(). Logout returns
        // because logout already finishes, and unknown ids return without closing.
        switch (v.getId()) {
            case R.id.rl_setting:
                // Blocked only when "settings" equals "0", the same rule as the greyed label.
                if (!preferences.getString("settings", "").isEmpty() && preferences.getString("settings", "").equalsIgnoreCase("0")) {
                    Toast.makeText(this, "Not authorised to access settings", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent intent = new Intent(ProfileScreen.this, SettingScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.rl_logout:
                logout("ref");
                return;
            case R.id.iv_back:
                DashboardScreen.onbackPressForFingerPrint = true;
                Intent intent = new Intent(ProfileScreen.this, TabHostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                break;
            default:
                return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_screen);
        Utility.status_bar_color_change(this);

        mSession = new Session(this);
        mSession.setOnSipDialogShowService(this);
        userName = preferences.getString("Name", "");
        userImageUrl = preferences.getString("userImage", "");
        timerRunning = preferences.getString("timerrunning", "");
        fallTimerRunning = preferences.getString("falltimerrunning", "");
        // Must run after the preference reads above, because intialize_Id uses userName and
        // userImageUrl.
        intialize_Id();
    }

    /**
     * Same handling as in NotificationActivity: in the background it brings the app forward and
     * commits "SIPDIALOG" as "1", otherwise it shows the SIP dialog.
     */
    @Override
    public void showDialogView() {
        boolean state = isAppIsInBackground(this);
        if (state) {
            launchAppByPackage("com.orbisalertNew", this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("SIPDIALOG", "1");
            editor.commit();
        } else {
            showDialogForSip(this);
        }
    }
}
