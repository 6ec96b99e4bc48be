package com.draradex.locationengine.engine.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * The engine's motion sensors: the accelerometer, and the gyroscope as the secondary sensor when
 * the device has one.
 */
public class SensorDataService implements com.draradex.locationengine.engine.platform.SensorDataService,
		com.draradex.locationengine.engine.sensor.SensorDataService {
	public final SensorManager sensorManager;

	public interface SensorListener {
	}

	public SensorDataService(Context context) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * @return true when the device has the secondary sensor
	 */
	@Override
	public boolean isAvailable() {
		return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
	}

	@Override
	public boolean isEnabled() {
		return isSecondaryEnabled();
	}

	@Override
	public boolean isLastSampleEnabled() {
		return true;
	}

	@Override
	public boolean isSecondaryEnabled() {
		return isAvailable();
	}
}
