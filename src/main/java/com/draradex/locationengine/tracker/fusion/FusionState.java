package com.draradex.locationengine.tracker.fusion;

import com.draradex.geo.TileMath;
import com.draradex.locationengine.geom.GeomService;
import com.draradex.locationengine.geom.LocationEngineTrackerService;
import com.draradex.locationengine.geom.LocationEngineTrackerService.TrackerListener;
import com.draradex.locationengine.model.RouteBlock;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.state.MessageState;
import com.draradex.locationengine.engine.util.QueueUtils;

import java.util.Queue;

/**
 * Fuses each new route location with the last kept one by inverse-variance weighting and ends
 * tracking after ten minutes without a rejected fix.
 */
public final class FusionState extends MessageState<GeomService> implements TrackerListener {

	LocationEngineTrackerService source;
	RouteBlock lastLocation;

	public FusionState(final GeomService geomService) {
		super(geomService);

		// location updates come from the engine's tracker service
		source = geomService.locationTracker;
	}

	@Override
	public final void onRouteUpdate(final RouteBlock location) {
		// Updates arriving before TRACKER_START or after TRACKER_END have no parent and are
		// ignored.
		if (parent != null) {
			//Notify the parent that there was an update
			parent.post(this, "TRACKER_UPDATE", location);

			final LocationFix previousPosition = lastLocation;
			if (previousPosition != null) {
				final RouteBlock currentPosition = location;
				final double distance = TileMath.haversineDistance(
						previousPosition.latitudeDeg, previousPosition.longitudeDeg, currentPosition.latitudeDeg, currentPosition.longitudeDeg);
				final double previousVariance = previousPosition.accuracy * previousPosition.accuracy;
				final double currentVariance = currentPosition.accuracy * currentPosition.accuracy;
				final double sumVariance = previousVariance + currentVariance;
				final double sqrtVariance = Math.sqrt(sumVariance);
				// Distance in units of combined standard deviation, e.g. 30 m apart with
				// accuracies 10 and 10 gives 30/14.1 ≈ 2.1, so the anchor is dropped.
				final double mahalanobis = distance / sqrtVariance;

				// 2 -> 95.45 % (=)
				// 3 -> 99.73 % (=)
				if (mahalanobis >= 2) {
					// Clearing here makes the current location the new anchor below.
					lastLocation = null;
				} else {
					final long timeDiffMillis = currentPosition.timeMillis - previousPosition.timeMillis;

					//Check how far in time the discrete position is from the estimate position
					if (timeDiffMillis >= 10 * 60 * 1000) {
						post(this, "TRACKER_END", null);
					} else {
						// fused standard deviation of both positions
						final double fusedAccuracy = Math.sqrt(previousVariance * currentPosition.accuracy * currentPosition.accuracy / sumVariance);

						// total variance (square of the fused standard deviation)
						final double totalVariance = fusedAccuracy * fusedAccuracy;

						// "Gain" variables for both point positions (if variance is high/low it will make more/less impact on first point)
						final double previousGain = totalVariance / previousVariance;
						// previousGain + currentGain is always 1, e.g. accuracies 3 and 4 give previousGain 0.64
						// and currentGain 0.36.
						final double currentGain = totalVariance / currentVariance;

						//Position resolved based on (weighted distance between both positions, also using "gain" )
						previousPosition.latitudeDeg = previousPosition.latitudeDeg * previousGain + currentPosition.latitudeDeg * currentGain;
						// The anchor object is modified in place, so anyone still holding it sees
						// the fused values.
						previousPosition.longitudeDeg = previousPosition.longitudeDeg * previousGain + currentPosition.longitudeDeg * currentGain;

						//Updated accuracy
						previousPosition.accuracy = fusedAccuracy;

						new StringBuilder("fusedPosition=").append(previousPosition);
					}
				}
			}

			// Only the first location after a reset becomes the anchor; later accepted ones only
			// refine it.
			if (lastLocation == null) {
				lastLocation = location;
			}
		}
	}

	@Override
	protected final void onDispose() {
		if (source != null) {
			source.stop();
			source = null;
		}

		lastLocation = null;
	}

	@Override
	protected final void handleRoot(MessageState sender, String name, Object data) {
		if (name == "TRACKER_START" && source != null) {
			lastLocation = null;

			final Queue<TrackerListener> listeners = source.listeners;
			if (listeners != null) {
				// Listener queue is shared with the tracker service, so edits hold its lock.
				synchronized (listeners) {
					QueueUtils.add(listeners, this);
				}
			}

			source.start();

			setParent(sender, name);
		}
	}

	@Override
	protected final void handleChild(MessageState sender, String name, Object data) {
		if (name == "TRACKER_END" && source != null) {
			final Queue<TrackerListener> listeners = source.listeners;
			if (listeners != null) {
				synchronized (listeners) {
					QueueUtils.remove(listeners, this);
				}
			}

			source.stop();

			setParent(null, null);

			// Echoes TRACKER_END back to the sender so it can move to stationary mode.
			sender.post(sender, name, null);
		}
	}
}
