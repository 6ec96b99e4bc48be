package com.draradex.locationengine.engine.runner;

import com.draradex.locationengine.engine.location.LocationFix;

/**
 * The engine's one timer, both its DelayedTimer and its TimeoutScheduler. Tasks go to a TaskRunner, delayed
 * tasks to a DelayedRunner, and a delayed LocationCallback to a LocationRunner; each runner is
 * made from the registry on first use. stop and cancel drop every task not yet run.
 */
public final class ThreadPoolTimer implements DelayedTimer, TimeoutScheduler {

	final RunnerRegistry<?> registry;
	final String name;
	TaskRunner taskRunner;
	DelayedRunner delayedRunner;
	LocationRunner locationRunner;
	Object locationToken;
	/** Tasks handed on under an older generation are dropped when they come due. */
	int generation;
	boolean running = true;
	boolean released;

	ThreadPoolTimer(RunnerRegistry<?> registry, String name) {
		this.registry = registry;
		this.name = name;
	}

	@Override
	public synchronized void execute(Runnable task) {
		if (!running) {
			return;
		}
		if (taskRunner == null) {
			taskRunner = registry.createTaskRunner(name);
		}
		taskRunner.post(new Task(task, generation));
	}

	@Override
	public synchronized void schedule(Runnable task, long delayMillis) {
		if (!running) {
			return;
		}
		if (task instanceof LocationCallback) {
			if (locationRunner == null) {
				locationRunner = registry.createLocationRunner(name);
			}
			locationToken = locationRunner.requestLocation(new Task(task, generation), delayMillis);
		} else {
			if (delayedRunner == null) {
				delayedRunner = registry.createDelayedRunner(name);
			}
			delayedRunner.postDelayed(new Task(task, generation), delayMillis);
		}
	}

	@Override
	public synchronized void cancel() {
		generation++;
		if (delayedRunner != null) {
			delayedRunner.purge(null);
		}
		if (locationRunner != null && locationToken != null) {
			locationRunner.onAlarm(locationToken);
			locationToken = null;
		}
	}

	@Override
	public synchronized void start() {
		running = !released;
	}

	@Override
	public synchronized void stop() {
		running = false;
		cancel();
	}

	@Override
	public synchronized void shutdown() {
		stop();
		released = true;
		if (taskRunner != null) {
			taskRunner.release();
			taskRunner = null;
		}
		if (delayedRunner != null) {
			delayedRunner.release();
			delayedRunner = null;
		}
		if (locationRunner != null) {
			locationRunner.release();
			locationRunner = null;
		}
	}

	synchronized boolean isCurrent(int generation) {
		return running && generation == this.generation;
	}

	final class Task implements LocationCallback {
		final Runnable task;
		final int generation;

		Task(Runnable task, int generation) {
			this.task = task;
			this.generation = generation;
		}

		@Override
		public void run() {
			if (isCurrent(generation)) {
				task.run();
			}
		}

		@Override
		public void onLocation(LocationFix location) {
			if (isCurrent(generation)) {
				((LocationCallback) task).onLocation(location);
			}
		}
	}
}
