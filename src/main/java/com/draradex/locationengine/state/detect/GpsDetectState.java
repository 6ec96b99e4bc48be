/*
 * Runs one GPS fix search per request. handleRoot, on a detection message, resets the counters,
 * records the requester as parent, subscribes to the location service and schedules a timeout
 * task. onLocation keeps the best fix seen; once fixCount reaches 3 it either sends that fix back
 * under the request name or reports LOCATION_DETECTION_TIMEOUT. Clearing the parent before
 * replying makes later fixes and timeouts no-ops until the next request.
 */
package com.draradex.locationengine.state.detect;

import com.draradex.locationengine.engine.EngineHolder;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.provider.LocationDataService;
import com.draradex.locationengine.engine.provider.LocationDataService.LocationListener;
import com.draradex.locationengine.engine.provider.LocationDataService.TimeoutListener;
import com.draradex.locationengine.state.MessageState;
import com.draradex.locationengine.engine.runner.TimeoutScheduler;

public final class GpsDetectState extends MessageState<EngineHolder> implements LocationListener, TimeoutListener {

	LocationDataService locationProvider;
	TimeoutScheduler timeoutScheduler;
	Runnable timeoutTask;
	LocationFix previousFix;
	LocationFix bestFix;
	int fixCount;

	public GpsDetectState(final EngineHolder engine) {
		super(engine);

		timeoutScheduler = engine.services.runners.createThreadPoolTimer("locationDetectTimeoutThreadPool");

		// After the scheduled delay, stops listening and forces fixCount to 3, so onLocation(null)
		// judges whatever best fix has been gathered.
		timeoutTask = new Runnable() {

			@Override
			public final void run() {
				stopListening();

				fixCount = 3;

				onLocation(null);
			}
		};

		locationProvider = engine.services.locationService;
	}

	@Override
	public final void onLocation(final LocationFix newFix) {
		new StringBuilder("onLocationData:").append(fixCount);

		final String messageName = this.messageName;
		final LocationFix bestFix = this.bestFix;
		final MessageState parent = this.parent;
		// All three are set by handleRoot and cleared on reply, so callbacks outside an active
		// search do nothing.
		if (messageName != null && bestFix != null && parent != null) {
			final boolean detect = messageName == "LOCATION_DETECTION";
			// LOCATION_DETECTION uses the tighter limits, accuracy 150 and age 5000 ms;
			// COARSE_LOCATION_DETECTION allows 1350 and 20000 ms.
			final double maxAccuracy = detect ? 150 : 1350;
			final double maxAge = detect ? 5000 : 20000;

			if (newFix != null) {
				// Compared with the timeMillis of the fix passed in with the request, or 0 when
				// none was; a fix that is not newer only counts toward the limit of three.
				final long timeDiff = newFix.timeMillis - (previousFix != null ? previousFix.timeMillis : 0);

				// check if the timestamp has been updated
				if (timeDiff > 0) {
					final double accuracy = newFix.accuracy;
					final long age = newFix.ageMillis;

					// choose the best location based on accuracy and age
					if (!(accuracy <= maxAccuracy && age <= maxAge)) {
						new StringBuilder("filtered gps location:accuracy=").append(accuracy).append(",age=").append(age);

						if (accuracy <= bestFix.accuracy && age < bestFix.ageMillis) {
							this.bestFix = newFix;
						}

						fixCount++;
					} else {
						this.bestFix = newFix;

						fixCount = 3;
					}
				} else {
					fixCount++;
				}
			}

			if (fixCount == 3) {
				final LocationFix currentFix = this.bestFix;

				stopListening();

				// A best fix without a positive timeMillis is not reported and ends as a timeout.
				if (currentFix.timeMillis > 0) {
					final double accuracy = currentFix.accuracy;
					final long age = currentFix.ageMillis;
					// The best fix is re-checked against the limits, so three filtered fixes still
					// end in a timeout rather than a reply.
					if (!(accuracy <= maxAccuracy && age <= maxAge)) {
						new StringBuilder("filtered best gps location:accuracy=").append(accuracy).append(",age=").append(age);

						onTimeout();
					} else {
						new StringBuilder("currentGpsLocation=").append(currentFix.timeMillis).append(", ")
								.append(LocationFix.providerName(currentFix.provider)).append(", ").append(currentFix.latitudeDeg)
								.append(", ").append(currentFix.longitudeDeg).append(", ").append(currentFix.altitude)
								.append(", ").append(currentFix.speed).append(", ").append(currentFix.bearingDeg)
								.append(", ").append(currentFix.accuracy).append(", ").append(currentFix.ageMillis);

						setParent(null, null);

						sendTo(parent, messageName, currentFix);
					}
				} else {
					onTimeout();
				}
			}
		}
	}

	@Override
	protected final void onDispose() {
		if (locationProvider != null) {
			locationProvider.removeListener((LocationListener) this);
			locationProvider.removeListener((TimeoutListener) this);

			locationProvider = null;
		}

		bestFix = null;
		previousFix = null;

		timeoutTask = null;

		if (timeoutScheduler != null) {
			timeoutScheduler.shutdown();
			timeoutScheduler = null;
		}
	}

	@Override
	protected final void handleRoot(MessageState sender, String name, Object data) {
		if ((name == "LOCATION_DETECTION" || name == "COARSE_LOCATION_DETECTION") && timeoutScheduler != null) {
			previousFix = (LocationFix) data;

			fixCount = 0;

			// Placeholder best fix with maximal accuracy and age, so the first filtered fix with a
			// smaller age replaces it.
			bestFix = new LocationFix();
			bestFix.accuracy = Double.MAX_VALUE;
			bestFix.ageMillis = Long.MAX_VALUE;

			setParent(sender, name);

			timeoutScheduler.start();

			LocationDataService locationProvider = this.locationProvider;
			TimeoutScheduler timeoutScheduler = this.timeoutScheduler;
			Runnable timeoutTask = this.timeoutTask;
			if (locationProvider != null && timeoutScheduler != null && timeoutTask != null) {
				locationProvider.addListener((LocationListener) this);
				locationProvider.addListener((TimeoutListener) this);

				timeoutScheduler.schedule(timeoutTask, 180 * 1000);
			}
		}
	}

	@Override
	protected final void handleChild(MessageState sender, String name, Object data) {
		;
	}

	final void stopListening() {
		final LocationDataService locationProvider = this.locationProvider;
		final TimeoutScheduler timeoutScheduler = this.timeoutScheduler;
		if (locationProvider != null && timeoutScheduler != null) {
			locationProvider.removeListener((LocationListener) this);
			locationProvider.removeListener((TimeoutListener) this);

			timeoutScheduler.stop();
		}
	}

	@Override
	public final void onTimeout() {
		final MessageState parent = this.parent;
		if (parent != null) {
			stopListening();

			setParent(null, null);

			sendTo(parent, "LOCATION_DETECTION_TIMEOUT", null);
		}
	}
}
