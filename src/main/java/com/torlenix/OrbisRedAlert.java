/*
 * Application subclass whose onCreate runs once per process start, before any screen. It keeps the
 * application context in a static field for code that has no Context of its own, and starts a
 * background loop that periodically pulses the wake lock. It registers the headset-plug and
 * connectivity receivers and wires the offline queue sender, widget and SMS fallback into Session.
 * Activities report their visibility through the static resumed/paused pair, and other code reads
 * it through isActivityVisible.
 */
package com.torlenix;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.torlenix.Util.AppSignatureHelper;
import com.torlenix.Util.InternetConnector_Receiver;
import com.torlenix.Util.Session;
import com.torlenix.activity.DashboardScreen;
import com.torlenix.activity.SimpleAppWidget;
import com.torlenix.net.OfflineQueueSender;
import com.torlenix.notifications.WakeLocker;

public class OrbisRedAlert extends MultiDexApplication {

    /**
     * Set in onCreate, so getAppContext returns null if it is called before the application has
     * been created.
     */
    private static Context context;
    private Boolean isScreenOff = false;
    private DashboardScreen.MusicIntentReceiver myReceiver;
    private Dialog dialog;
    boolean keepAwake;
    /**
     * Threshold the background loop compares with lastInteractionTime; any stored value above
     * 40000 triggers the wake-lock pulse.
     */
    public static final int INTERVAL = 40000;
    private int lastInteractionTime;
    /**
     * Id of the channel created in createNotificationChannel; on Android 8 and later a
     * notification must name this id to be shown on that channel.
     */
    public static final String CHANNEL_ID = "channel1";
    public static final String CHANNEL_NAME = "firstchannel";

    /**
     * The offline queue's sender, registered for the offline log's toggle; InternetConnector_Receiver
     * hands it each connection change.
     */
    public static OfflineQueueSender queueSender;

    /*To detect the activity Resume/pause*/
    public static boolean activityVisible;

    /**
     * One static flag shared by all activities with no counting, so its value comes from whichever
     * activity last called activityResumed or activityPaused.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else is started, so code that calls getAppContext during startup
        // finds it set.
        OrbisRedAlert.context = getApplicationContext();
        startUserInactivityDetectThread();
        myReceiver = new DashboardScreen.MusicIntentReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(myReceiver, filter);
        // The home-screen widget follows the amber timer in every process, started from home or from it.
        Session.setAmberStartWidget(new SimpleAppWidget());
        // Created before the listener registration and the connectivity receiver, since both reach
        // this instance.
        queueSender = new OfflineQueueSender(this);
        Session.onStopQueueListener(queueSender);
        // CONNECTIVITY_CHANGE reaches only receivers registered at run time (Android 7 and later).
        registerReceiver(new InternetConnector_Receiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The SMS fallback of every signal sender, whichever path raised the signal.
        Session.setSMSCallBack(new DashboardScreen());
        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        appSignatureHelper.getAppSignatures();
        // Must run before any notification on CHANNEL_ID is posted; calling it again with the same
        // id on each start does not create a second channel.
        createNotificationChannel();
        // Replaces the VM policy with one built from an empty builder, so no VM-policy checks are
        // detected or penalised.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions this step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel1 = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
            );
            // VISIBILITY_PRIVATE shows the notification on the lock screen with its sensitive
            // content hidden.
            channel1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel1.enableLights(true);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel1);
        }
    }


    public long getLastInteractionTime() {
        return lastInteractionTime;
    }

    /**
     * Stores the value and returns it widened to long; the int parameter limits it to
     * Integer.MAX_VALUE.
     */
    public long setLastInteractionTime(int intervalTime) {
        lastInteractionTime = intervalTime;
        return lastInteractionTime;
    }

    public void startUserInactivityDetectThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop has no exit, so the thread runs for the life of the process and checks
                // once every 10 seconds.
                while (true) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException ignored) {
                        ignored.printStackTrace();
                    }
                    // Fires if any one condition holds; for example a stored time of 50000 exceeds
                    // INTERVAL. keepAwake starts false and is not set in this class, so unless
                    // other code sets it, the condition holds on every pass.
                    if (isScreenOff || getLastInteractionTime() > INTERVAL || !keepAwake) {

                        // The lock is acquired and released at once, so it is held only between
                        // these two calls.
                        WakeLocker.acquire(getApplicationContext());
                        WakeLocker.release();
                    }

                }
            }

        }).start();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return OrbisRedAlert.context;
    }


}
