package com.draradex.locationengine.engine;

import com.draradex.locationengine.state.NamedState;

/**
 * Holds one config and at most one running task; destroy() clears the config, so a destroyed slot
 * never starts again.
 */
abstract public class ServiceSlot<T extends EngineHolder, V extends NamedState<T>> implements Disposable {
	public T config;
	V runningTask;

	/**
	 * Constructor.
	 * @param config - slot configuration
	 */
	public ServiceSlot(T config) {
		super();
		this.config = config;
	}

	/**
	 * Factory method
	 * @param config - slot configuration
	 * @return - task to start, null if none
	 */
	abstract public V createTask(T config);

	/**
	 * Create and start the task for this slot
	 */
	synchronized public final void start() {
		T config = this.config;
		// A null config means the slot was destroyed, so start() does nothing.
		if (config == null) {
			return;
		}

		// check task allocation
		V task = this.createTask(config);
		// createTask may return null to mean nothing to run; runningTask then keeps any earlier task.
		if (task == null) {
			return;
		}

		// The task is started before it is stored, so if start() throws, runningTask is left
		// unchanged; a task still running from an earlier start is disposed, not lost.
		task.start();
		cancelTask();
		this.runningTask = task;
	}


	/**
	 * Override for disposal
	 */
	public void onDestroy() {
	}

	/**
	 * Dispose the slot
	 */
	@Override
	public final void destroy() {
		// Clearing config first stops a later start() from making a new task after cancellation.
		this.config = null;

		// clean up
		this.cancelTask();

		// callback
		this.onDestroy();
	}

	/**
	 * Indicates if this slot has a running task
	 * @return true if active
	 */
	public final boolean isActive() {
		return this.runningTask != null;
	}

	/**
	 * Cancel the current task
	 */
	public synchronized final void cancelTask() {
		if (this.runningTask != null) {
			this.runningTask.dispose();
			this.runningTask = null;
		}
	}
}
