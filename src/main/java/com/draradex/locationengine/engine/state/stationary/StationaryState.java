package com.draradex.locationengine.engine.state.stationary;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.draradex.locationengine.activity.ActivityType;
import com.draradex.locationengine.activity.model.ActivityData;
import com.draradex.locationengine.engine.EngineHolder;
import com.draradex.locationengine.engine.activity.data.ActivityDataService;
import com.draradex.locationengine.engine.activity.model.ActivitySample;
import com.draradex.locationengine.state.MessageState;

import java.util.TreeSet;

/**
 * The state of a device that has not moved for a while. STATIONARY_START makes its sender the
 * parent, tells it with an ACTIVITY_DATA_UPDATE that the device is stationary, and watches the
 * accelerometer; when the device moves again the parent gets STATIONARY_END.
 */
public final class StationaryState extends MessageState<EngineHolder> implements SensorEventListener {
    /**
     * The standard deviation of the acceleration's magnitude over a window, in g, above which the
     * device moves: where the activity models put the line between still and on foot.
     */
    static final double MOVING = 0.05;

    SensorManager sensorManager;
    double sum;
    double sumSquares;
    int count;

    public StationaryState(EngineHolder owner) {
        super(owner);
        sensorManager = owner.services.sensorService.sensorManager;
    }

    @Override
    protected final void handleRoot(MessageState sender, String name, Object data) {
        if (name == "STATIONARY_START") {
            setParent(sender, name);

            ActivityData still = new ActivityData();
            still.activityType = ActivityType.STILL;
            still.confidence = 1;
            still.timestamp = System.currentTimeMillis();
            ActivitySample sample = new ActivitySample();
            sample.activities = new TreeSet<>();
            sample.activities.add(still);
            sample.stationary = true;
            sender.post(this, "ACTIVITY_DATA_UPDATE", sample);

            synchronized (this) {
                count = 0;
                sum = 0;
                sumSquares = 0;
                Sensor accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
                if (accelerometer != null) {
                    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }
    }

    @Override
    protected final void handleChild(MessageState parent, String name, Object data) {
        // Posted by the sensor listener: the device moves again.
        if (name == "STATIONARY_END") {
            stopWatching();
            setParent(null, null);
            sendTo(parent, "STATIONARY_END", null);
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        boolean moved = false;
        synchronized (this) {
            double m = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2]) / SensorManager.STANDARD_GRAVITY;
            sum += m;
            sumSquares += m * m;
            if (++count == ActivityDataService.WINDOW_SIZE) {
                double mean = sum / count;
                moved = sumSquares / count - mean * mean > MOVING * MOVING;
                count = 0;
                sum = 0;
                sumSquares = 0;
            }
        }
        if (moved) {
            post(this, "STATIONARY_END", null);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    synchronized void stopWatching() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected final void onDispose() {
        stopWatching();
        sensorManager = null;
    }
}
