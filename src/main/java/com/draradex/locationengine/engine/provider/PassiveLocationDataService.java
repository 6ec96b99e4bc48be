package com.draradex.locationengine.engine.provider;

import android.content.Context;
import android.location.LocationManager;

import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.util.QueueUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The fixes other apps asked for (the passive provider), for each PassiveLocationListener.
 */
public class PassiveLocationDataService {
	public interface PassiveLocationListener {
		void onLocation(LocationFix location);
	}

	protected final LocationManager locationManager;
	public final Queue<PassiveLocationListener> locationListeners = new ConcurrentLinkedQueue<>();

	public PassiveLocationDataService(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void addListener(PassiveLocationListener listener) {
		QueueUtils.add(locationListeners, listener);
	}

	public void removeListener(PassiveLocationListener listener) {
		QueueUtils.remove(locationListeners, listener);
	}
}
