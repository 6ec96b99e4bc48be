package com.torlenix.Util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.torlenix.activity.GlobalConstants;

/**
 * Fall detection, started and stopped by FallMoveDetectActivity's switch. It listens to the
 * accelerometer for a free fall (magnitude below FREE_FALL) followed within IMPACT_WINDOW by an
 * impact at least as strong as the threshold for the chosen sensitivity, and then sends the
 * fall-detect signal (FDA) through ServiceCall.sendSignal. The sensitivity is the
 * "FallDetectSenstivityApi" preference that sign-in and the screen's spinner store: 1 low,
 * 2 medium, 3 high.
 */
public class MyService extends Service implements SensorEventListener {

    /** Magnitude, in m/s², below which the phone is falling freely (about 0.4 g). */
    static final float FREE_FALL = 4f;
    /** Longest time from the free fall to the impact, in nanoseconds of event time. */
    static final long IMPACT_WINDOW = 1000000000L;
    /** Impact magnitude, in m/s², needed at sensitivity 1, 2 and 3 (about 3.5 g, 2.8 g, 2.2 g). */
    static final float[] IMPACT = {34f, 27f, 21f};
    private SensorManager sensorManager;
    /** Event time of the last free-fall reading, or -1 when none is pending. */
    private long freeFallAt = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private float impactThreshold() {
        int sensitivity = 3;
        try {
            sensitivity = Integer.parseInt(getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE)
                    .getString("FallDetectSenstivityApi", "3").trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return IMPACT[Math.max(1, Math.min(3, sensitivity)) - 1];
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude < FREE_FALL) {
            freeFallAt = event.timestamp;
        } else if (freeFallAt >= 0 && event.timestamp - freeFallAt > IMPACT_WINDOW) {
            freeFallAt = -1;
        } else if (freeFallAt >= 0 && magnitude >= impactThreshold()) {
            freeFallAt = -1;
            ServiceCall.sendSignal(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }
}
