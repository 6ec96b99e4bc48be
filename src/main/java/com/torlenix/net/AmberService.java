/*
 * Keeps the device's CPU awake while a saved status flag says so, by holding a partial wake lock
 * inside a foreground service. onStartCommand reads the STATUS preference. When it equals "1", it
 * creates and acquires the wake lock and posts an ongoing notification so the service runs in the
 * foreground; otherwise the service stops itself. onDestroy writes a log line through appendLog
 * and then releases the lock. The wakeLock field is shared by onStartCommand, onDestroy and the
 * screenOffChecker runnable, which re-posts itself on the static wakeHandler every INTERVAL.
 */
package com.torlenix.net;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.torlenix.R;
import com.torlenix.Util.LocationHandler;
import com.torlenix.activity.GlobalConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/* ================================================
[ AMBER ALERT ]
This holds a wake lock while the phone is screen off in an attempt to prevent android from disabling
Orbis if its not being utilized
*/
public class AmberService extends Service {

    /**
     * Private and never assigned here, so it stays 0 and getLastInteractionTime can never exceed
     * INTERVAL.
     */
    private int lastInteractionTime;
    /** interval for the screen-off check loop, in milliseconds */
    public final static int INTERVAL = 1000 * 10;
    /**
     * Static, so the runnable and onStartCommand share one handler; it is filled in only when
     * onStartCommand sees STATUS "1".
     */
    static Handler wakeHandler;
    /**
     * Null until onStartCommand runs with STATUS "1"; each such start releases the lock held
     * before and replaces it with a newly created lock object.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Private and never set to true, so it adds nothing to the acquire condition.
     */
    private Boolean isScreenOff = false;

    private SharedPreferences preferences;
    boolean isInteractive;
    /** Acquires the wake lock when needed and reschedules itself every INTERVAL milliseconds */
    Runnable screenOffChecker = new Runnable() {
        @Override
        public void run() {
           try{
                // With isScreenOff false and the interaction time 0, the outcome rests on
                // isInteractive alone; while it is false, every run acquires the lock, and
                // acquire() without a timeout is not freed by time.
                if (isScreenOff || getLastInteractionTime() > INTERVAL || isInteractive!=true){
                    wakeLock.acquire();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Re-posting after the try block keeps the loop on its fixed 10-second period even
            // when acquire throws.
            wakeHandler.postDelayed(screenOffChecker, INTERVAL);
        }
    };

    /**
     * From API 26 a notification is posted on a channel, so the channel is created before the
     * builder uses its id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = "com.example.simpleapp";
        String channelName = "My Background Service";
        // IMPORTANCE_NONE and the minimum priority set below keep the ongoing notification from
        // making sound or appearing as a pop-up.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("Orbis is tracking your location.")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // startForeground needs a non-zero id; the pre-26 path uses the same id 3.
        startForeground(3, notification);
    }
    /**
     * Appends one line, "<date> => text" followed by "\n\r", to a file under the app's private
     * files directory named from the saved number and the Android release. Every failure is caught
     * and only printed, so logging never stops the caller.
     */
    public void appendLog(String text) {
        try {
            Date currentTime = Calendar.getInstance().getTime();
            String path = getFilesDir().getAbsolutePath() + "/OrbisRedAletProLog/";

            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            preferences=getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
            String file_name="Amber_log_"+ preferences.getString("number","")+"_Android"+Build.VERSION.RELEASE+".txt";
            File logFile = new File(path+file_name);

            // An existing file is opened in append mode; a missing one is created, emptied and
            // then written from the start.
            if (logFile.exists()) {
                try {

                    FileWriter fileWriter = new FileWriter(logFile, true);
                    fileWriter.write(currentTime.toString()+" => "+text);
                    fileWriter.append("\n\r");
                    fileWriter.close();

                } catch (IOException e) {
                }
            } else {
                logFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(logFile);
                fOut.flush();
                fOut.close();
                FileWriter fileWriter = new FileWriter(logFile);
                fileWriter.append(currentTime.toString()+" => "+text);
                fileWriter.append("\n\r");
                fileWriter.flush();
                fileWriter.close();

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public long getLastInteractionTime(){
        return lastInteractionTime;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // When STATUS was not "1", wakeLock is still null, so isHeld() throws and the empty catch
        // skips the release.
        try {
            appendLog("Amber service onDestroy");
            if(wakeLock.isHeld()){
                wakeLock.release();
            }
            wakeLock=null;
        }catch (Exception e){}
    }
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        preferences=getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        // Case-insensitive match against "1"; a missing key reads as "" and takes the stop branch.
        if(preferences.getString("STATUS","").equalsIgnoreCase("1")){
            /* One off wakelock so the phone does not fall asleep with android running */
            @SuppressWarnings("deprecation")
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running while the screen is off.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock  = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Screen OFF");
            wakeHandler = LocationHandler.getMainLocationInstance();

            try {
                if (isScreenOff || getLastInteractionTime() > INTERVAL || isInteractive!=true){
                    wakeLock.acquire();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Older releases have no channels and get an empty Notification, which still satisfies
            // startForeground.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                startMyOwnForeground();
            }else {
                startForeground(3, new Notification());
            }
        }else {
            // Stops the service both through an intent and directly; the return below still runs
            // in this branch.
            stopService(new Intent(this,AmberService.class));
            stopSelf();
        }
        // Returns whatever restart mode the base Service implementation reports.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

}
