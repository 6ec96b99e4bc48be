package com.draradex.locationengine.engine.service;

import android.content.Context;
import android.location.LocationManager;

import com.draradex.locationengine.engine.Attachable;
import com.draradex.locationengine.engine.EngineServices;

/**
 * The provider package's network-location service as the engine services hold it.
 */
public class NetworkLocationDataService extends com.draradex.locationengine.engine.provider.NetworkLocationDataService
		implements Attachable<EngineServices> {
	public interface NetworkLocationListener2 {
	}

	public interface NetworkLocationUpdater {
	}

	public NetworkLocationDataService(Context context) {
		super(context);
	}

	public boolean isAvailable() {
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
