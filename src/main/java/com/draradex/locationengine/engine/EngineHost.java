package com.draradex.locationengine.engine;

import com.draradex.locationengine.engine.runner.RunnerRegistry;
import com.draradex.locationengine.engine.service.ErrorCallback;
import com.draradex.locationengine.engine.service.WakeLockDataService;

/**
 * What the engine's parts get from their host: the error service, the runner registry and the
 * wake lock.
 */
public interface EngineHost {
	ErrorCallback getErrorService();

	RunnerRegistry getRunners();

	WakeLockDataService getWakeLockService();
}
