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

	/**
	 * @return true when the device has the secondary sensor
	 */
	public boolean isAvailable() {
		return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
	}

	public boolean isEnabled() {
		return isSecondaryEnabled();
	}

	public boolean isLastSampleEnabled() {
		return true;
	}

	public boolean isSecondaryEnabled() {
		return isAvailable();
	}
}
