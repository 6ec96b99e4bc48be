/*
 * One PendingIntent, built once in onCreate, is used both to register the request and to remove
 * it, so onDestroy cancels exactly that request.
 */
package com.torlenix.net;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.ActivityRecognitionClient;

/**
 * Runs while the position criterion is activity based ("4"): it asks for activity updates, which
 * go to DetectedActivitiesIntentService, and removes the request when it stops.
 */
public class BackgroundDetectedActivitiesService extends Service {

    /**
     * 30 * 1000 = 30000 ms, the interval asked for between activity updates.
     */
    private static final long DETECTION_INTERVAL_IN_MILLISECONDS = 30 * 1000;

    private ActivityRecognitionClient activityRecognitionClient;
    private PendingIntent pendingIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        activityRecognitionClient = new ActivityRecognitionClient(this);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras.
        pendingIntent = PendingIntent.getService(this, 0, new Intent(this, DetectedActivitiesIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        activityRecognitionClient.requestActivityUpdates(DETECTION_INTERVAL_IN_MILLISECONDS, pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service if it is killed, which runs onCreate
        // and registers the request again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        activityRecognitionClient.removeActivityUpdates(pendingIntent);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
