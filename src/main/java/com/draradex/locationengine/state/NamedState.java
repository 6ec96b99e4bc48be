/*
 * Adds a name to MessageState and sends both root and child messages to the single handleEvent
 * hook, so subclasses need not care whether a parent is set. It also pushes a location fix to
 * every slot callback registered on the engine's listener hub. On dispose it clears the name
 * before running onStop.
 */
package com.draradex.locationengine.state;

import com.draradex.log.Logger;
import com.draradex.locationengine.engine.EngineHolder;
import com.draradex.locationengine.engine.LocationListenerHub;
import com.draradex.locationengine.engine.location.LocationFix;

import java.util.Iterator;
import java.util.Queue;

public abstract class NamedState<T extends EngineHolder> extends MessageState<T> {

	protected String name;

	public NamedState(final T owner, final String name) {
		super(owner);

		this.name = name;
	}

	protected final void notifyListeners(final LocationFix fix) {
		final T owner = this.owner;
		final LocationListenerHub hub = owner != null ? owner.services.engine : null;

		if (owner != null && hub != null) {
			final Queue<LocationListenerHub.SlotCallback> callbacks = hub.slotCallbacks;
			if (callbacks != null) {
				synchronized (callbacks) {
					// Iterates while holding the queue's lock; an exception from one callback is
					// logged and the remaining callbacks still run.
					if (callbacks.peek() != null) {
						final Iterator<LocationListenerHub.SlotCallback> iterator = callbacks.iterator();
						while (iterator.hasNext()) {
							try {
								final LocationListenerHub.SlotCallback callback = iterator.next();
								callback.onSlotUpdate(callback, fix);
							} catch (final Exception e) {
								e.printStackTrace();

								Logger.error("LocationEngine", e);
							}
						}
					}
				}
			}
		}
	}

	protected final void setName(final String newName) {
		// Only replaces a non-null name, so once dispose has cleared it the name stays null.
		if (name != null && !name.equals(newName)) {
			name = newName;
		}
	}

	@Override
	protected final void handleRoot(MessageState sender, String name, Object data) {
		handleEvent(sender, name, data);
	}

	public abstract void start();

	@Override
	protected final void handleChild(MessageState sender, String name, Object data) {
		handleEvent(sender, name, data);
	}

	/**
	 * Handles an event posted to this state, whether or not a parent is set.
	 */
	protected void handleEvent(MessageState<T> sender, String name, Object data) {
		;
	}

	@Override
	protected final void onDispose() {
		name = null;

		onStop();
	}

	protected void onStop() {
		;
	}
}
