/*
 * Passes network-provider fixes to location listeners and tells timeout listeners when that
 * provider is switched off. A ProviderFeed built in the constructor sends each event to every
 * listener in the matching queue. Location listeners alone decide whether updates run.
 */
package com.draradex.locationengine.engine.provider;

import android.content.Context;
import android.location.LocationManager;

import com.draradex.locationengine.engine.Attachable;
import com.draradex.locationengine.engine.EngineServices;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.util.QueueUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Network-provider fixes for the detection states: each NetworkLocationListener gets every fix,
 * each NetworkTimeoutListener hears when fixes stop coming (the provider is switched off). Network
 * updates run while there are NetworkLocationListeners.
 */
public class NetworkLocationDataService implements Attachable<EngineServices> {
	public interface NetworkLocationListener {
		void onLocation(LocationFix location);
	}

	public interface NetworkTimeoutListener {
		void onTimeout();
	}

	public interface NetworkLocationListener2 {
	}

	public interface NetworkLocationUpdater {
	}

	protected final LocationManager locationManager;
	/**
	 * Concurrent queues let listeners change from any thread while main-looper callbacks walk
	 * them.
	 */
	public final Queue<NetworkLocationListener> locationListeners = new ConcurrentLinkedQueue<>();
	public final Queue<NetworkTimeoutListener> timeoutListeners = new ConcurrentLinkedQueue<>();
	final ProviderFeed feed;

	public NetworkLocationDataService(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The feed uses the queues the field initialisers built before this body runs, and asks
		// for at most one fix per 1000 ms.
		this.feed = new ProviderFeed(locationManager, LocationManager.NETWORK_PROVIDER, 1000) {
			@Override
			void onFix(LocationFix fix) {
				for (NetworkLocationListener listener : locationListeners) {
					listener.onLocation(fix);
				}
			}

			@Override
			void onDisabled() {
				for (NetworkTimeoutListener listener : timeoutListeners) {
					listener.onTimeout();
				}
			}
		};
	}

	public boolean isAvailable() {
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public void addListener(NetworkLocationListener listener) {
		QueueUtils.add(locationListeners, listener);
		// The first listener added starts network updates and removing the last one stops them,
		// because setWanted ignores calls that leave the state unchanged.
		feed.setWanted(!locationListeners.isEmpty());
	}

	public void removeListener(NetworkLocationListener listener) {
		QueueUtils.remove(locationListeners, listener);
		feed.setWanted(!locationListeners.isEmpty());
	}

	/**
	 * Timeout listeners never start or stop the feed.
	 */
	public void addListener(NetworkTimeoutListener listener) {
		QueueUtils.add(timeoutListeners, listener);
	}

	public void removeListener(NetworkTimeoutListener listener) {
		QueueUtils.remove(timeoutListeners, listener);
	}
}
