package com.draradex.locationengine.engine;

import com.draradex.locationengine.engine.location.LocationFix;

import java.util.HashMap;
import java.util.Map;

/**
 * An engine part that is switched on and off, and released once by stop(). The notify methods
 * are the engine events; a part handles those it needs.
 */
public abstract class BaseEngine {
	private boolean active;
	private boolean stopped;

	public final void activate() {
		synchronized (this) {
			if (active || stopped) {
				return;
			}
			active = true;
		}
		onActivate(new HashMap<String, Object>());
	}

	public final void deactivate() {
		synchronized (this) {
			if (!active) {
				return;
			}
			active = false;
		}
		onDeactivate(new HashMap<String, Object>());
	}

	/**
	 * Deactivates, then releases; later calls do nothing.
	 */
	public final void stop() {
		synchronized (this) {
			if (stopped) {
				return;
			}
			stopped = true;
		}
		deactivate();
		release();
	}

	protected abstract void onActivate(Map<String, Object> parameters);

	protected abstract void onDeactivate(Map<String, Object> parameters);

	protected abstract void release();

	public void onPassiveLocation(LocationFix data) {
	}

	public void notifyWifiScan() {
	}

	public void notifyBattery() {
	}

	public void notifyAccel() {
	}

	public void notifyProximity() {
	}

	public void notifyGroundTruth() {
	}
}
