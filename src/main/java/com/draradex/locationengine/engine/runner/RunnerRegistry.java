/*
 * Makes the engine's timers and keeps the factories they use to build their runners. Each kind
 * keeps its own list of factories, and every create call uses the factory added most recently,
 * passing it the current host and the timer's name.
 */
package com.draradex.locationengine.engine.runner;

import com.draradex.locationengine.engine.EngineHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the runner factories of the three kinds and makes the engine's named timers from them.
 * A factory added later takes over from the ones before it; host is handed to every factory.
 */
public final class RunnerRegistry<H extends EngineHost> {
	/**
	 * Null until it is assigned, and each create call hands its value at that moment to the
	 * factory.
	 */
	public H host;

	/**
	 * Copy-on-write lists let a factory be added while another thread reads the last one.
	 */
	final List<RunnerServiceFactory<? extends TaskRunner>> taskFactories = new CopyOnWriteArrayList<>();
	final List<RunnerServiceFactory<? extends DelayedRunner>> delayedFactories = new CopyOnWriteArrayList<>();
	final List<RunnerServiceFactory<? extends LocationRunner>> locationFactories = new CopyOnWriteArrayList<>();

	public RunnerRegistry(RunnerServiceFactory<? extends TaskRunner> taskFactory,
			RunnerServiceFactory<? extends DelayedRunner> delayedFactory,
			RunnerServiceFactory<? extends LocationRunner> locationFactory) {
		addTaskRunnerFactory(taskFactory);
		addDelayedRunnerFactory(delayedFactory);
		addLocationRunnerFactory(locationFactory);
	}

	public void addTaskRunnerFactory(RunnerServiceFactory<? extends TaskRunner> factory) {
		taskFactories.add(factory);
	}

	public void addDelayedRunnerFactory(RunnerServiceFactory<? extends DelayedRunner> factory) {
		delayedFactories.add(factory);
	}

	public void addLocationRunnerFactory(RunnerServiceFactory<? extends LocationRunner> factory) {
		locationFactories.add(factory);
	}

	final TaskRunner createTaskRunner(String name) {
		// The newest factory wins: with A given to the constructor and B added later, B makes
		// every new runner. Seeding in the constructor means the list is not empty here.
		return taskFactories.get(taskFactories.size() - 1).create(host, name);
	}

	final DelayedRunner createDelayedRunner(String name) {
		return delayedFactories.get(delayedFactories.size() - 1).create(host, name);
	}

	final LocationRunner createLocationRunner(String name) {
		return locationFactories.get(locationFactories.size() - 1).create(host, name);
	}

	public ThreadPoolTimer createThreadPoolTimer(String name) {
		return new ThreadPoolTimer(this, name);
	}

	/**
	 * Each call returns a new timer, which asks the registry for a runner only when it first needs
	 * one.
	 */
	public DelayedTimer createDelayedTimer(String name) {
		return new ThreadPoolTimer(this, name);
	}

}
