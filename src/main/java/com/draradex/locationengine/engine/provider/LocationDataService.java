package com.draradex.locationengine.engine.provider;

import android.content.Context;
import android.location.LocationManager;

import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.util.QueueUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * GPS fixes for the detection states: each LocationListener2 gets every fix, each
 * TimeoutListener hears when fixes stop coming.
 */
public class LocationDataService {
	public interface LocationListener2 {
		void onLocation(LocationFix location);
	}

	public interface TimeoutListener {
		void onTimeout();
	}

	protected final LocationManager locationManager;
	public final Queue<LocationListener2> locationListeners = new ConcurrentLinkedQueue<>();
	public final Queue<TimeoutListener> timeoutListeners = new ConcurrentLinkedQueue<>();

	public LocationDataService(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void addListener(LocationListener2 listener) {
		QueueUtils.add(locationListeners, listener);
	}

	public void removeListener(LocationListener2 listener) {
		QueueUtils.remove(locationListeners, listener);
	}

	public void addListener(TimeoutListener listener) {
		QueueUtils.add(timeoutListeners, listener);
	}

	public void removeListener(TimeoutListener listener) {
		QueueUtils.remove(timeoutListeners, listener);
	}
}
