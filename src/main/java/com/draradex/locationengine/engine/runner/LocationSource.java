package com.draradex.locationengine.engine.runner;

import com.draradex.locationengine.engine.EngineHost;

import java.util.Collections;
import java.util.Map;

/**
 * A named source of engine data with a lifecycle: attach hands it its host (onAttach), start and
 * stop run onStart and onStop once each in turn, however often they are called.
 */
public abstract class LocationSource {
	final String name;
	boolean started;

	protected LocationSource(String name) {
		this.name = name;
	}

	public final void attach(EngineHost host) {
		onAttach(host);
	}

	public final synchronized void start() {
		if (!started) {
			started = true;
			onStart(Collections.<String, Object>emptyMap());
		}
	}

	public final synchronized void stop() {
		if (started) {
			started = false;
			onStop(Collections.<String, Object>emptyMap());
		}
	}

	protected abstract void onAttach(EngineHost host);

	protected abstract void onStart(Map params);

	protected abstract void onStop(Map params);

	protected abstract void onDestroy();
}
