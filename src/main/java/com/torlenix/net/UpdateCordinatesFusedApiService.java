/*
 * Keeps the app tracking location in the background and, on each start, checks the saved HomeSafe
 * zone and resumes a running Amber countdown. Every start goes foreground, then, under a wake
 * lock, schedules an exact alarm that starts this same service again, so it runs once per
 * coordinatesRefreshTime seconds. It then starts the activity-recognition service or the PUD alarm
 * depending on gpsposcriteria, compares the stored current position with the HomeSafe point and
 * radius, and raises enter or exit notifications through the ExitValue flag. Shared state lives in
 * SharedPreferences (prefs, Session) and in the Handlers taken from Test. The Amber runnable polls
 * CounterClass once a second, stores the remaining time and alerts when it reaches 00:00:00.
 */
package com.torlenix.net;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torlenix.OrbisRedAlert;
import com.torlenix.R;
import com.torlenix.Util.CounterClass;
import com.torlenix.Util.Session;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.activity.RedAlertActivate;
import com.torlenix.activity.SetAmberScreen;
import com.torlenix.activity.TabHostActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpdateCordinatesFusedApiService extends Service {

    private static final String TAG = "sampleuser01";
    private static final int INTERVAL_update = 10 * 1000;
    Intent serviceIntent;
    AlarmManager alarmManager;
    PendingIntent alarmIntent;
    SharedPreferences prefs;
    private CounterClass counterClass;
    private Handler handler;
    Handler timerHandler;
    private String date_time;
    Date nowTime, parsedTime;
    Runnable amberTimerRunnable;
    /**
     * Zero-padded pre-alert minutes and seconds from prefs, compared with the counter string as
     * "00:MM:SS" on every Amber tick.
     */
    private String amberPreAlertMinutes, amberPreAlertSeconds;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    final int sdkVersion = Build.VERSION.SDK_INT;
    private Handler mHandler;
    /**
     * Repeating pre-alert: shows the Amber notification and reposts itself on mHandler every 10 s
     * until clearHandlers removes it. mHandler must be set before the first run, which
     * togglePreAlertNotification does.
     */
    Runnable notificationRunnable = new Runnable() {
        @Override
        public void run() {
            showNotification();
            mHandler.postDelayed(notificationRunnable, 10 * 1000);
        }
    };
    /**
     * Chooses the branch in togglePreAlertNotification: false starts the repeating alert, true
     * removes it.
     */
    boolean updating = false;

    /**
     * Pads a single character to two, so "5" becomes "05" and matches the two-digit counter
     * fields; "" and "12" are returned as they are.
     */
    private String checkLength(String s) {
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Builds two providerless Location objects only to use distanceTo, which gives the ground
     * distance in metres that is compared with the HomeSafe radius.
     */
    private float distance(double lat_a, double lng_a, double lat_b, double lng_b) {
        Location loc1 = new Location("");
        loc1.setLatitude(lat_a);
        loc1.setLongitude(lng_a);
        Location loc2 = new Location("");
        loc2.setLatitude(lat_b);
        loc2.setLongitude(lng_b);
        return loc1.distanceTo(loc2);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; no client can bind to it.
        return null;
    }


    @SuppressLint("InvalidWakeLockTag")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        try {

            // Must be the first step, because every helper below, including the log file name in
            // appendLogAmberTime, reads prefs.
            prefs = getSharedPreferences(GlobalConstants.PREF_NAME, 0);

            // On O and later a foreground notification needs a channel, so the channel version is
            // used; older versions accept a bare Notification with id 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startMyOwnForeground();
            } else {
                startForeground(2, new Notification());
            }

            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // A partial wake lock keeps the CPU awake while the next alarm is scheduled; it is
            // held only around reSETALARAM.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "FCFCFCFC");
            wakeLock.acquire();

            //set alarm method is called; the lock is released even when it throws
            try {
                reSETALARAM();
            } finally {
                wakeLock.release();
            }

            //fused api start
            FusedLocation fusedLocation = new FusedLocation(UpdateCordinatesFusedApiService.this);
            timerHandler = Test.getSubInstance();

            amberPreAlertMinutes = checkLength(prefs.getString("AmberTimerPreAlertMinutes", ""));
            amberPreAlertSeconds = checkLength(prefs.getString("AmberTimerPreAlertSecond", ""));


            // gpsposcriteria "4" selects activity-based updates; the recognition service is
            // started only when the running-services list doesn't already show it.
            if (!isRecognizationServiceRunning() && prefs.getString("gpsposcriteria", "").equalsIgnoreCase("4")) {
                startService(new Intent(this, BackgroundDetectedActivitiesService.class));
            }


            // gpsposcriteria "3" selects timed PUD updates; the alarm is set only while
            // UpdateLocationIntentService isn't running.
            if (prefs.getString("gpsposcriteria", "").equalsIgnoreCase("3")) {
                if (!isPudUpdateLocationServiceRunning())
                    setPUDAlarm();
            }

            appendLogAmberTime("Update cordinate servcie call");

            // HomeSafe entered / exited notification

            if (!new Session(OrbisRedAlert.getAppContext()).getPrefrences("GeolatSaved", "").toString().isEmpty()) {
                double lat_a = Double.valueOf(prefs.getString("currentLATTITUDE", "").toString());
                double lng_a = Double.valueOf(prefs.getString("currentLONGITUDE", "").toString());
                double lat_b = Double.valueOf(new Session(OrbisRedAlert.getAppContext()).getPrefrences("GeolatSaved", "").toString());
                double lng_b = Double.valueOf(new Session(OrbisRedAlert.getAppContext()).getPrefrences("GeolngSaved", "").toString());
                float distance = distance(lat_a, lng_a, lat_b, lng_b);

                // The radius is in metres, the same unit as distance().
                float geoFenceDistance = Float.valueOf(new Session(UpdateCordinatesFusedApiService.this).getPrefrences("radius", "").toString());

                // For example, 150 m from the point with a radius of 100 is outside and triggers
                // the exit branch; exactly 100 m counts as inside.
                if (distance > geoFenceDistance) {
                    // ExitValue holds the last side reported: "false" after an exit, "true" after
                    // an entry, empty before either. An empty value passes both checks, so the
                    // first run reports whichever side the user is on, and each later notification
                    // fires once per crossing.
                    if (new Session(UpdateCordinatesFusedApiService.this).getPrefrences("ExitValue", "").toString().equalsIgnoreCase("true") || new Session(UpdateCordinatesFusedApiService.this).getPrefrences("ExitValue", "").toString().isEmpty()) {
                        new Session(UpdateCordinatesFusedApiService.this).setPrefrences("ExitValue", "false");
                        notification("HomeSafe Exited - Orbis RedAlert", "Orbis RedAlert has detected that you have exited the HomeSafe location.");
                        GeoFenceSignals.sendGeoFenceSignal(OrbisRedAlert.getAppContext(), "HSL");
                    }
                } else {
                    if (new Session(UpdateCordinatesFusedApiService.this).getPrefrences("ExitValue", "").toString().equalsIgnoreCase("false") || new Session(UpdateCordinatesFusedApiService.this).getPrefrences("ExitValue", "").toString().isEmpty()) {
                        appendLogAmberTime("notification generate");
                        notification("HomeSafe Entered - Orbis RedAlert", "Orbis RedAlert has detected that you entered the HomeSafe location. Any running Ambers will be stopped.");

                        // On entering, the Amber tick is removed and the saved remaining time
                        // cleared, so a later start of this service doesn't resume the countdown.
                        if (this.amberTimerRunnable != null) {
                            if (timerHandler != null) {
                                timerHandler.removeCallbacks(this.amberTimerRunnable);

                            }
                        }

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("millisInFuture", "");
                        editor.putString("countDownInterval", "");
                        editor.commit();

                        stopAmberTimer();
                        new Session(UpdateCordinatesFusedApiService.this).setPrefrences("ExitValue", "true");
                        appendLogAmberTime("stop amber timer");
                        GeoFenceSignals.sendGeoFenceSignal(OrbisRedAlert.getAppContext(), "HSE");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            appendLog("UpdateCordinatesFusedApiService.com  " + e.toString());
        }

        // Amber timer
        if (SetAmberScreen.timerTask == null) {

            if (!prefs.getString("millisInFuture", "").isEmpty()) {
                // The handler is taken here too, as the steps above may have thrown before taking
                // it, and the tick of an earlier start is removed, so that only one runs.
                timerHandler = Test.getSubInstance();
                if (amberTimerRunnable != null) {
                    timerHandler.removeCallbacks(amberTimerRunnable);
                }
                startHandler();
                timerHandler.postDelayed(amberTimerRunnable, 64);
            }
        }


        // Returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Builds the Amber tick but doesn't post it; the caller posts it. Each run reads
     * CounterClass's time string, reposts itself after 1000 ms and stops posting once that string
     * is null or any exception is thrown.
     */
    private void startHandler() {

        amberTimerRunnable = new Runnable() {

            @SuppressLint({"NewApi", "LongLogTag"})
            @Override
            public void run() {
                try {
                    if (CounterClass.getFormatedTime() != null) {

                        // The string is split on ':' into hours, minutes and seconds; fewer than
                        // three fields throw and end the loop through the catch.
                        String str[] = CounterClass.getFormatedTime().split(":");
                        String hours = str[0];
                        String mint = str[1];
                        String sec = str[2];

                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        date_time = simpleDateFormat.format(calendar.getTime());
                        nowTime = simpleDateFormat.parse(simpleDateFormat.format(calendar.getTime()));
                        parsedTime = simpleDateFormat.parse(date_time);

                        long difference = nowTime.getTime() - parsedTime.getTime();

                        int milliHours = Integer.valueOf(hours) * 60 * 60 * 1000;
                        int milliminutes = Integer.valueOf(mint) * 60 * 1000;
                        int milliseconds = (int) (Integer.valueOf(hours) + Integer.valueOf(mint) - difference);

                        if (CounterClass.getFormatedTime() != null) {
                            // Example: pre-alert "5" minutes and "0" seconds become "05" and "00",
                            // so the alert starts on the tick that reads "00:05:00".
                            if (CounterClass.getFormatedTime().equalsIgnoreCase("00:" + amberPreAlertMinutes + ":" + amberPreAlertSeconds)) {
                                togglePreAlertNotification();
                            }
                        }

                        if (!CounterClass.getFormatedTime().equalsIgnoreCase("00:00:00")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            // Stores the remaining hours and minutes as milliseconds: "01:05:30"
                            // gives 3600000 + 300000 = 3900000; seconds are not included.
                            editor.putString("millisInFuture", "" + (milliHours + milliminutes));
                            editor.putString("countDownInterval", "" + milliseconds);
                            editor.commit();


                            appendLogAmberTime("Amber new time running..CurrentTime" + CounterClass.getFormatedTime());
                        } else {
                            appendLogAmberTime("Amber new time running..CurrentTime " +  " 00:00:00>" );
                        }

                        // Expiry: clears the saved time, sends the "AMEXP" signal, stops
                        // AmberService and the counter, opens RedAlertActivate and posts an "Amber
                        // Exceed" notification.
                        if (CounterClass.getFormatedTime().equalsIgnoreCase("00:00:00")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("millisInFuture", "");
                            editor.putString("countDownInterval", "");
                            editor.commit();
                            GeoFenceSignals.sendGeoFenceSignal(OrbisRedAlert.getAppContext(), "AMEXP");

                            appendLogAmberTime("Time after 00:00:00" + CounterClass.getFormatedTime());

                            counterClass = CounterClass.getInstance();
                            // The counter is torn down only when both the instance and its time
                            // string exist, so a second expiry tick does nothing here.
                            if (counterClass != null && CounterClass.getFormatedTime() != null) {
                                appendLogAmberTime("counterClass != null && CounterClass.getFormatedTime()!=null --Line no 265" + CounterClass.getFormatedTime());
                                clearHandlers();
                                Intent intent1 = new Intent(getApplicationContext(), AmberService.class);
                                stopService(intent1);
                                CounterClass.setFormatedTime();
                                counterClass.cancel();
                                counterClass = null;
                            }

                            Intent intent2 = new Intent(OrbisRedAlert.getAppContext(), RedAlertActivate.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);

                            SharedPreferences.Editor editor1 = prefs.edit();
                            editor1.putString("millisInFuture", "");
                            editor1.commit();
                            notification("Orbis", "Amber Exceed");
                            timerHandler.removeCallbacks(amberTimerRunnable);
                        }

                        // Reposting from inside run keeps one chain of ticks; onStartCommand
                        // removes the previous runnable before posting a new one, so two chains
                        // don't run side by side.
                        timerHandler.postDelayed(this, 1000);
                    }
                } catch (Exception e) {
                    appendLogAmberTime("exception" + e);
                    Log.e("Exception", "" + e);
                    e.printStackTrace();
                }
            }

        };


    }

    /**
     * Creates a silent channel (IMPORTANCE_NONE) and uses its notification, with id 3, for the
     * foreground state on O and later.
     */
    private void startMyOwnForeground() {
        NotificationChannel channel = new NotificationChannel("com.example.simpleapp",
                "My Background Service",
                NotificationManager.IMPORTANCE_NONE);

        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        Notification notification =
                new NotificationCompat.Builder(this, "com.example.simpleapp")
                        .setOngoing(false)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("Orbis is tracking your location")
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();

        startForeground(3, notification);
    }


    //set alarm method
    private void reSETALARAM() {
        // Reschedules this service coordinatesRefreshTime seconds ahead: "30" gives 30000 ms. An
        // empty or non-numeric value throws NumberFormatException to onStartCommand's catch after
        // the finally releases the wake lock.
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        serviceIntent = new Intent(this, UpdateCordinatesFusedApiService.class);

        // The same intent and request code 0 give an equal PendingIntent each time, so each new
        // alarm replaces the pending one instead of adding another.
        alarmIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
        int timerServiceTime = Integer.valueOf(prefs.getString("coordinatesRefreshTime", "")) * 1000;
        // set is used below KitKat, setExact up to Lollipop, and setExactAndAllowWhileIdle from
        // Marshmallow so the alarm can still fire in Doze.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timerServiceTime, alarmIntent);
        } else if (Build.VERSION_CODES.KITKAT <= sdkVersion && sdkVersion < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timerServiceTime, alarmIntent);
        } else if (sdkVersion >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timerServiceTime, alarmIntent);
        }
    }

    //set alarm method
    private void setPUDAlarm() {
        try {
            // PUD_TIMER is in minutes, as LocationReceiver and SettingScreen read it.
            int timerServiceTime = Integer.valueOf(prefs.getString("PUD_TIMER", "")) * 60 * 1000;

            AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intentWalking = new Intent(this, UpdateLocationIntentService.class);
            // An update still pending is kept rather than put off again on every run of this service.
            if (PendingIntent.getService(this, 0, intentWalking, PendingIntent.FLAG_NO_CREATE) != null) {
                return;
            }
            PendingIntent serviceWalking = PendingIntent.getService(this, 0, intentWalking, 0);

            if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timerServiceTime, serviceWalking);
            } else if (Build.VERSION_CODES.KITKAT <= sdkVersion && sdkVersion < Build.VERSION_CODES.M) {
                mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timerServiceTime, serviceWalking);
            } else if (sdkVersion >= Build.VERSION_CODES.M) {
                mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timerServiceTime, serviceWalking);
            }
        } catch (Exception e) {
            e.printStackTrace();
            appendLog("UpdateLocationIntentService.com  " + e.toString());
        }

    }

    //if pud service is running or not
    private boolean isPudUpdateLocationServiceRunning() {
        // Scans the running services for UpdateLocationIntentService by class name. On recent
        // platform versions this list holds only the app's own services, which suffices because
        // the class sought is in this app. An empty list returns false.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        boolean isRunning = false;

        // Get a list of RunningServiceInfos across the entire system. We are
        // just interested in whether our service is contained in the list.
        List<ActivityManager.RunningServiceInfo> serviceList
                = manager.getRunningServices(Integer.MAX_VALUE);

        if (serviceList.size() <= 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;

            // The loop doesn't stop at the first match; once set, isRunning stays true.
            if (serviceName.getClassName().equals(UpdateLocationIntentService.class.getName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }


    //if activity recognition service is running or not
    private boolean isRecognizationServiceRunning() {
        // Same scan as isPudUpdateLocationServiceRunning, looking for
        // BackgroundDetectedActivitiesService.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        boolean isRunning = false;

        // Get a list of RunningServiceInfos across the entire system. We are
        // just interested in whether our service is contained in the list.
        List<ActivityManager.RunningServiceInfo> serviceList
                = manager.getRunningServices(Integer.MAX_VALUE);

        if (serviceList.size() <= 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;

            if (serviceName.getClassName().equals(BackgroundDetectedActivitiesService.class.getName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * Starts the pre-alert on the main-thread Handler from Test: the first run shows the
     * notification at once, then it repeats every 10 s.
     */
    void togglePreAlertNotification() {
        if (!updating) {
            mHandler = Test.getMainInstance();
            notificationRunnable.run();
        } else {
            // Removing every callback and message with the null token also clears anything else
            // posted on that Handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacks(notificationRunnable);
        }
    }


    /**
     * Appends "date => text" to allexception.txt in the OrbisRedAletProLog folder on external
     * storage, creating the folder and file as needed. Each entry ends with "\n\r"; failures are
     * printed and never thrown.
     */
    public void appendLog(String text) {
        try {
            Calendar c = Calendar.getInstance();
            Date d = c.getTime();
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OrbisRedAletProLog/";
            File myDir = new File(dir);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File logFile = new File(dir + "allexception.txt");
            if (logFile.exists()) {
                // An IOException while appending is dropped, so that entry is lost without notice.
                try {
                    FileWriter fileWriter = new FileWriter(logFile, true);
                    fileWriter.write(d.toString() + " => " + text);
                    fileWriter.append("\n\r");
                    fileWriter.close();
                } catch (IOException e) {
                }
            } else {
                // On first use the file is created and emptied before the first entry is written
                // without append mode.
                logFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(logFile);
                fOut.flush();
                fOut.close();
                FileWriter fileWriter = new FileWriter(logFile);
                fileWriter.append(d.toString() + " => " + text);
                fileWriter.append("\n\r");
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as appendLog, but the file name includes the stored "number" and the Android release,
     * giving one Amber log per phone number and OS version. If prefs is still null the call throws
     * inside the try and nothing is written.
     */
    public void appendLogAmberTime(String text) {
        try {

            Calendar c = Calendar.getInstance();
            Date d = c.getTime();
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OrbisRedAletProLog/";
            File myDir = new File(dir);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File logFile = new File(dir + "amber_timer_log" + prefs.getString("number", "") + "_Android" + Build.VERSION.RELEASE + ".txt");
            if (logFile.exists()) {
                try {
                    FileWriter fileWriter = new FileWriter(logFile, true);
                    fileWriter.write(d.toString() + " => " + text);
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
                fileWriter.append(d.toString() + " => " + text);
                fileWriter.append("\n\r");
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as appendLogAmberTime, writing to a ForegroundService_Log file keyed by number
     * and Android release.
     */
    public void appendLogForUpdateCoordinate(String text) {
        try {

            Calendar c = Calendar.getInstance();
            Date d = c.getTime();
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OrbisRedAletProLog/";
            File myDir = new File(dir);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File logFile = new File(dir + "ForegroundService_Log_" + prefs.getString("number", "") + "_android" + Build.VERSION.RELEASE + ".txt");
            if (logFile.exists()) {
                try {
                    FileWriter fileWriter = new FileWriter(logFile, true);
                    fileWriter.write(d.toString() + " => " + text);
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
                fileWriter.append(d.toString() + " => " + text);
                fileWriter.append("\n\r");
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a running Amber countdown only when CounterClass has an instance and a time string:
     * clears handlers and the saved time, stops AmberService, resets and cancels the counter, then
     * sends "AMSP". Otherwise it does nothing; exceptions are printed only.
     */
    void stopAmberTimer() {
        try {
            counterClass = CounterClass.getInstance();
            if (counterClass != null && CounterClass.getFormatedTime() != null) {

                clearHandlers();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("millisInFuture", "");
                editor.putString("countDownInterval", "");
                editor.commit();
                Intent intentHandlerService = new Intent(getApplicationContext(), AmberService.class);
                stopService(intentHandlerService);
                CounterClass.setFormatedTime();
                counterClass.cancel();

                counterClass = null;
                GeoFenceSignals.sendGeoFenceSignal(OrbisRedAlert.getAppContext(), "AMSP");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fetches both Handlers from Test before clearing its instances, then removes the pending
     * pre-alert notifications from the main Handler.
     */
    void clearHandlers() {
        mHandler = Test.getMainInstance();
        handler = Test.getSubInstance();
        mHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacks(notificationRunnable);
        handler.removeCallbacks(null);
        Test.clearInstance();
    }

    /**
     * stopForeground(true) also removes the ongoing notification; the notification manager fetched
     * above is not used for the result.
     */
    public void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        stopForeground(true);
    }


    /**
     * Posts a HomeSafe or Amber notification only on O and later; on older versions nothing is
     * shown or vibrated. Tapping it opens TabHostActivity with MapScreen set to "true".
     */
    public void notification(String title, String message) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager manager = (NotificationManager) OrbisRedAlert.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intent = new Intent(UpdateCordinatesFusedApiService.this, TabHostActivity.class).putExtra("MapScreen", "true");
                PendingIntent pendingIntent = PendingIntent.getActivity(UpdateCordinatesFusedApiService.this, 0, intent, 0);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                long pattern[] = new long[]{1000, 1000, 1000, 1000, 1000};
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // In the pattern the first 1000 ms is a delay, then on and off alternate; -1 means
                // the pattern plays once.
                vibrator.vibrate(pattern, -1);
                String channelId = "my_channel_01";

                Notification.Builder notificationBuilder = new Notification.Builder(UpdateCordinatesFusedApiService.this, channelId)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pendingIntent);

                // The channel is created on every call. Once a channel with this id exists,
                // recreating it doesn't change its sound, importance or vibration, so whichever of
                // this method and showNotification runs first sets those.
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_01",
                        "Notifications",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(notification, audioAttributes);
                notificationChannel.setDescription("Important Notification");
                notificationChannel.enableLights(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.shouldShowLights();
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
                notificationChannel.enableVibration(true);
                manager.createNotificationChannel(notificationChannel);
                // Uses id 1, the same as showNotification, so a HomeSafe notice and the Amber
                // alert replace each other.
                manager.notify(1, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The Amber pre-alert: on O and later it uses the shared channel id with notify id 1; below O
     * it uses the default sound, vibration and lights with id 101. Tapping either opens
     * SetAmberScreen.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationManager manager = (NotificationManager) OrbisRedAlert.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(UpdateCordinatesFusedApiService.this, SetAmberScreen.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(UpdateCordinatesFusedApiService.this, 0, intent, 0);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            long pattern[] = new long[]{1000, 1000, 1000, 1000, 1000};
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(pattern, -1);
            String channelId = "my_channel_01";

            Notification.Builder notificationBuilder = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle("Amber Alert")
                    .setContentText("Amber Alert")
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent);

            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01",
                    "My Notifications",
                    NotificationManager.IMPORTANCE_MAX);
            notificationChannel.setSound(notification, audioAttributes);
            notificationChannel.setDescription("Amber Alert");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.shouldVibrate();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
            notificationChannel.enableVibration(true);
            manager.createNotificationChannel(notificationChannel);
            manager.notify(1, notificationBuilder.build());
        } else {

            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // prepare intent which is triggered if the
            // notification is selected

            Intent intent = new Intent(this, SetAmberScreen.class);
            // Request code 0 with this intent gives the same PendingIntent on every repeat of the
            // alert.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

            // build notification
            NotificationCompat.Builder n = new NotificationCompat.Builder(this);

            n.setContentTitle("Amber Alert");
            n.setTicker("Amber Alert");
            n.setAutoCancel(true);
            n.setDefaults(Notification.DEFAULT_ALL);
            n.setSmallIcon(R.drawable.app_icon);
            n.setContentIntent(pIntent);

            notificationManager.notify(101, n.build());
        }
    }
}
