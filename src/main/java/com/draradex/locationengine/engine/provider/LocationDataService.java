/*
 * Passes GPS fixes to location listeners and tells timeout listeners when the GPS provider is
 * switched off. A ProviderFeed built in the constructor sends each event to every listener in the
 * matching queue. Adding or removing a location listener turns the feed's updates on or off to
 * match whether that queue is empty.
 */
package com.draradex.locationengine.engine.provider;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.draradex.locationengine.apklib.util.LocationConverter;
import com.draradex.locationengine.engine.Attachable;
import com.draradex.locationengine.engine.EngineServices;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.util.QueueUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * GPS fixes for the detection states: each LocationListener gets every fix, each
 * TimeoutListener hears when fixes stop coming (the provider is switched off). GPS updates run
 * while there are LocationListeners.
 */
public class LocationDataService implements Attachable<EngineServices> {
	public interface LocationListener {
		void onLocation(LocationFix location);
	}

	public interface TimeoutListener {
		void onTimeout();
	}

	public interface LocationListener3 {
	}

	public interface LocationUpdater {
	}

	protected final LocationManager locationManager;
	/**
	 * A concurrent queue lets listeners join or leave from any thread while the feed walks it on
	 * the main looper, without a ConcurrentModificationException.
	 */
	public final Queue<LocationListener> locationListeners = new ConcurrentLinkedQueue<>();
	public final Queue<TimeoutListener> timeoutListeners = new ConcurrentLinkedQueue<>();
	final ProviderFeed feed;

	public LocationDataService(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The anonymous feed reads both queues, which the field initialisers have already built
		// before this body runs; it asks for fixes no more often than every 1000 ms, with no
		// minimum distance.
		this.feed = new ProviderFeed(locationManager, LocationManager.GPS_PROVIDER, 1000) {
			@Override
			void onFix(LocationFix fix) {
				for (LocationListener listener : locationListeners) {
					listener.onLocation(fix);
				}
			}

			@Override
			void onDisabled() {
				for (TimeoutListener listener : timeoutListeners) {
					listener.onTimeout();
				}
			}
		};
	}

	public boolean isAvailable() {
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void addListener(LocationListener listener) {
		QueueUtils.add(locationListeners, listener);
		// setWanted acts only when the wanted state changes, so the first listener starts GPS
		// updates and removing the last one stops them.
		feed.setWanted(!locationListeners.isEmpty());
	}

	public void removeListener(LocationListener listener) {
		QueueUtils.remove(locationListeners, listener);
		feed.setWanted(!locationListeners.isEmpty());
	}

	/**
	 * Timeout listeners play no part in the feed's wanted state; only location listeners count.
	 */
	public void addListener(TimeoutListener listener) {
		QueueUtils.add(timeoutListeners, listener);
	}

	public void removeListener(TimeoutListener listener) {
		QueueUtils.remove(timeoutListeners, listener);
	}

	/**
	 * @return the latest fix any enabled provider last had, or null
	 */
	public LocationFix lastKnownFix() {
		Location latest = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Keeps the newest fix across the enabled providers: with fixes at 1000 and 1500
				// ms, the one at 1500 wins, and on a tie the one found first stays.
				if (location != null && (latest == null || location.getTime() > latest.getTime())) {
					latest = location;
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return LocationConverter.toLocationFix(latest);
	}
}
