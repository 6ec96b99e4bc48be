/*
 * Mirrors the GPS search for network fixes. handleRoot accepts NETWORK_LOCATION_DETECTION or
 * WIFI_LOCATION_DETECTION, resets the search, subscribes both network listener interfaces and arms
 * a timeout. onLocation accepts the first fix inside the limits or, after three fixes, judges the
 * best one kept. A passing fix goes to the parent under the request name, and anything else
 * becomes NETWORK_LOCATION_DETECTION_TIMEOUT. The parent is cleared before each reply, which
 * closes the search.
 */
package com.draradex.locationengine.state.detect;

import com.draradex.locationengine.engine.EngineHolder;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.provider.NetworkLocationDataService;
import com.draradex.locationengine.engine.provider.NetworkLocationDataService.NetworkLocationListener;
import com.draradex.locationengine.engine.provider.NetworkLocationDataService.NetworkTimeoutListener;
import com.draradex.locationengine.state.MessageState;
import com.draradex.locationengine.engine.runner.TimeoutScheduler;

public final class NetworkDetectState extends MessageState<EngineHolder> implements NetworkLocationListener, NetworkTimeoutListener {

	NetworkLocationDataService networkProvider;
	TimeoutScheduler timeoutScheduler;
	Runnable timeoutTask;
	LocationFix previousFix;
	LocationFix bestFix;
	int fixCount;

	public NetworkDetectState(final EngineHolder engine) {
		super(engine);

		timeoutScheduler = engine.services.runners.createThreadPoolTimer("networkLocationDetectTimeoutThreadPool");

		// Fires after the scheduled delay and pushes the search to its final decision through
		// onLocation(null), with fixCount forced to 3.
		timeoutTask = new Runnable() {

			@Override
			public final void run() {
				stopListening();

				fixCount = 3;

				onLocation(null);
			}
		};

		networkProvider = engine.services.networkLocationService;
	}

	@Override
	public final void onLocation(final LocationFix newFix) {
		new StringBuilder("onNetworkLocationData:").append(fixCount);
		final String messageName = this.messageName;
		final LocationFix bestFix = this.bestFix;
		final MessageState parent = this.parent;
		if (messageName != null && bestFix != null && parent != null) {
			// WIFI_LOCATION_DETECTION allows accuracy up to 450 and the network request up to
			// 1350; both allow an age of 20000 ms.
			final double maxAccuracy = messageName == "WIFI_LOCATION_DETECTION" ? 450 : 1350;

			if (newFix != null) {
				// Only fixes newer than the one handed in with the request are judged; stale ones
				// just advance fixCount.
				final long timeDiff = newFix.timeMillis - (previousFix != null ? previousFix.timeMillis : 0);

				// check if the timestamp has been updated
				if (timeDiff > 0) {
					final double accuracy = newFix.accuracy;
					final long age = newFix.ageMillis;

					// choose the best location based on accuracy and age
					if (!(accuracy <= maxAccuracy && age <= 20000.0)) {
						new StringBuilder("filtered network location:accuracy=").append(accuracy).append(",age=").append(age);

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

			// Reached on the third counted fix, after an accepted fix, or from the timeout task.
			if (fixCount == 3) {
				final LocationFix currentFix = this.bestFix;

				stopListening();

				// A best fix without a positive timeMillis is not reported and ends as a timeout.
				if (currentFix.timeMillis > 0) {
					final double accuracy = currentFix.accuracy;
					final long age = currentFix.ageMillis;
					if (!(accuracy <= maxAccuracy && age <= 20000.0)) {
						new StringBuilder("filtered best network location:accuracy=").append(accuracy).append(",age=").append(age);

						onTimeout();
					} else {
						new StringBuilder("currentNetworkLocation=").append(currentFix.timeMillis).append(", ")
								.append(LocationFix.providerName(currentFix.provider)).append(", ").append(currentFix.latitudeDeg)
								.append(", ").append(currentFix.longitudeDeg).append(", ").append(currentFix.altitude)
								.append(", ").append(currentFix.speed).append(", ").append(currentFix.bearingDeg)
								.append(", ").append(currentFix.accuracy).append(", ").append(currentFix.ageMillis);

						// Cleared before sending, so any further network fixes or timeouts find no
						// parent and are ignored.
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
		bestFix = null;
		previousFix = null;

		if (networkProvider != null) {
			networkProvider.removeListener((NetworkLocationListener) this);
			networkProvider.removeListener((NetworkTimeoutListener) this);

			networkProvider = null;
		}

		timeoutTask = null;

		if (timeoutScheduler != null) {
			timeoutScheduler.shutdown();
			timeoutScheduler = null;
		}
	}

	@Override
	protected final void handleRoot(MessageState sender, String name, Object data) {
		if ((name == "NETWORK_LOCATION_DETECTION" || name == "WIFI_LOCATION_DETECTION") && timeoutScheduler != null) {
			previousFix = (LocationFix) data;

			fixCount = 0;

			// Starting values that any filtered fix with a smaller age can displace.
			bestFix = new LocationFix();
			bestFix.accuracy = Double.MAX_VALUE;
			bestFix.ageMillis = Long.MAX_VALUE;

			setParent(sender, name);

			timeoutScheduler.start();

			NetworkLocationDataService networkProvider = this.networkProvider;
			TimeoutScheduler timeoutScheduler = this.timeoutScheduler;
			Runnable timeoutTask = this.timeoutTask;
			// Listeners and the timeout are set up only while the provider, scheduler and task
			// still exist, that is, before dispose.
			if (networkProvider != null && timeoutScheduler != null && timeoutTask != null) {
				networkProvider.addListener((NetworkLocationListener) this);
				networkProvider.addListener((NetworkTimeoutListener) this);

				timeoutScheduler.schedule(timeoutTask, 180 * 1000);
			}
		}
	}

	@Override
	protected final void handleChild(MessageState sender, String name, Object data) {
		;
	}

	final void stopListening() {
		final NetworkLocationDataService networkProvider = this.networkProvider;
		final TimeoutScheduler timeoutScheduler = this.timeoutScheduler;
		if (networkProvider != null && timeoutScheduler != null) {
			networkProvider.removeListener((NetworkLocationListener) this);
			networkProvider.removeListener((NetworkTimeoutListener) this);

			timeoutScheduler.stop();
		}
	}

	@Override
	public final void onTimeout() {
		final MessageState parent = this.parent;
		if (parent != null) {
			stopListening();

			setParent(null, null);

			sendTo(parent, "NETWORK_LOCATION_DETECTION_TIMEOUT", null);
		}
	}
}
