/*
 * Passes fixes from the passive provider, which are locations the system already computed for
 * other requesters, to each registered listener. Updates are requested while at least one listener
 * is present.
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
 * The fixes other apps asked for (the passive provider), for each PassiveLocationListener; passive
 * updates run while there are listeners.
 */
public class PassiveLocationDataService implements Attachable<EngineServices> {
	public interface PassiveLocationListener {
		void onLocation(LocationFix location);
	}

	protected final LocationManager locationManager;
	public final Queue<PassiveLocationListener> locationListeners = new ConcurrentLinkedQueue<>();
	final ProviderFeed feed;

	public PassiveLocationDataService(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A minimum time of 0 takes every passive fix as it comes, and with no onDisabled override
		// a provider switch-off is ignored.
		this.feed = new ProviderFeed(locationManager, LocationManager.PASSIVE_PROVIDER, 0) {
			@Override
			void onFix(LocationFix fix) {
				for (PassiveLocationListener listener : locationListeners) {
					listener.onLocation(fix);
				}
			}
		};
	}

	public void addListener(PassiveLocationListener listener) {
		QueueUtils.add(locationListeners, listener);
		// Updates start with the first listener and stop with the last one, because setWanted acts
		// only on a change.
		feed.setWanted(!locationListeners.isEmpty());
	}

	public void removeListener(PassiveLocationListener listener) {
		QueueUtils.remove(locationListeners, listener);
		feed.setWanted(!locationListeners.isEmpty());
	}
}
