/*
 * Turns activity-recognition results into periodic "PUD" signals and logs each detected activity
 * along the way. onHandleIntent runs on the IntentService worker thread, loads preferences and
 * passes every probable activity to broadcastActivity, which writes a log line and calls
 * handleUserActivity. That method refreshes the stored "time since last update" text. When
 * confidence exceeds 30 and the minutes since the stored oldPudTime reach the
 * gpsFrequencyUpdateTime setting, it stamps a new oldPudTime and sends the signal. oldPudTime, in
 * epoch seconds, is the state shared by printDifference, pudTimeDifference and handleUserActivity.
 */
package com.torlenix.net;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.torlenix.OrbisRedAlert;
import com.torlenix.R;
import com.torlenix.Util.Session;
import com.torlenix.activity.GlobalConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Handle the activity that Google Play services thinks that user is doing
 * in the background
 */

public class DetectedActivitiesIntentService extends IntentService {
    protected static final String TAG = "DetectedActivitiesIntentService";
    /**
     * Assigned at the start of onHandleIntent; appendLog and handleUserActivity read it, so they
     * depend on that assignment having run first.
     */
    SharedPreferences preferences;
    /**
     * Filled by printDifference and stored by handleUserActivity; it stays null until
     * printDifference succeeds once.
     */
    private String timeDashboardUpdate;
    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public DetectedActivitiesIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    /**
     * Handles incoming activity recognition results.
     * @param intent The Intent carrying the activity recognition result.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        preferences=getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        // Get the list of the probable activities associated with the current state of the
        // device. Each activity is associated with a confidence level, which is an int between
        // 0 and 100.
        ArrayList<DetectedActivity> detectedActivities = (ArrayList) result.getProbableActivities();

        // Activities are handled in list order. A PUD sent for one activity resets oldPudTime
        // before the next activity is checked, so one result sends at most one signal whenever the
        // configured frequency is above zero.
        for (DetectedActivity activity : detectedActivities) {
            Log.e(TAG, "Detected activity: " + activity.getType() + ", " + activity.getConfidence());

            broadcastActivity(activity);
        }
    }

    /**
     * Logs the detected activity and hands it on for handling.
     */
    private void broadcastActivity(DetectedActivity activity) {
        // The elapsed figure in the log is whole minutes since the last PUD, taken before
        // handleUserActivity can reset it.
        appendLog("Activity Broadcast fired and movement detected at "+ String.valueOf(System.currentTimeMillis() / 1000)+" Activity: "+ activity.getType() + " Confidence: "+ String.valueOf(activity.getConfidence())+" Time elapsed: "+String.valueOf(pudTimeDifference()));
        handleUserActivity(activity.getType(), activity.getConfidence());

    }
    /**
     * Takes epoch seconds. The "hh" field is the 12-hour hour and the pattern has no AM/PM marker,
     * so 01:00 and 13:00 print the same.
     */
    private String getDate(long time) {
        Date date = new Date(time*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy hh:mm:ss"); // the format of your date
        sdf.setTimeZone(Calendar.getInstance().getTimeZone()); // give a timezone reference for formatting
        return sdf.format(date);
    }
    // Sends a PUD signal when the activity is confident enough and the update interval has passed
    private void handleUserActivity(int type,int confidence) {
        // The label starts as unknown and changes only inside the PUD branch.
        CharSequence label = getString(R.string.activity_unknown);
        // Runs for every activity, low-confidence ones included, so the dashboard text is
        // refreshed on each result.
        printDifference();
        if(confidence>30) {
            Log.e("Type", String.valueOf(type));
            // Compares whole minutes with the saved frequency parsed as a number. For example, an
            // oldPudTime 600 seconds ago gives 10, which passes for "10" but not "11". With no
            // stored time the difference is 0, so a signal goes out only for a setting of 0 or
            // less. A frequency never stored is sign-in's default of 15 minutes.
            if (pudTimeDifference()>=Long.valueOf(preferences.getString("gpsFrequencyUpdateTime","15"))){
                // Stamping the new time first means any later check within the same result
                // measures from now.
                new Session(DetectedActivitiesIntentService.this).setPrefrences("oldPudTime",String.valueOf(System.currentTimeMillis() / 1000));
                new Session(DetectedActivitiesIntentService.this).getUpdateTime(timeDashboardUpdate);
                new Session(DetectedActivitiesIntentService.this).setPrefrences("TimeDashBoard",timeDashboardUpdate);
                 // Types with no case here, such as tilting, keep the unknown label.
                 switch (type) {
                    case DetectedActivity.IN_VEHICLE:
                        label = getString(R.string.activity_in_vehicle);
                        break;
                    case DetectedActivity.ON_BICYCLE:
                        label = getString(R.string.activity_on_bicycle);
                        break;
                    case DetectedActivity.ON_FOOT:
                        label = getString(R.string.activity_on_foot);
                        break;
                    case DetectedActivity.STILL:
                        label = getString(R.string.activity_still);
                        break;
                    case DetectedActivity.RUNNING:
                        label = getString(R.string.activity_running);
                        break;
                    case DetectedActivity.WALKING:
                        label = getString(R.string.activity_walking);
                        break;
                    case DetectedActivity.UNKNOWN:
                        label = getString(R.string.activity_unknown);
                        break;
                }
                // Uses the application context, which outlives this service; an IntentService
                // stops itself once its queued intents are handled.
                GeoFenceSignals.sendGeoFenceSignal(OrbisRedAlert.getAppContext(), "PUD");
            }
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Same logging scheme as the amber log, but into an "Activity_log_" file. If preferences has
     * not been loaded yet, the lookup throws and the line is dropped.
     */
    public void appendLog(String text) {
        try {
            Date currentTime = Calendar.getInstance().getTime();
            String path = getFilesDir().getAbsolutePath() + "/OrbisRedAletProLog/";

            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String file_name="Activity_log_"+ preferences.getString("number","")+"_Android"+Build.VERSION.RELEASE+".txt";
            File logFile = new File(path+file_name);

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

    /**
     * Turns the gap since oldPudTime into its largest whole unit. For example, 90 minutes gives 0
     * days and 1 hour, so "1 hour(s) ago"; a gap under a minute gives the seconds text.
     */
    public void printDifference() {

        try {
            // A missing or non-numeric oldPudTime makes Long.valueOf throw, which leaves
            // timeDashboardUpdate unchanged.
            Date oldTime = new Date(Long.valueOf(new Session(DetectedActivitiesIntentService.this).getPrefrences("oldPudTime","").toString())*1000);
            //milliseconds
            Date now = new Date();
            long different = now.getTime() - oldTime.getTime();

            // Each unit is the total elapsed time in that unit, not a remainder, so the checks
            // below pick the first non-zero one from the top.
            int elapsedDays = (int) (different / (1000 * 60 * 60 * 24));
            int elapsedHours = (int) (different / (1000 * 60 * 60));
            int elapsedMinutes = (int) (different / (1000 * 60));
            long elapsedSeconds = different / 1000;
            if (elapsedDays > 0) {
                timeDashboardUpdate = String.valueOf(elapsedDays) + " day(s) ago";
            } else if (elapsedHours > 0) {
                timeDashboardUpdate = String.valueOf(elapsedHours) + " hour(s) ago";
            } else if (elapsedMinutes > 0) {
                timeDashboardUpdate = String.valueOf(elapsedMinutes) + " minute(s) ago";
            } else {
                timeDashboardUpdate = " A few seconds ago";
            }
            new Session(DetectedActivitiesIntentService.this).getUpdateTime(timeDashboardUpdate);
            new Session(DetectedActivitiesIntentService.this).setPrefrences("TimeDashBoard",timeDashboardUpdate);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns whole minutes since oldPudTime, truncated; any parse failure, including no stored
     * time, returns 0.
     */
    public long pudTimeDifference() {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/M/yyyy hh:mm:ss");
        myFormat.setTimeZone(TimeZone.getDefault());
        long elapsedMinutes=0;
        try {
            // oldPudTime is stored in epoch seconds, so it is scaled to milliseconds before being
            // subtracted from now.
            Date oldTime = new Date(Long.valueOf(new Session(DetectedActivitiesIntentService.this).getPrefrences("oldPudTime", "").toString()) * 1000);
            //milliseconds
            Date now = new Date();
            long different = now.getTime() - oldTime.getTime();
            // Integer division truncates; for example, a 179-second gap is 179000 ms, which gives
            // 2 minutes.
            elapsedMinutes = (int) (different / (1000 * 60));
            Log.e("time","Time in minutes, since last PUD: "+String.valueOf(elapsedMinutes));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return elapsedMinutes;
    }
}
