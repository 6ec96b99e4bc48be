package com.torlenix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torlenix.OrbisRedAlert;
import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.Session;
import com.torlenix.interfaces.OnSmsSendCallback;
import com.torlenix.interfaces.OnUpdateOnlineText;
import com.torlenix.interfaces.onTextChangeNetwork;
import com.torlenix.interfaces.updateRecognizationListner;
import com.torlenix.net.Update_locationCall;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The home tab: the red alert control, the connection and offline-queue state, and the time since
 * the last position update. It is behind the fingerprint lock when the user's settings ask for
 * it. Its statics carry state that every signal sender reads: the GPS criterion, the event and
 * message status, and the SMS text left for the SMS callback, which this class sends.
 */
public class DashboardScreen extends OrbisActivity implements OnSmsSendCallback, OnUpdateOnlineText,
        onTextChangeNetwork, updateRecognizationListner, FingerprintHandler.sunder {

    /**
     * GPS positioning criterion; "1" sends signals without a position.
     */
    public static String gpsPosition = "";
    /**
     * When not empty, replaces the status of the signals sent.
     */
    public static String eventStatus = "";
    public static String messageStatus = "";
    /**
     * The PRT text of the last signal handed to Session.getSmsCallBack.
     */
    public static String sMessageType = "";
    /**
     * Set by a sub-screen returning home, so that the fingerprint lock is not asked again.
     */
    public static boolean onbackPressForFingerPrint = false;
    /**
     * Time since the last position update; static so that services can reach the open screen.
     */
    public static TextView tv_seconds;
    private static TextView tv_status;
    public Handler handlerOTA = new Handler();
    int test;
    private View fingerLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_screen);
        gpsPosition = preferences.getString("gpsposcriteria", "");
        tv_seconds = (TextView) findViewById(R.id.tv_seconds);
        tv_status = (TextView) findViewById(R.id.tv_status);
        fingerLock = findViewById(R.id.rl_finger_lock);
        findViewById(R.id.rl_red_alert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "redalert" = "2" lets RedAlertActivate send its start signal.
                preferences.edit().putString("redalert", "2").putString("Triggerfrom", "RedAlert").commit();
                startActivity(new Intent(DashboardScreen.this, RedAlertActivate.class));
            }
        });
        Session.setChangeOfflineText(this);
        Session.setOnUpdateOnlineText(this);
        Session.setUpdateRecognizationListner(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (preferences.getString("FingerPrint", "").equalsIgnoreCase("1") && !onbackPressForFingerPrint) {
            lockWithFingerprint();
        }
        onbackPressForFingerPrint = false;
        changeOfflineUi();
        handlerOTA.post(locationTimeRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlerOTA.removeCallbacks(locationTimeRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tv_seconds = null;
        tv_status = null;
    }

    /**
     * Covers the screen until a fingerprint matches, where the device has one enrolled.
     */
    private void lockWithFingerprint() {
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
            fingerLock.setVisibility(View.VISIBLE);
            new FingerprintHandler(this, this).startAuth(fingerprintManager, null);
        }
    }

    /**
     * Home's screens lie under the dashboard: back does nothing while it is locked.
     */
    @Override
    public void onBackPressed() {
        if (fingerLock.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    public void change() {
        fingerLock.setVisibility(View.GONE);
    }

    /**
     * Shows the connection state and the number of signals waiting in the offline queue on the
     * open dashboard; works on an unattached instance.
     */
    public void changeOfflineUi() {
        final TextView status = tv_status;
        if (status == null) {
            return;
        }
        final int queued = new DatabaseHelper(OrbisRedAlert.getAppContext()).getAllSignals().size();
        status.post(new Runnable() {
            @Override
            public void run() {
                status.setText((onlineStatus ? "Online" : "Offline") + (queued > 0 ? ", " + queued + " signal(s) queued" : ""));
            }
        });
    }

    @Override
    public void updateText() {
        changeOfflineUi();
    }

    @Override
    public void updateNetworkChange() {
        changeOfflineUi();
    }

    @Override
    public void updateTime(final String time) {
        final TextView seconds = tv_seconds;
        if (seconds != null) {
            seconds.post(new Runnable() {
                @Override
                public void run() {
                    seconds.setText("Last update " + time);
                }
            });
        }
    }

    /**
     * The SMS fallback: sends the text the sender left in sMessageType to the SMS number of the
     * user's settings. Works on an unattached instance.
     */
    @Override
    public void updateSmsCallBack(String messageType) {
        SharedPreferences settings = OrbisRedAlert.getAppContext().getSharedPreferences(GlobalConstants.PREF_NAME, MODE_PRIVATE);
        String number = settings.getString("redalertsmsnumber", "");
        if (number.isEmpty()) {
            number = "07700900000";
        }
        SmsManager.getDefault().sendTextMessage(number, null, sMessageType, null, null);
    }

    /**
     * Starts the position updates that Update_locationCall repeats every 30 seconds until one
     * reaches the server.
     */
    public void pollLocationUpdateTime() {
        stopLocationHandler();
        Update_locationCall.handler.post(Update_locationCall.locationRunnable);
    }

    public void stopLocationHandler() {
        Update_locationCall.handler.removeCallbacks(Update_locationCall.locationRunnable);
    }

    public static String get_locationcurrent_time() {
        return Update_locationCall.get_locationcurrent_time();
    }

    /**
     * Runs once per second for as long as the "activity_based_locations" preference equals "1". When
     * the flag is anything else, the runnable does not repost itself, so the loop ends.
     */
    Runnable locationTimeRunnable = new Runnable() {
        // The text that the tick before showed.
        String lastAgo;

        @Override
        public void run()
        {
            if (preferences.getString("activity_based_locations", "").toString().equalsIgnoreCase("1")) {
                DashboardScreen.tv_seconds.setVisibility(View.VISIBLE);
                // This repost happens before the try block. The next tick is therefore already queued
                // even if parsing or any later step throws.
                handlerOTA.postDelayed(this, 1000L);
                try {
                    long now =System.currentTimeMillis();
                    String pud_curr_time =  preferences.getString("locationupdate","");
                    // The stored time must match this 12-hour pattern, including the AM/PM marker. An
                    // empty or differently formatted value throws ParseException, which is caught
                    // below.
                    Date date_time=new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa").parse(pud_curr_time);
                    // A minimum resolution of 1000 ms makes the relative text count in seconds instead
                    // of rounding to "0 minutes ago".
                    CharSequence ago =DateUtils.getRelativeTimeSpanString(date_time.getTime(), now, 1000L);
                    if(ago=="60 seconds ago"){
                        ago=DateUtils.getRelativeTimeSpanString(date_time.getTime(), now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    }
                    if(ago.toString().equals("5 minutes ago")){
                        // Started on the first such tick only; it then repeats by itself.
                        if (!ago.toString().equals(lastAgo)) {
                            pollLocationUpdateTime();
                        }
                    }else {
                        stopLocationHandler();
                    }

                    if(ago.toString().equals("6 minutes ago")){
                        String localupdatetime=DashboardScreen.get_locationcurrent_time();


                        if (localupdatetime != null) {
                            // The old "locationupdate" entry is removed only when a new time was
                            // obtained.
                            SharedPreferences.Editor getvalue = preferences.edit();
                            getvalue.remove("locationupdate");
                            getvalue.apply();

                        }
                        SharedPreferences.Editor updatetime = preferences.edit();
                        updatetime.putString("locationupdate", localupdatetime);
                        // commit() writes synchronously, so the new value is on disk before polling
                        // restarts below.
                        updatetime.commit();

                        pollLocationUpdateTime();
                    }else if (!ago.toString().equals("5 minutes ago")) {
                        stopLocationHandler();
                    }
                    DashboardScreen.tv_seconds.setVisibility(View.VISIBLE);
                    DashboardScreen.tv_seconds.setText("Last update " + ago);
                    lastAgo = ago.toString();

                    if (MapboxActivity.lastLocationTimeView != null) {
                        Log.e("LastUpdateTime", String.valueOf(ago));
                    }
                    Log.e("seconds", String.valueOf(test));


                } catch (Exception e) {
                    // Exceptions are only logged. Because the next tick was posted at the top, the
                    // loop keeps running after a failure.
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Logs headset plug and unplug, for which the application registers it.
     */
    public static class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MusicIntentReceiver", intent.getIntExtra("state", 0) == 1 ? "Headset is plugged" : "Headset is unplugged");
        }
    }
}
