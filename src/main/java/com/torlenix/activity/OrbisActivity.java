package com.torlenix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenix.OrbisRedAlert;
import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.EasyPermissions;
import com.torlenix.Util.ServiceCall;
import com.torlenix.Util.Session;
import com.torlenix.Util.Utility;
import com.torlenix.model.AllSignalModel;
import com.torlenix.net.BackgroundDetectedActivitiesService;
import com.torlenix.net.WebRequest;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Base of the app's screens: the preferences and the offline signal queue they share, progress
 * dialog, toasts and logs, the date, time and checksum helpers of the signal texts, network,
 * location and permission checks, notifications, and the SIP call dialog.
 */
public class OrbisActivity extends AppCompatActivity {

    /**
     * The offline signal queue; static because receivers queue signals through it as well.
     */
    public static DatabaseHelper databaseHelper;
    /**
     * Lets a red alert screen send its start signal; RedAlertActivate clears it once sent and sets
     * it again when the screen closes.
     */
    public static boolean startupDone = true;
    /**
     * The connection state last reported through changeTextStatus, read by the screen that shows
     * it when Session.getOnUpdateOnlineText fires.
     */
    public static boolean onlineStatus = true;
    private static final String CHANNEL_ID = "my_channel_01";

    public SharedPreferences preferences;
    public Context appContext;
    public List<AllSignalModel> allSignals;
    private ProgressDialog progressDialog;
    private Dialog sipDialog;
    private TextView sipCallState;
    private SipAudioCall sipCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(GlobalConstants.PREF_NAME, MODE_PRIVATE);
        appContext = getApplicationContext();
        // Screens use WebRequest.apiInterface directly, which exists once the singleton is made.
        WebRequest.getSingleton(appContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OrbisRedAlert.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        OrbisRedAlert.activityPaused();
    }

    public void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showBlackBackgroundToast(String message) {
        TextView text = new TextView(this);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.BLACK);
        text.setPadding(32, 16, 32, 16);
        Toast toast = new Toast(this);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showLog(String message) {
        Log.e(getLocalClassName(), String.valueOf(message));
    }

    /**
     * Appends a line to the app's exception log, OrbisProLog/allexception.txt on external storage.
     */
    public void appendLog(String text) {
        File directory = new File(Environment.getExternalStorageDirectory(), "OrbisProLog");
        directory.mkdirs();
        try (FileWriter writer = new FileWriter(new File(directory, "allexception.txt"), true)) {
            writer.write(new Date() + " => " + text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showBuilder(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * "ddMMyy"; with get_current_time it makes the timestamp of the signal texts.
     */
    public String get_current_date() {
        return ServiceCall.get_current_date();
    }

    /**
     * "HHmmss", digits only.
     */
    public String get_current_time() {
        return ServiceCall.get_current_time();
    }

    /**
     * Date of a queued signal row, "dd-MMM-yy".
     */
    public String getCurrentDate() {
        return ServiceCall.getCurrentDate();
    }

    /**
     * Time of a queued signal row, "hh:mm:ss aa".
     */
    public String getCurrentTimeDB() {
        return ServiceCall.getCurrentTimeDB();
    }

    public static String md5(String text) {
        return ServiceCall.md5(text);
    }

    public boolean isNetworkAvailable() {
        return ServiceCall.isNetworkAvailable(this);
    }

    /**
     * Whether the app may read the location.
     */
    public boolean isLocationEnable() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the location permission when it is not granted.
     */
    public void checkLocationEnable(Activity activity) {
        new EasyPermissions.Builder().with(activity).build().request(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Asks the user to turn GPS on when it is off.
     */
    public void gpsCheck(Activity activity) {
        Utility.showGpsDialog(activity);
    }

    /**
     * Asks for the permissions the app's jobs need that are not granted yet: location, SMS, calls
     * and the phone's identity.
     */
    public void checkPermissions() {
        new EasyPermissions.Builder().with(this).build().request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Starts the activity recognition that sends position updates when the user moves.
     */
    public void startActivityDetection() {
        startService(new Intent(this, BackgroundDetectedActivitiesService.class));
    }

    /**
     * True when none of the app's screens is in the foreground.
     */
    public boolean isAppIsInBackground(Context context) {
        return !OrbisRedAlert.isActivityVisible();
    }

    public void launchAppByPackage(String packageName, Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    /**
     * Turns the connection state into the status text: stores it and has the screen that shows
     * it refresh. Works on any instance, attached or not.
     */
    public void changeTextStatus(boolean online, String source) {
        onlineStatus = online;
        Session.getOnUpdateOnlineText();
    }

    /**
     * Distance in metres between two points.
     */
    public float distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }

    public String getDeviceIMEI() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getImei();
            if (imei != null && !imei.isEmpty()) {
                return imei;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Posts a notification with the given title at once; tapping it opens the home screen.
     */
    public void notification(String title) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH));
        PendingIntent home = PendingIntent.getActivity(this, 0, new Intent(this, TabHostActivity.class), 0);
        manager.notify(1, new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentIntent(home)
                .build());
    }

    public Notification getNotification(Context context, String title) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .build();
    }

    /**
     * Has NotificationPublisher post the notification delay milliseconds from now.
     */
    public void scheduleNotification(Notification notification, int delay) {
        Intent intent = new Intent(this, NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay, pendingIntent);
    }

    public static void deleteCache(Context context) {
        deleteDir(context.getCacheDir());
    }

    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    /**
     * Shows the call state of a SIP call, in the SIP dialog when one is open.
     */
    public void updateStatus(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sipCallState != null) {
                    sipCallState.setText(message);
                }
            }
        });
    }

    /**
     * Calls the red alert number over SIP, on the server that the settings name ("ipaddress"), as
     * the user's number, in a dialog that shows the call state and hangs up.
     */
    public void showDialogForSip(Context context) {
        sipDialog = new Dialog(context);
        sipDialog.setContentView(R.layout.dialog_sip_call);
        sipDialog.setCancelable(false);
        sipCallState = (TextView) sipDialog.findViewById(R.id.txtCallState);
        sipDialog.findViewById(R.id.txtHangUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endSipCall();
            }
        });
        sipDialog.show();
        updateStatus("Connecting...");
        String peer = preferences.getString("redalertnumber", "");
        if (peer.isEmpty()) {
            peer = "01632960000";
        }
        try {
            String domain = preferences.getString("ipaddress", "");
            SipProfile local = new SipProfile.Builder(preferences.getString("number", ""), domain).build();
            SipProfile remote = new SipProfile.Builder(peer, domain).build();
            sipCall = SipManager.newInstance(context).makeAudioCall(local, remote, new SipAudioCall.Listener() {
                @Override
                public void onCalling(SipAudioCall call) {
                    updateStatus("Calling...");
                }

                @Override
                public void onCallEstablished(SipAudioCall call) {
                    call.startAudio();
                    updateStatus("Connected");
                }

                @Override
                public void onCallBusy(SipAudioCall call) {
                    updateStatus("Call busy");
                }

                @Override
                public void onCallEnded(SipAudioCall call) {
                    updateStatus("Call ended");
                }

                @Override
                public void onError(SipAudioCall call, int errorCode, String errorMessage) {
                    updateStatus("Call failed: " + errorMessage);
                }
            }, 30);
        } catch (Exception e) {
            e.printStackTrace();
            updateStatus("Call failed");
        }
    }

    private void endSipCall() {
        try {
            if (sipCall != null) {
                sipCall.endCall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sipCall = null;
        sipDialog.dismiss();
    }
}
