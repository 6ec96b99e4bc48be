/*
 * Fans engine events out to registered listeners and ties its own activation to the battery and
 * error services taken from an EngineServices. The constructor copies the needed services and
 * registers itself as that holder's engine. onError walks errorQueue, while each notify method and
 * onPassiveLocation walk eventQueue; each holds the queue's lock, calls the same method on every
 * entry and logs any exception so the rest are still called. onActivate and onDeactivate switch
 * the battery service and join or leave the error service's queue. release detaches from the
 * holder, destroys pending slots and nulls the queues, after which deliveries do nothing.
 */
package com.draradex.locationengine.engine;

import com.draradex.locationengine.engine.model.LocationException;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.service.AccelDataService;
import com.draradex.locationengine.engine.service.AccelDataService.AccelListener;
import com.draradex.locationengine.engine.service.BatteryDataService;
import com.draradex.locationengine.engine.service.ErrorCallback;
import com.draradex.locationengine.engine.service.ErrorCallback.ErrorListener;
import com.draradex.locationengine.engine.provider.LocationDataService;
import com.draradex.locationengine.engine.provider.LocationDataService.LocationListener3;
import com.draradex.locationengine.engine.provider.LocationDataService.LocationUpdater;
import com.draradex.locationengine.engine.provider.NetworkLocationDataService;
import com.draradex.locationengine.engine.provider.NetworkLocationDataService.NetworkLocationListener2;
import com.draradex.locationengine.engine.provider.NetworkLocationDataService.NetworkLocationUpdater;
import com.draradex.locationengine.engine.service.SensorDataService;
import com.draradex.locationengine.engine.service.SensorDataService.SensorListener;
import com.draradex.locationengine.engine.util.QueueUtils;
import com.draradex.log.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class LocationListenerHub extends BaseEngine
		implements AccelListener, ErrorListener, LocationListener3,
			LocationUpdater, NetworkLocationListener2, NetworkLocationUpdater, SensorListener {

	/**
	 * Slots still held by this hub; release destroys each one, removes it and then sets the field
	 * to null.
	 */
	public Queue<ServiceSlot> pendingSlots = new ConcurrentLinkedQueue<ServiceSlot>();

	/**
	 * Entries are cast to ErrorListener when onError delivers to them.
	 */
	Queue<Object> errorQueue = new ConcurrentLinkedQueue<Object>();

	/**
	 * Cleared and set to null by release.
	 */
	public Queue<SlotCallback> slotCallbacks = new ConcurrentLinkedQueue<SlotCallback>();

	/**
	 * Entries are cast to BaseEngine by onPassiveLocation and every notify method.
	 */
	Queue<Object> eventQueue = new ConcurrentLinkedQueue<Object>();

	EngineServices services;
	AccelDataService accelService;
	BatteryDataService batteryService;
	ErrorCallback errorService;
	LocationDataService locationService;
	NetworkLocationDataService networkLocationService;
	SensorDataService sensorService;

	/**
	 * Slot callback
	 *
	 */
	public static interface SlotCallback {
		/**
		 * Deliver a location data update
		 * @param src - calling callback
		 * @param data - the location data update
		 */
		public void onSlotUpdate(SlotCallback src, LocationFix data);
	}

	/**
	 * Caches the services from the holder; release nulls these copies, and the activation methods
	 * check them so they become no-ops after release.
	 */
	public LocationListenerHub(EngineServices services) {
		this.services = services;

		// cache the services
		this.accelService = services.accelService;
		this.batteryService = services.batteryService;
		this.errorService = services.errorService;
		this.locationService = services.locationService;
		this.networkLocationService = services.networkLocationService;
		this.sensorService = services.sensorService;

		// Makes this hub the holder's engine, replacing any hub stored there before.
		services.engine = this;
	}
	/**
	 * Queue data updates for processing.
	 */
	@Override
	public final void onError(LocationException data) {
		// Reading the field once into a local keeps the method on one queue even if release nulls
		// the field meanwhile; after release, the null check makes the call a no-op.
		Queue<Object> errorQueue = this.errorQueue;
		if (errorQueue != null) {
			synchronized(errorQueue) {
				new StringBuilder("errorData = ")
					.append(data);
				Iterator<Object> iterator = errorQueue.iterator();
				while (iterator.hasNext()) {
					try {
						((ErrorListener) iterator.next()).onError(data);
					} catch (Exception e) {
						// A failing listener's exception is printed and logged, and the loop goes
						// on so later listeners still get the error.
						e.printStackTrace();
						Logger.error("LocationEngine", e);
					}
				}
			}
		}
	}
	@Override
	public final void onPassiveLocation(LocationFix data) {
		Queue<Object> eventQueue = this.eventQueue;
		if (eventQueue != null) {
			synchronized (eventQueue) {
				// Returns without work when no engine is registered.
				if (eventQueue.peek() != null) {
					new StringBuilder("passiveNetworkLocationData = ")
				        .append(data.provider)
				        .append(", ")
				        .append(LocationFix.formatTime(data.timeMillis))
						.append(", ")
						.append(data.latitudeDeg)
						.append(", ")
						.append(data.longitudeDeg)
						.append(", ")
						.append(data.accuracy)
						.append(", ")
						.append(data.altitude)
						.append(", ")
						.append(data.bearingDeg)
						.append(", ")
						.append(data.speed);
					Iterator<Object> iterator = eventQueue.iterator();
					while (iterator.hasNext()) {
						try {
							((BaseEngine) iterator.next()).onPassiveLocation(data);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.error("LocationEngine", e);
						}
					}
				}
			}
		}
	}
	@Override
	protected final void onActivate(Map<String, Object> parameters) {
		// Both services are null after release, so activating a released hub returns here.
		BaseEngine batteryService = this.batteryService;
		ErrorCallback errorService = this.errorService;
		if (batteryService == null || errorService == null) {
			return;
		}

		// activate the battery service
		batteryService.activate();

		// register with the error service queue
		Queue queue = errorService.queue;
		// The battery service is already activated at this point, so it stays active even when the
		// queue is null or registration fails.
		if (queue != null) {
			synchronized (queue) {
				// A false result from QueueUtils.add ends the method without touching the error
				// service.
				if (!QueueUtils.add(queue, this)) {
					return;
				}

				if (queue.peek() == this) {
					// the first registrant activates the error service
					errorService.activate();
				}
			}
		}
	}
	@Override
	protected final void release() {
		// Unlinks from the holder first, so EngineServices.engine no longer points at a hub being
		// torn down.
		if (this.services != null) {
			this.services.engine = null;
			this.services = null;
		}
		this.accelService = null;
		this.batteryService = null;
		this.errorService = null;
		this.locationService = null;
		this.networkLocationService = null;

		Queue<ServiceSlot> slots = this.pendingSlots;
		if (slots != null) {

			// shut down all slots
			synchronized(slots) {
				// Each slot's destroy clears its config and disposes its running task; removing
				// through the iterator empties the queue while it is being walked.
				for(Iterator<ServiceSlot> i = slots.iterator();i.hasNext();) {
					i.next().destroy();
					i.remove();
				}
			}
			this.pendingSlots = null;
		}

		// release
		if (this.errorQueue != null) {
			// Once these fields are null, the delivery methods return without calling anyone.
			this.errorQueue.clear();
			this.errorQueue = null;
		}
		if (slotCallbacks != null) {
			slotCallbacks.clear();
			slotCallbacks = null;
		}
		if (this.eventQueue != null) {
			this.eventQueue.clear();
			this.eventQueue = null;
		}
		this.sensorService = null;
	}
	@Override
	protected final void onDeactivate(Map<String, Object> parameters) {
		BaseEngine batteryService = this.batteryService;
		ErrorCallback errorService = this.errorService;
		if (batteryService == null || errorService == null) {
			return;
		}

		// deactivate the battery service
		batteryService.deactivate();

		// unregister from the error service queue
		Queue queue = errorService.queue;
		if (queue != null) {
			synchronized (queue) {
				// A false result from QueueUtils.remove returns before the emptiness check, so the
				// error service is deactivated only after a removal that reported success.
				if (!QueueUtils.remove(queue, this)) {
					return;
				}

				if (queue.peek() == null) {
					// the last registrant deactivates the error service
					errorService.deactivate();
				}
			}
		}
	}

	// Engine Methods =============================================================================
	@Override
	public final void notifyWifiScan() {
		Queue<Object> eventQueue = this.eventQueue;
		if (eventQueue != null) {
			synchronized (eventQueue) {
				// There is no peek check here; an empty queue simply runs the loop zero times.
				Iterator<Object> iterator = eventQueue.iterator();
				while (iterator.hasNext()) {
					try {
						((BaseEngine) iterator.next()).notifyWifiScan();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error("LocationEngine", e);
					}
				}
			}
		}
	}

	@Override
	public final void notifyBattery() {
		Queue<Object> eventQueue = this.eventQueue;
		if (eventQueue != null) {
			synchronized (eventQueue) {
				Iterator<Object> iterator = eventQueue.iterator();
				while (iterator.hasNext()) {
					try {
						((BaseEngine) iterator.next()).notifyBattery();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error("LocationEngine", e);
					}
				}
			}
		}
	}
	@Override
	public final void notifyAccel() {
		Queue<Object> eventQueue = this.eventQueue;
		if (eventQueue != null) {
			synchronized (eventQueue) {
				Iterator<Object> iterator = eventQueue.iterator();
				while (iterator.hasNext()) {
					try {
						((BaseEngine) iterator.next()).notifyAccel();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error("LocationEngine", e);
					}
				}
			}
		}
	}
	@Override
	public final void notifyProximity() {
		Queue<Object> eventQueue = this.eventQueue;
		if (eventQueue != null) {
			synchronized (eventQueue) {
				// Same early exit as onPassiveLocation when no engine is registered.
				if (eventQueue.peek() != null) {
					Iterator<Object> iterator = eventQueue.iterator();
					while (iterator.hasNext()) {
						try {
							((BaseEngine) iterator.next()).notifyProximity();
						} catch (Exception e) {
							e.printStackTrace();
							Logger.error("LocationEngine", e);
						}
					}
				}
			}
		}
	}
	@Override
	public final void notifyGroundTruth() {
		Queue<Object> eventQueue = this.eventQueue;
		if (eventQueue != null) {
			synchronized (eventQueue) {
				Iterator<Object> iterator = eventQueue.iterator();
				while (iterator.hasNext()) {
					try {
						((BaseEngine) iterator.next()).notifyGroundTruth();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error("LocationEngine", e);
					}
				}
			}
		}
	}

}
