package com.torlenix.Util;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.torlenix.notifications.SecondCounterClass;

/**
 * No-movement watcher for the man-down countdown that FallMoveDetectActivity runs in
 * SecondCounterClass. While it runs it listens to the accelerometer; a reading whose magnitude
 * differs from gravity by more than MOVEMENT m/s² restarts the running countdown from its full
 * length. Without movement the countdown runs out and the screen sends its man-down signal.
 */
public class NoMovementService extends Service implements SensorEventListener {

    /** Departure from gravity, in m/s², that counts as the user moving. */
    static final float MOVEMENT = 1.5f;
    private SensorManager sensorManager;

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
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (Math.abs(magnitude - SensorManager.GRAVITY_EARTH) > MOVEMENT
                && SecondCounterClass.getFFormatedTime() != null) {
            try {
                // CountDownTimer.start() begins again from the full length it was made with.
                SecondCounterClass counter = SecondCounterClass.getInstance();
                counter.cancel();
                counter.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
