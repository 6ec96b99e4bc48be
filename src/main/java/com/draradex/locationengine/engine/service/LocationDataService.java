package com.draradex.locationengine.engine.service;

import android.content.Context;
import android.location.LocationManager;

import com.draradex.locationengine.engine.Attachable;
import com.draradex.locationengine.engine.EngineServices;

/**
 * The provider package's GPS service as the engine services hold it; addLocationListener and the
 * like are its addListener under the names the tracker and orbit detector use.
 */
public class LocationDataService extends com.draradex.locationengine.engine.provider.LocationDataService
		implements Attachable<EngineServices> {
	public interface LocationListener3 {
	}

	public interface LocationUpdater {
	}

	public LocationDataService(Context context) {
		super(context);
	}

	public boolean isAvailable() {
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void addLocationListener(LocationListener2 listener) {
		addListener(listener);
	}

	public void removeLocationListener(LocationListener2 listener) {
		removeListener(listener);
	}

	public void addTimeoutListener(TimeoutListener listener) {
		addListener(listener);
	}

	public void removeTimeoutListener(TimeoutListener listener) {
		removeListener(listener);
	}
}
