/*
 * Restarts background location and alert work after a device boot, and stops a running countdown
 * at shutdown. On boot it sets "Reboot" in the shared preferences. If the stored STATUS is "1", it
 * records "PWON" as the trigger, schedules alarms for the location services and, a second later,
 * sends the PWON signal; when the app's standby bucket is restricted it also posts a
 * high-importance notification. On API 28 and lower it also registers a geofence around the saved
 * coordinates. A GoogleApiClient built in onReceive starts a one-minute location monitor each time
 * it connects. Through OnSmsSendCallback it sends an SMS and stores a local record when the send
 * fails with certain errors.
 */
package com.torlenix.net;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.torlenix.OrbisRedAlert;
import com.torlenix.R;
import com.torlenix.SplashScren;
import com.torlenix.Util.CounterClass;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.ServiceCall;
import com.torlenix.Util.Session;
import com.torlenix.Util.Utility;
import com.torlenix.activity.DashboardScreen;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.activity.OrbisActivity;
import com.torlenix.interfaces.OnSmsSendCallback;
import com.torlenix.model.AllSignalModel;

public class LocationReceiver extends BroadcastReceiver implements OnSmsSendCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Read once per instance; compared against 19 and 23 to choose which AlarmManager method
     * schedules each alarm.
     */
    final  int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * status holds the STATUS preference read on boot; only "1", compared case-insensitively,
     * starts the boot work, and its initial empty value never matches.
     */
    String  placeholderText = "", placeholderLabel = "",status="";
    /**
     * Assigned on the boot path, before the delayed runnables run; showLocalNotification uses it
     * for system services, and sendSMS and updateSmsCallBack pass it to Session.
     */
    Context appContext;
    /**
     * The SMS_SENT and SMS_DELIVERED receivers of the last send, from whichever instance made it,
     * so that the next send unregisters them.
     */
    private static BroadcastReceiver broadcastReceiver, deliveredReceiver;
    private Session mSession;
    /**
     * Built once per instance in onReceive; startGeofencing connects it, and the one-minute timer
     * in startLocationMonitor disconnects it.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set by startGeofencing; once it is non-null, getGeofencePendingIntent returns it unchanged.
     */
    private PendingIntent pendingIntent;
    private GeofencingRequest geofencingRequest;
    /**
     * Replaced on each sendSMS call, and filled by that call's SMS_SENT receiver when a failure is
     * recorded.
     */
    private AllSignalModel allSignalModel;
    private  CounterClass counterClass;
    /**
     * Assigned at the start of onReceive; stopMonitoring and sendSMS read it, so onReceive must
     * have run on this instance before either is called.
     */
    SharedPreferences prefs;
    /**
     * 10000 * 1 = 10,000 ms, the delay between runs of periodicTask.
     */
    private static final int INTERVAL_update = 10000*1;
    /**
     * Both are taken from Test in clearHandlers, and mHandler is also where periodicTask re-posts
     * itself.
     */
    private Handler handler,mHandler;
    /**
     * Each run schedules the next one on mHandler after INTERVAL_update (10 s), so it repeats
     * until clearHandlers removes the callbacks.
     */
    Runnable periodicTask = new Runnable(){
        public void run() {

            mHandler.postDelayed(periodicTask, INTERVAL_update);
        }
    };
    /**
     * Builds one circular geofence with a fixed request id that reports enter and exit within
     * about 1 s. The radius comes from the "radius" preference parsed with Float.valueOf: "150"
     * gives 150 m, and an empty or non-numeric value makes Float.valueOf throw
     * NumberFormatException.
     */
    private Geofence getGeofence(double lat, double lng) {
        return new Geofence.Builder()
                .setRequestId("Orbis")
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setCircularRegion(lat, lng, Float.valueOf(new Session(OrbisRedAlert.getAppContext()).getPrefrences("radius", "").toString()))
                .setNotificationResponsiveness(1000)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * Returns the cached intent when there is one; otherwise builds a service PendingIntent for
     * GeofenceRegistrationService with request code 0 and FLAG_UPDATE_CURRENT, so repeated builds
     * match the same PendingIntent.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(OrbisRedAlert.getAppContext(), GeofenceRegistrationService.class);
        return PendingIntent.getService(OrbisRedAlert.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Runs only on API 26 and above and does nothing on lower versions. It vibrates the device
     * directly, creates a high-importance channel with sound, red light and vibration, and posts
     * notification id 1, so a second call replaces the first. Tapping the notification opens
     * SplashScren. Any exception is printed and swallowed.
     */
    private void showLocalNotification(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {

            try {
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION );
                NotificationManager notificationManager=(NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent pendingIntent= PendingIntent.getActivity(appContext, 0, new Intent(context, SplashScren.class),0);
                String channelId="my_channel_01";
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                // The first value is a delay and the rest alternate on and off: wait 1 s, vibrate
                // 1 s, pause 1 s, vibrate 1 s, pause 1 s. Passing -1 as the repeat index plays the
                // pattern once.
                long[] pattern = {1000, 1000, 1000, 1000, 1000};
                Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(pattern, -1);
                Notification.Builder  notification=new Notification.Builder(appContext,channelId)
                        .setSmallIcon(R.drawable.app_icon).setContentTitle("IMPORTANT ORBIS RED ALERT NOTIFICATION")
                        .setContentText("Please click this notification to ensure the Red Alert application continues to function")
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setStyle(new Notification.BigTextStyle().bigText("Please click this notification to ensure the Red Alert application continues to function"));
                // The channel is created before notify because, on API 26 and above, a
                // notification posted to a channel id that does not exist is not shown.
                NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(alarmSound, audioAttributes);
                notification.setContentIntent(pendingIntent);
                channel.setDescription("Important Notification");
                channel.enableLights(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.shouldShowLights();
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.RED);
                channel.setVibrationPattern(pattern);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
                notificationManager.notify(1,notification.build());
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called from onConnected, so every successful connect of googleApiClient starts a new
     * listener and a new one-minute disconnect timer.
     */
    private void startLocationMonitor() {
        Log.d("tyt", "start location monitor");
        // Asks for a fix every 2 seconds at high accuracy, accepting updates as often as every
        // second; the first location is logged and the updates are then removed. A minute on, fix
        // or none, the updates end and the client disconnects (geofencing, which adds its geofence
        // through it a second after a boot, is done by then).
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(2000)
                .setFastestInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        final LocationListener monitor = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d("tyt", "Location Change Lat Lng "+location.getLatitude()+" "+location.getLongitude());
                // The listener removes itself after the first fix, so each monitor logs at most
                // one location.
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        };
        // Without location permission the request throws SecurityException. It is only logged, and
        // the one-minute disconnect below still runs.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, monitor);
        } catch (SecurityException e) {
            Log.d("tyt", e.getMessage());
        }
        // Posted to the main looper, so it runs whether or not a fix ever arrives.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removing updates is skipped when the client is already disconnected, because the
                // fused API needs a connected client.
                if (googleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, monitor);
                }
                // Disconnects in every case, so a later connect() calls onConnected again and
                // starts a fresh monitor.
                googleApiClient.disconnect();
            }
        }, 60 * 1000);
    }
    /**
     * Connects the client, then after 1 s reads GeolatSaved. If it is empty, a toast is shown and
     * nothing is registered. Otherwise the geofence request is built and added only if the client
     * is connected at that moment. The connect is asynchronous, and if it has not finished within
     * the delay the geofence is not added and this method does not retry.
     */
    void startGeofencing() {
        // connect() does nothing while googleApiClient is null; onReceive builds the client before
        // it calls this method.
        connect();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String latLng=new Session(OrbisRedAlert.getAppContext()).getPrefrences("GeolatSaved", "").toString();
                if (!latLng.isEmpty()) {
                    Log.d("LocationReceiver", "Start geofencing monitoring call");
                    // A connect call on a client that is already connected or connecting does
                    // nothing.
                    googleApiClient.connect();

                    Toast.makeText(OrbisRedAlert.getAppContext(),"startgeofece", Toast.LENGTH_SHORT).show();
                    pendingIntent = getGeofencePendingIntent();
                    // INITIAL_TRIGGER_ENTER fires an enter transition at once if the device is
                    // already inside the region. Only the latitude is checked for emptiness, and
                    // both saved strings must parse with Double.valueOf, for example "12.5" and
                    // "-3.25".
                    geofencingRequest = new GeofencingRequest.Builder()
                            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                            .addGeofence(getGeofence(Double.valueOf(new Session(OrbisRedAlert.getAppContext()).getPrefrences("GeolatSaved", "").toString()),Double.valueOf(new Session(OrbisRedAlert.getAppContext()).getPrefrences("GeolngSaved", "").toString()))).build();
                    // This checks the state at the end of the 1 s delay; it does not wait for the
                    // connection to complete.
                    if (!googleApiClient.isConnected()) {
                        Log.d("LocationReceiver", "Google API client not connected");
                        Toast.makeText(OrbisRedAlert.getAppContext(), "Google API",Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The result arrives asynchronously, and success or failure is
                            // reported only by toast and log.
                            LocationServices.GeofencingApi.addGeofences(googleApiClient, geofencingRequest, pendingIntent).setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    if (status.isSuccess()) {
                                        Toast.makeText(OrbisRedAlert.getAppContext(), "Successfully Geofencing Connected",Toast.LENGTH_SHORT).show();
                                    } else {
                                        Log.d("LocationReceiver", "Failed to add Geofencing " + status.getStatus());
                                        Toast.makeText(OrbisRedAlert.getAppContext(), "Failed to add Geofencing",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (SecurityException e) {
                            Log.d("LocationReceiver", e.getMessage());
                            Toast.makeText(OrbisRedAlert.getAppContext(), e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    Toast.makeText(OrbisRedAlert.getAppContext(), "no save location",Toast.LENGTH_SHORT).show();
                }
            }
        },1000);
    }
    /**
     * Clears the saved countdown values (millisInFuture and countDownInterval) whether or not a
     * countdown exists. Only when the CounterClass singleton exists and holds a formatted time
     * does it clear the handlers, stop AmberIntentService and AmberService, reset the time, cancel
     * the counter and send the "AMSP" geofence signal. Exceptions are printed and swallowed.
     */
    void stopMonitoring() {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("millisInFuture","");
            editor.putString("countDownInterval","");
            editor.commit();
            counterClass= CounterClass.getInstance();
            if (counterClass != null && CounterClass.getFormatedTime() != null) {
                clearHandlers();
                Intent intent = new Intent(OrbisRedAlert.getAppContext(), AmberIntentService.class);
                OrbisRedAlert.getAppContext().stopService(intent);
                Intent intent1 = new Intent(OrbisRedAlert.getAppContext(), AmberService.class);
                OrbisRedAlert.getAppContext().stopService(intent1);
                CounterClass.setFormatedTime();
                counterClass.cancel();
                counterClass = null;
                final String signalName = "AMSP";
                GeoFenceSignals.sendGeoFenceSignal(OrbisRedAlert.getAppContext(),signalName);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * The handlers must be fetched from Test before Test.clearInstance() runs. A null token in
     * removeCallbacksAndMessages removes every pending callback and message on mHandler, including
     * periodicTask.
     */
    void clearHandlers(){
        mHandler = Test.getMainInstance();
        handler = Test.getSubInstance();
        mHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacks(periodicTask);
        handler.removeCallbacks(null);
        Test.clearInstance();
    }
    /**
     * Null-guarded because the client exists only after onReceive has built it.
     */
    public void connect() {
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }
    /**
     * prefs is loaded before any action check, so the shutdown branch can use it too. The action
     * must be non-null, because both equals checks call methods on it.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
          Log.e("LocationReceiver", "before intent");
          prefs = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
          Toast.makeText(context, "Application restart successful", Toast.LENGTH_SHORT).show();
          // Built only once per instance; after building, connect() leads to onConnected and
          // startLocationMonitor.
          if (googleApiClient == null) {
              googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                      .addConnectionCallbacks(this)
                      .addOnConnectionFailedListener(this).build();
              googleApiClient.connect();
          }
          if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
              prefs = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = prefs.edit();
              // "Reboot" is set to "true" on every boot, before and regardless of the STATUS
              // check.
              editor.putString("Reboot", "true");
              editor.commit();
              Toast.makeText(context, "Reboot", Toast.LENGTH_SHORT).show();
              mSession=new Session(OrbisRedAlert.getAppContext());
              Log.e("Receiver", "Orbis");
              // SDK_INT > 28 means API 29 and above; the else branch covers API 28 and below.
              if(Build.VERSION.SDK_INT>28){
                  try {
                      new Session(context);
                      // Registers this receiver as the SMS callback, so updateSmsCallBack can
                      // reach sendSMS.
                      Session.setSMSCallBack(this);
                      appContext=context;
                      Log.e("LocationReceiver", "BootRecevier");
                      prefs = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
                      status = prefs.getString("STATUS","");

                      Log.e("LocationReceiver", "onReceive");
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
                  try {
                      // If the preference read above failed, status keeps its previous value, and
                      // any value other than "1" skips all boot work.
                      if (status.equalsIgnoreCase("1")) {
                          Log.e("LocationReceiver", "verifystatus");
                          SharedPreferences.Editor editor1 = prefs.edit();
                          editor1.putString("Triggerfrom", "PWON");
                          editor1.commit();
                          // Without a Looper argument the Handler uses the calling thread's
                          // looper, which for onReceive is the main thread; the work runs 1 s
                          // later.
                          new Handler().postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  Log.e("LocationReceiver", "handler");
                                  startCoordinateFromFusedLocation(context);
                                  // Scheduling a job happens only on this API 29+ path; the API 28
                                  // and lower path sets an alarm instead.
                                  Utility.scheduleJob(context);
                                  if(Build.VERSION.SDK_INT>=28){
                                      // Standby buckets 20, 30 and 40 restrict background work
                                      UsageStatsManager usageStatsManager=(UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
                                      if(usageStatsManager!=null){
                                          Log.d("Test", "getAppStandbyBucket():"+usageStatsManager.getAppStandbyBucket());
                                          // getAppStandbyBucket is called up to three times here;
                                          // any other bucket value shows no notification.
                                          if(usageStatsManager.getAppStandbyBucket()==20||usageStatsManager.getAppStandbyBucket()==30||usageStatsManager.getAppStandbyBucket()==40)
                                              showLocalNotification(context);
                                      }
                                  }

                                  // The PWON signal goes out after the alarm is set and any
                                  // notification is shown.
                                  PwonSignal.sendPWONSignal(context,"PWON");
                                  Log.e("LocationReceiver", "PWON");
                              }
                          }, 1000);
                      }

                      Log.e("LocationReceiver", "commit");
                  } catch (Exception e) {
                      e.printStackTrace();
                      Log.e("LocationReceiver", "catch");
                  }
              }
              else {
                  try {
                      new Session(context);
                      Session.setSMSCallBack(this);
                      appContext=context;
                      Log.e("LocationReceiver", "BootRecevier");
                      prefs = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
                      status = prefs.getString("STATUS", "");
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
                  try {
                      if (status.equalsIgnoreCase("1")) {
                          // On this path geofencing and the 15 s fused-location alarm start at
                          // once, before Triggerfrom is written and before the delayed block runs.
                          startGeofencing();
                          startCoordinateFromFusedLocation(context);
                          Log.e("LocationReceiver", "verifystatus");
                          SharedPreferences.Editor editor1 = prefs.edit();
                          editor1.putString("Triggerfrom", "PWON");
                          editor1.commit();
                          new Handler().postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  Log.e("LocationReceiver", "handler");
                                  AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                  Intent intent1 = new Intent(context, UpdateLocationIntentService.class);
                                  // Request code 0 with no flags identifies the
                                  // UpdateLocationIntentService alarm.
                                  PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent1, 0);
                                  int interval_timer;
                                  // PUD_TIMER is in minutes. "5" gives 5 * 60 * 1000 = 300,000 ms,
                                  // and an empty value or "0" falls back to 900,000 ms (15 min).
                                  // The product is an int, so 35,792 or more minutes exceeds
                                  // Integer.MAX_VALUE; 35,791 gives 2,147,460,000 ms.
                                  if (prefs.getString("PUD_TIMER", "") != null && !prefs.getString("PUD_TIMER", "").isEmpty() && !prefs.getString("PUD_TIMER", "").equalsIgnoreCase("0")) {
                                      interval_timer = Integer.valueOf(prefs.getString("PUD_TIMER", "")) * 60 * 1000;
                                  } else {
                                      interval_timer = 15 * 60 * 1000;
                                  }
                                  Log.e("LocationReceiver", String.valueOf(interval_timer));
                                  // Below API 19 the alarm is a one-shot wall-clock alarm. From 19
                                  // to 22 it is an inexact repeating alarm on elapsed time. From
                                  // 23 on it is a one-shot exact alarm allowed in idle mode. So
                                  // only the 19 to 22 case repeats by itself.
                                  if (sdkVersion < 19) {
                                      alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                                              + interval_timer, alarmIntent);
                                  } else if (19 <= sdkVersion && sdkVersion < 23) {
                                      alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval_timer, interval_timer, alarmIntent);
                                  } else if (sdkVersion >= 23) {
                                      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                                              + interval_timer, alarmIntent);
                                  }
                                  if(Build.VERSION.SDK_INT>=28){
                                      // Standby buckets 20, 30 and 40 restrict background work
                                      UsageStatsManager usageStatsManager=(UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
                                      if(usageStatsManager!=null){
                                          Log.d("Test", "getAppStandbyBucket():"+usageStatsManager.getAppStandbyBucket());
                                          if(usageStatsManager.getAppStandbyBucket()==20||usageStatsManager.getAppStandbyBucket()==30||usageStatsManager.getAppStandbyBucket()==40)
                                              showLocalNotification(context);
                                      }
                                  }

                                  PwonSignal.sendPWONSignal(context,"PWON");
                                  Log.e("LocationReceiver", "PWON");
                              }
                          }, 1000);
                      }

                      Log.e("LocationReceiver", "commit");
                  } catch (Exception e) {
                      e.printStackTrace();
                      Log.e("LocationReceiver", "catch");
                  }
              }
          }
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SHUTDOWN)) {
                Log.e("LocationReceiver", "ACTION_SHUTDOWN intent");
                stopMonitoring();
            }
        }
    /**
     * The destination and body are taken from preferences that this method writes just before
     * sending: "ambernumber" gets a fixed number and "messageTypeo" gets message, so myNumber does
     * not choose the recipient. It registers receivers for SMS_SENT and SMS_DELIVERED, then sends
     * the text. myName is stored as the message type of any failure record.
     */
    public void sendSMS(final String myNumber, final String myName, final Context context,final String message) {
        OrbisActivity.databaseHelper = new DatabaseHelper(OrbisRedAlert.getAppContext());
        try {
            // Unregisters the SMS_SENT and SMS_DELIVERED receivers of a previous call; the first
            // call has none and the exception is caught.
            context.unregisterReceiver(broadcastReceiver);
            context.unregisterReceiver(deliveredReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        allSignalModel = new AllSignalModel();
        Log.e("tests", message);
        // commit() writes synchronously, so the reads at the send below see these values.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sun", message);
        editor.putString("ambernumber", "07700900123");
        editor.putString("messageTypeo", message);
        editor.commit();
        // Both PendingIntents use request code 0 and no flags; their actions match the
        // IntentFilters registered below.
        PendingIntent sent = PendingIntent.getBroadcast(OrbisRedAlert.getAppContext(), 0, new Intent("SMS_SENT"), 0);
        final PendingIntent delivered = PendingIntent.getBroadcast(OrbisRedAlert.getAppContext(), 0, new Intent("SMS_DELIVERED"), 0);
        // The delivery receiver reads the result code and takes no other action.
        deliveredReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                final int resultCode  = getResultCode();
            }
        };
        OrbisRedAlert.getAppContext().registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"));
        Log.e("negi", "233");
        // Handles the sent report for this send, using the allSignalModel created in this call.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                Log.e("negi", "onReceive");
                int resultCode = getResultCode();
                // For radio off, a record is built from the Dashboard and Update_locationCall
                // static state and stored, and the offline UI is refreshed. Coordinates are left
                // blank when gpsPosition is "1".
                if (resultCode == SmsManager.RESULT_ERROR_RADIO_OFF) {
                    allSignalModel.setSpeed("v1.2.0");
                    allSignalModel.setImei("");
                    allSignalModel.setInterval("");
                    // An empty eventStatus is stored as "Start Shift"; any other value is kept as
                    // is.
                    if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                        allSignalModel.setStatusType("Start Shift");
                    } else {
                        allSignalModel.setStatusType(DashboardScreen.eventStatus);
                    }
                    allSignalModel.setPostType(Update_locationCall.postype);
                    // The date and time strings are joined with nothing between them.
                    allSignalModel.setPostDateTime(Update_locationCall.currentDate + Update_locationCall.currentTime);
                    if(!DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                        allSignalModel.setCurrentLng(Update_locationCall.currentLong);
                        allSignalModel.setCurrentLat(Update_locationCall.currentLat);
                    }
                    else {
                        allSignalModel.setCurrentLng(" ");
                        allSignalModel.setCurrentLat(" ");
                    }
                    allSignalModel.setMessageType(myName);
                    allSignalModel.setNumber(prefs.getString("number", ""));
                    allSignalModel.setDate(ServiceCall.getCurrentDate());
                    allSignalModel.setTime(ServiceCall.getCurrentTimeDB());
                    OrbisActivity.databaseHelper.createProductTable(allSignalModel);
                    new DashboardScreen().changeOfflineUi();
                }

                // Failed sends are stored locally
                switch (getResultCode()) {
                    // A successful send and a null PDU store nothing. Generic failure and no
                    // service each store a record that always includes the coordinates.
                    case Activity.RESULT_OK:
                        break;

                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Log.e("tests", message);
                        allSignalModel.setSpeed("v1.2.0");
                        allSignalModel.setImei("");
                        allSignalModel.setInterval("");
                        if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                            allSignalModel.setStatusType("Start Shift");
                        } else {
                            allSignalModel.setStatusType(DashboardScreen.eventStatus);
                        }
                        allSignalModel.setPostType(Update_locationCall.postype);
                        allSignalModel.setPostDateTime(Update_locationCall.currentDate + Update_locationCall.currentTime);
                        allSignalModel.setCurrentLng(Update_locationCall.currentLong);
                        allSignalModel.setCurrentLat(Update_locationCall.currentLat);
                        allSignalModel.setMessageType(myName);
                        allSignalModel.setNumber(prefs.getString("number", ""));
                        allSignalModel.setDate(ServiceCall.getCurrentDate());
                        allSignalModel.setTime(ServiceCall.getCurrentTimeDB());
                        OrbisActivity.databaseHelper.createProductTable(allSignalModel);
                        break;

                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        allSignalModel.setSpeed("v1.2.0");
                        allSignalModel.setImei("");
                        allSignalModel.setInterval("");
                        if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                            allSignalModel.setStatusType("Start Shift");
                        } else {
                            allSignalModel.setStatusType(DashboardScreen.eventStatus);
                        }
                        allSignalModel.setPostType(Update_locationCall.postype);
                        allSignalModel.setPostDateTime(Update_locationCall.currentDate + Update_locationCall.currentTime);
                        allSignalModel.setCurrentLng(Update_locationCall.currentLong);
                        allSignalModel.setCurrentLat(Update_locationCall.currentLat);
                        allSignalModel.setMessageType(myName);
                        allSignalModel.setNumber(prefs.getString("number", ""));
                        allSignalModel.setDate(ServiceCall.getCurrentDate());
                        allSignalModel.setTime(ServiceCall.getCurrentTimeDB());
                        OrbisActivity.databaseHelper.createProductTable(allSignalModel);
                        break;

                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        break;

                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        allSignalModel.setSpeed("v1.2.0");
                        allSignalModel.setImei("");
                        allSignalModel.setInterval("");
                        if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                            allSignalModel.setStatusType("Start Shift");
                        } else {
                            allSignalModel.setStatusType(DashboardScreen.eventStatus);
                        }
                        allSignalModel.setPostType(Update_locationCall.postype);
                        allSignalModel.setPostDateTime(Update_locationCall.currentDate + Update_locationCall.currentTime);
                        allSignalModel.setCurrentLng(Update_locationCall.currentLong);
                        allSignalModel.setCurrentLat(Update_locationCall.currentLat);
                        allSignalModel.setMessageType(myName);
                        allSignalModel.setNumber(prefs.getString("number", ""));
                        allSignalModel.setDate(ServiceCall.getCurrentDate());
                        allSignalModel.setTime(ServiceCall.getCurrentTimeDB());
                        OrbisActivity.databaseHelper.createProductTable(allSignalModel);
                        break;
                }
            }
        };
        // The receiver is registered before sendTextMessage so the SMS_SENT broadcast for this
        // send is not missed.
        OrbisRedAlert.getAppContext().registerReceiver(broadcastReceiver, new IntentFilter("SMS_SENT"));
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(prefs.getString("ambernumber", ""), null, prefs.getString("messageTypeo", ""), sent, delivered);
        Log.e("negi", "registerReceiver");
        Log.e("updateSmsCallBack", "IntentFilter");
        // Sets this instance as the SMS callback again after the send.
        new Session(appContext);
        Session.setSMSCallBack(this);
    }
  /**
   * Sets a one-shot alarm 15 s (15 * 1000 ms) ahead that starts UpdateCordinatesFusedApiService.
   * From API 19 to 22 it uses setExact, and from 23 on setExactAndAllowWhileIdle. Because the
   * PendingIntent (request code 0) is the same each time, a second call replaces the pending alarm
   * instead of adding one.
   */
  public void  startCoordinateFromFusedLocation(Context context){
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      Intent intent1 = new Intent(context, UpdateCordinatesFusedApiService.class);
      PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent1, 0);
      int interval_timer = 15 * 1000;
      if (sdkVersion < 19) {
          alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                  + interval_timer, alarmIntent);
      } else if (19 <= sdkVersion && sdkVersion < 23) {
          alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                  + interval_timer, alarmIntent);
      } else if (sdkVersion >= 23) {
          alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                  + interval_timer, alarmIntent);
      }
  }

    @Override
    public void updateSmsCallBack(String name) {
        Log.e("updateSmsCallBack", "signalName");
        new Session(appContext);
        Session.setSMSCallBack(this);
        sendSMS("07700900123", name, appContext, DashboardScreen.sMessageType);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationMonitor();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
