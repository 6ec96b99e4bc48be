package com.draradex.locationengine.engine.provider;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.draradex.locationengine.apklib.util.LocationConverter;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.log.Logger;

/**
 * Asks one LocationManager provider for updates, on the main looper, while its service has
 * listeners, and hands each location on as a LocationFix.
 */
abstract class ProviderFeed implements LocationListener {
	final LocationManager locationManager;
	final String provider;
	final long minTimeMillis;
	boolean requested;

	ProviderFeed(LocationManager locationManager, String provider, long minTimeMillis) {
		this.locationManager = locationManager;
		this.provider = provider;
		this.minTimeMillis = minTimeMillis;
	}

	/**
	 * Starts or stops the updates; without permission or provider they stay off.
	 */
	final synchronized void setWanted(boolean wanted) {
		if (wanted == requested || locationManager == null) {
			return;
		}
		try {
			if (wanted) {
				locationManager.requestLocationUpdates(provider, minTimeMillis, 0, this, Looper.getMainLooper());
			} else {
				locationManager.removeUpdates(this);
			}
			requested = wanted;
		} catch (SecurityException | IllegalArgumentException e) {
			Logger.error("LocationEngine", e);
		}
	}

	abstract void onFix(LocationFix fix);

	/**
	 * The provider was switched off: no more fixes will come.
	 */
	void onDisabled() {
	}

	@Override
	public final void onLocationChanged(Location location) {
		onFix(LocationConverter.toLocationFix(location));
	}

	@Override
	public final void onProviderDisabled(String provider) {
		onDisabled();
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
