/*
 * Implements EngineHost by forwarding each getter to the EngineServices given to the constructor,
 * so a context built on it hands its parts whatever those services return.
 */
package com.draradex.locationengine.engine;

import com.draradex.locationengine.engine.runner.RunnerRegistry;
import com.draradex.locationengine.engine.service.ErrorCallback;
import com.draradex.locationengine.engine.service.WakeLockDataService;

/**
 * Base of the feature contexts: services is the EngineServices the context is built on.
 */
public abstract class EngineHolder implements EngineHost {
	public final EngineServices services;

	/**
	 * Each getter reads services on every call, so a null services fails on first use.
	 */
	protected EngineHolder(EngineServices services) {
		this.services = services;
	}

	@Override
	public ErrorCallback getErrorService() {
		return services.getErrorService();
	}

	@Override
	public RunnerRegistry getRunners() {
		return services.getRunners();
	}

	@Override
	public WakeLockDataService getWakeLockService() {
		return services.getWakeLockService();
	}
}
