package com.draradex.locationengine.engine.runner;

import com.draradex.locationengine.engine.EngineHost;

/**
 * Makes the runners of one kind, one for each named timer.
 */
public interface RunnerServiceFactory<T> {
	T create(EngineHost host, String name);
}
