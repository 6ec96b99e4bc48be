/*
 * Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognitionResult
 * (Play services is not on these machines): the activities the user may be doing, most probable
 * first, and when they were detected. Parcelable: an intent carries one as the extra
 * EXTRA_ACTIVITY_RESULT, which extractResult reads.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Parcelable {
    public static final String EXTRA_ACTIVITY_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

    private final ArrayList<DetectedActivity> probableActivities;
    private final long time;
    private final long elapsedRealtimeMillis;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        this.probableActivities = new ArrayList<>(probableActivities);
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    /** The result an intent carries, or null when it carries none. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        return intent == null ? null : (ActivityRecognitionResult) intent.getParcelableExtra(EXTRA_ACTIVITY_RESULT);
    }

    public static boolean hasResult(Intent intent) {
        return extractResult(intent) != null;
    }

    /** The detected activities, most probable first (an ArrayList). */
    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }

    public long getTime() {
        return time;
    }

    public long getElapsedRealtimeMillis() {
        return elapsedRealtimeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(probableActivities.size());
        for (DetectedActivity activity : probableActivities) {
            dest.writeInt(activity.getType());
            dest.writeInt(activity.getConfidence());
        }
        dest.writeLong(time);
        dest.writeLong(elapsedRealtimeMillis);
    }

    public static final Creator<ActivityRecognitionResult> CREATOR = new Creator<ActivityRecognitionResult>() {
        @Override
        public ActivityRecognitionResult createFromParcel(Parcel source) {
            int count = source.readInt();
            List<DetectedActivity> activities = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                activities.add(new DetectedActivity(source.readInt(), source.readInt()));
            }
            return new ActivityRecognitionResult(activities, source.readLong(), source.readLong());
        }

        @Override
        public ActivityRecognitionResult[] newArray(int size) {
            return new ActivityRecognitionResult[size];
        }
    };
}
