package com.draradex.locationengine.engine.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * The engine's motion sensors: the accelerometer, and the gyroscope as the secondary sensor when
 * the device has one.
 */
public class SensorDataService {
	public final SensorManager sensorManager;

	public interface SensorListener {
	}

	public SensorDataService(Context context) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public boolean isLastSampleEnabled() {
		return true;
	}

	/**
	 * @return true when the device has the secondary sensor
	 */
	public boolean isSecondaryEnabled() {
		return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
	}
}
