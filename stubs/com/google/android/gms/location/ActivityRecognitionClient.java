/*
 * Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognitionClient
 * (Play services is not on these machines, and nothing here detects activities): a request for
 * activity updates keeps its PendingIntent and interval until it is removed; the requests succeed.
 * Results reach the PendingIntent's target as an intent carrying an ActivityRecognitionResult.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionClient {
    /** Detection interval in milliseconds of each kept request, by its PendingIntent. */
    private static final Map<PendingIntent, Long> requests = new HashMap<>();

    public ActivityRecognitionClient(Context context) {
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        synchronized (requests) {
            requests.put(callbackIntent, detectionIntervalMillis);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        synchronized (requests) {
            requests.remove(callbackIntent);
        }
        return Tasks.forResult(null);
    }
}
