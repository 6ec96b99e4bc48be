package com.draradex.locationengine.engine.runtime;

import com.draradex.locationengine.engine.runner.DelayedRunner;
import com.draradex.locationengine.engine.runner.LocationRunner;
import com.draradex.locationengine.engine.runner.RunnerServiceFactory;
import com.draradex.locationengine.engine.runner.TaskRunner;

/**
 * The runner registry as the activity parts use it; the runner package's RunnerRegistry
 * implements it.
 */
public interface RunnerRegistry {
	void addTaskRunnerFactory(RunnerServiceFactory<? extends TaskRunner> factory);

	void addDelayedRunnerFactory(RunnerServiceFactory<? extends DelayedRunner> factory);

	void addLocationRunnerFactory(RunnerServiceFactory<? extends LocationRunner> factory);

	TimeoutScheduler getScheduler(String name);

	DelayedTimer getThreadPool(String name);
}
