package com.draradex.locationengine.engine;

import com.draradex.locationengine.engine.runner.RunnerRegistry;
import com.draradex.locationengine.engine.service.ErrorCallback;
import com.draradex.locationengine.engine.service.WakeLockDataService;

/**
 * Base of the feature contexts. services and engineContext are two names for the one
 * EngineServices the context is built on.
 */
public abstract class EngineHolder implements EngineHost {
	public final EngineServices services;
	public final EngineServices engineContext;

	protected EngineHolder(EngineServices services) {
		this.services = services;
		this.engineContext = services;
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
