package com.draradex.locationengine.apklib;

import java.util.Map;

/**
 * Told of the engine's events; {"shutdown":"1"} when the SDK shuts the engine down.
 */
public interface EngineCallback {
	void onEvent(Map<String, Object> event);
}
