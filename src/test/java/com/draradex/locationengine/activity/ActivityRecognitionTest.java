/*
 * Feeds synthetic accelerometer signals through Robolectric's shadow SensorManager into the
 * engine's ActivityModel, then checks what the two test receivers collected. Each test registers
 * one or both receivers through a request and calls cycle. cycle plays 192 noisy samples, idles
 * the looper, and hands each broadcast addressed to a test receiver to a new instance of that
 * receiver. Results are kept in the two static lists, which startEngine clears before every test
 * because the receiver instances last only one broadcast. The time field is never reset within a
 * test, so sample timestamps keep rising from one cycle to the next.
 */
package com.draradex.locationengine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.draradex.android.sdk.location.DraradexActivityRecognitionReceiver;
import com.draradex.android.sdk.location.DraradexDetectedActivities;
import com.draradex.android.sdk.location.DraradexDetectedActivityEnum;
import com.draradex.android.sdk.location.DraradexDeviceHolding;
import com.draradex.android.sdk.location.DraradexDeviceHoldingReceiver;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.activity.ActivityModel;
import com.draradex.locationengine.apklib.request.LocationRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Accelerometer samples through the SensorManager to the app's receivers, behind the licence
 * check: the engine service is started and its ActivityModel called directly. The engine's
 * classes are instrumented so that their clock is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.draradex")
public class ActivityRecognitionTest {
    /**
     * Each entry is one delivered activity broadcast, kept in delivery order.
     */
    static final List<DraradexDetectedActivities> activities = new ArrayList<>();
    static final List<DraradexDeviceHolding> holdings = new ArrayList<>();

    public static class ActivityReceiver extends DraradexActivityRecognitionReceiver {
        @Override
        protected void onDetectedActivities(Context context, DraradexDetectedActivities detected) {
            activities.add(detected);
        }
    }

    public static class HoldingReceiver extends DraradexDeviceHoldingReceiver {
        @Override
        protected void onDeviceHolding(Context context, DraradexDeviceHolding holding) {
            holdings.add(holding);
        }
    }

    /**
     * Maps a time in seconds to x, y and z acceleration in m/s²; cycle adds noise to the returned
     * array in place, so each call must return a new array.
     */
    interface Signal {
        float[] at(double seconds);
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Seeded with 7 so the noise, and with it the detected results, are the same on every run.
     */
    final Random random = new Random(7);
    ShadowSensorManager sensors;
    Sensor accelerometer;
    ActivityModel model;
    double time;

    @Before
    public void startEngine() {
        activities.clear();
        holdings.clear();
        // Alarms that the engine sets fire on their own once the looper clock reaches their
        // trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // A new accelerometer is added to the shadow manager so the engine finds one when it
        // registers for samples.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // setupService creates and starts the service, and its ActivityModel is then called
        // directly.
        model = Robolectric.setupService(LocationEngineService.class).getModel(ActivityModel.class);
    }

    LocationRequest request(Class<?> receiver) {
        LocationRequest request = new LocationRequest();
        request.packageName = app.getPackageName();
        request.receiverClassName = receiver.getName();
        return request;
    }

    /** One detection cycle: three windows of 64 samples at 50 Hz, then the broadcasts delivered. */
    void cycle(Signal signal) {
        // Idling first runs whatever registration left pending, such as listener setup, before any
        // sample is sent.
        ShadowLooper.idleMainLooper();
        // 192 samples 0.02 s apart, the 50 Hz period, cover 3.84 s of signal.
        for (int i = 0; i < 3 * 64; i++, time += 0.02) {
            float[] v = signal.at(time);
            for (int k = 0; k < 3; k++) {
                // Each axis gets Gaussian noise with a deviation of 0.03 m/s², so no window is
                // exactly constant.
                v[k] += (float) (random.nextGaussian() * 0.03);
            }
            // The timestamp is in nanoseconds, as SensorEvent timestamps are; 1.5 s becomes
            // 1500000000.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(v).setTimestamp((long) (time * 1e9)).build());
        }
        ShadowLooper.idleMainLooper();
        // Every recorded broadcast whose component names a test receiver is handed to a new
        // instance of that receiver; all others are skipped.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ActivityReceiver.class.getName())) {
                new ActivityReceiver().onReceive(app, intent);
            } else if (intent.getComponent() != null && intent.getComponent().getClassName().equals(HoldingReceiver.class.getName())) {
                new HoldingReceiver().onReceive(app, intent);
            }
        }
        // Cleared so the next cycle does not deliver these broadcasts a second time.
        shadowOf(app).clearBroadcastIntents();
    }

    /**
     * Gravity lies almost entirely on z, with a small constant tilt; only the added noise varies.
     */
    static final Signal STILL = t -> new float[]{0.1f, 0.2f, 9.8f};

    @Test
    public void aStillDeviceIsStillAndNotHeld() {
        model.addActivityUpdates(request(ActivityReceiver.class));
        model.addDeviceHolding(request(HoldingReceiver.class));
        cycle(STILL);
        assertEquals(1, activities.size());
        assertEquals(DraradexDetectedActivityEnum.STILL, activities.get(0).getMostProbableActivity().getDetectedActivity());
        // A single still cycle is not yet marked stationary.
        assertFalse(activities.get(0).isStationary());
        assertEquals(1, holdings.size());
        assertFalse(holdings.get(0).isHolding());
    }

    @Test
    public void walkingIsOnFoot() {
        model.addActivityUpdates(request(ActivityReceiver.class));
        // About two steps a second: the vertical acceleration swings by 0.3 g, the forward by 0.1 g.
        cycle(t -> new float[]{0.1f, (float) (9.8 + 3 * Math.sin(4 * Math.PI * t)), (float) Math.sin(2 * Math.PI * t)});
        assertEquals(1, activities.size());
        assertEquals(DraradexDetectedActivityEnum.ON_FOOT, activities.get(0).getMostProbableActivity().getDetectedActivity());
        // The second-ranked activity is expected to be WALKING, behind ON_FOOT.
        assertEquals(DraradexDetectedActivityEnum.WALKING, activities.get(0).getDetectedActivities().get(1).getDetectedActivity());
    }

    @Test
    public void tenStillMinutesAreStationary() {
        // Even though this registers for changes, both still cycles are expected to broadcast, and
        // only the second one is marked stationary.
        model.addActivityChanges(request(ActivityReceiver.class));
        cycle(STILL);
        // The clock moves ten minutes, but the time field does not, so the second cycle's
        // timestamps continue from where the first cycle stopped.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        cycle(STILL);
        assertEquals(2, activities.size());
        assertFalse(activities.get(0).isStationary());
        assertTrue(activities.get(1).isStationary());
        assertEquals(DraradexDetectedActivityEnum.STILL, activities.get(1).getMostProbableActivity().getDetectedActivity());
    }

    @Test
    public void aTiltingDeviceIsHeld() {
        model.addDeviceHolding(request(HoldingReceiver.class));
        // Turned slowly through 60 degrees about the x axis, as in a hand.
        cycle(t -> new float[]{0, (float) (9.8 * Math.sin(t * Math.PI / 12)), (float) (9.8 * Math.cos(t * Math.PI / 12))});
        assertEquals(1, holdings.size());
        assertTrue(holdings.get(0).isHolding());
    }
}
