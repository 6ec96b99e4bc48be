/*
 * Collects accelerometer readings, scaled to g and joined by the latest gyroscope reading when the
 * arm model is used, into 64-sample windows, classifies each full window and passes it to every
 * listener. Requesters queue in pending: startNext registers the sensors for the head, and
 * removeRequest drops one and moves on if it was the one served. Every change to serving, window
 * and rotation happens under the pending lock. track must run first, since startNext reads the
 * sensor manager and recognition it stores.
 */
package com.draradex.locationengine.engine.activity.data;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.draradex.locationengine.activity.ActivityRecognition;
import com.draradex.locationengine.activity.ActivityRecognitionContext;
import com.draradex.locationengine.engine.activity.model.ActivityClassifier;
import com.draradex.locationengine.engine.activity.model.ActivitySample;
import com.draradex.locationengine.engine.geometry.Vector3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Samples the accelerometer (and the gyroscope when the recognition uses the arm model) into
 * windows, classifies each window and hands it to the window listeners. It serves the requesters
 * in pending one at a time, head first, and samples only while one is served.
 */
public final class ActivityDataService implements SensorEventListener {
    /** Samples a window holds: about 1.3 s at SENSOR_DELAY_GAME. */
    public static final int WINDOW_SIZE = 64;

    /**
     * The head stays in the queue while it is served; startNext only peeks at it.
     */
    public Queue<Object> pending = new ConcurrentLinkedQueue<>();
    /**
     * Every entry is cast to WindowListener when a window completes.
     */
    public Queue<Object> listeners = new ConcurrentLinkedQueue<>();

    SensorManager sensorManager;
    ActivityRecognitionContext context;
    /**
     * The requester the sensors are registered for, or null when none are.
     */
    Object serving;
    boolean secondary;
    /**
     * The latest gyroscope reading, copied into each accelerometer sample; it is all zero before
     * the first gyroscope event and keeps its values across requesters.
     */
    final float[] rotation = new float[3];
    final List<double[]> window = new ArrayList<>(WINDOW_SIZE);

    public void track(ActivityRecognitionContext context) {
        this.context = context;
        this.sensorManager = context.services.sensorService.sensorManager;
    }

    /**
     * Starts sampling for the head of pending, unless it is already being served. A requester
     * whose sampling cannot start is dropped and reset.
     */
    public void startNext() {
        Object next;
        synchronized (pending) {
            next = pending.peek();
            // An unchanged head is left running, so repeated calls don't register the sensors
            // twice.
            if (next == null || next == serving) {
                return;
            }
            stopSampling();
            serving = next;
            ActivityRecognition recognition = context.recognition;
            // Message 0 empties the recognition's buffer and loads its model on first use.
            recognition.handler.sendMessage(0, null);
            secondary = recognition.useArmModel;
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Only the accelerometer decides success; a missing gyroscope just leaves rotation at
            // its last values.
            if (accelerometer != null && sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)) {
                Sensor gyroscope = secondary ? sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) : null;
                if (gyroscope != null) {
                    sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
                }
                return;
            }
            // A head that cannot be sampled is dropped from pending and is reset after the lock is
            // released.
            serving = null;
            pending.remove(next);
        }
        if (next instanceof Resettable) {
            ((Resettable) next).reset();
        }
    }

    /**
     * Drops a requester; when it was the one served, sampling moves on to the next.
     */
    public void removeRequest(Object requester) {
        synchronized (pending) {
            pending.remove(requester);
            // Removing a waiting requester leaves sampling alone. The nested startNext takes the
            // lock again, which Java monitors allow.
            if (serving == requester) {
                stopSampling();
                startNext();
            }
        }
    }

    /**
     * Callers hold the pending lock. Clearing the window drops any partial window, so the next
     * requester starts empty.
     */
    void stopSampling() {
        if (serving != null) {
            sensorManager.unregisterListener(this);
            serving = null;
            window.clear();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        ActivitySample sample = null;
        synchronized (pending) {
            if (serving == null) {
                return;
            }
            // Only accelerometer events add samples, so the window length does not depend on the
            // gyroscope's rate.
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                System.arraycopy(event.values, 0, rotation, 0, 3);
                return;
            }
            double[] s = new double[secondary ? 6 : 3];
            for (int i = 0; i < 3; i++) {
                // For example, 9.80665 m/s² on one axis, as at rest, becomes 1.0.
                s[i] = event.values[i] / SensorManager.STANDARD_GRAVITY;
                if (secondary) {
                    s[3 + i] = rotation[i];
                }
            }
            window.add(s);
            // Windows don't overlap, because the list is cleared after each 64th sample.
            if (window.size() == WINDOW_SIZE) {
                sample = new ActivitySample();
                sample.primary = axes(window, 0);
                sample.secondary = secondary ? axes(window, 3) : null;
                // A one-sample view of the last reading.
                sample.latest = axes(window.subList(WINDOW_SIZE - 1, WINDOW_SIZE), 0);
                ActivityClassifier classifier = context.recognition.classifier;
                // Until a classifier is loaded, activities stays null.
                if (classifier != null) {
                    sample.activities = classifier.classify(window, System.currentTimeMillis());
                }
                window.clear();
            }
        }
        // Listeners run outside the lock, on the thread delivering the sensor event.
        if (sample != null) {
            Iterator<Object> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ((WindowListener) iterator.next()).onActivityWindow(sample);
            }
        }
    }

    /**
     * first selects the triple: 0 for acceleration, 3 for rotation. For example, the sample
     * [0,0,1,0.1,0,0] gives z=1 from 0 and x=0.1 from 3.
     */
    static Vector3 axes(List<double[]> samples, int first) {
        int n = samples.size();
        double[] x = new double[n];
        double[] y = new double[n];
        double[] z = new double[n];
        for (int i = 0; i < n; i++) {
            double[] s = samples.get(i);
            x[i] = s[first];
            y[i] = s[first + 1];
            z[i] = s[first + 2];
        }
        return new Vector3(x, y, z);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface WindowListener {
        void onActivityWindow(ActivitySample window);
    }

    public interface Resettable {
        void reset();
    }
}
