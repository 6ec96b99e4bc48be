/*
 * Alternates the engine between a tracking phase run by FusionState and a stationary phase run by
 * StationaryState, using messages posted to itself. It overrides handleMessage outright, so names
 * are matched here whether or not a parent is set. Starts are forwarded to the child state with
 * this as sender, updates go to the hub listeners, and each END message renames the state and
 * starts the other phase.
 */
package com.draradex.locationengine.tracker;

import com.draradex.locationengine.geom.GeomService;
import com.draradex.locationengine.model.RouteBlock;
import com.draradex.locationengine.tracker.fusion.FusionState;
import com.draradex.locationengine.state.MessageState;
import com.draradex.locationengine.state.NamedState;
import com.draradex.locationengine.engine.state.stationary.StationaryState;

public final class TrackerState extends NamedState<GeomService> {

    StationaryState stationaryState;
    FusionState fusionState;

    public TrackerState(final GeomService geomService) {
        super(geomService, "TRACKER_STATE");

        stationaryState = new StationaryState(geomService);
        fusionState = new FusionState(geomService);
    }

    @Override
    protected final void handleMessage(MessageState sender, String name, Object data) {
        // The name is nulled on dispose, so messages still queued afterwards are ignored.
        if (this.name == null) {
            return;
        }
        try {
            if (name == "TRACKER_START") {
                if (fusionState != null) {
                    fusionState.post(this, "TRACKER_START", null);
                }
            } else if (name == "TRACKER_UPDATE") {
                notifyListeners((RouteBlock) data);
            } else if (name == "TRACKER_END") {
                setName("STATIONARY_STATE");

                post(this, "STATIONARY_START", null);
            } else if (name == "STATIONARY_START") {
                if (stationaryState != null) {
                    stationaryState.post(this, "STATIONARY_START", null);
                }
            } else if (name == "STATIONARY_END") {
                setName("TRACKER_STATE");

                post(this, "TRACKER_START", null);
            }
        } catch (final Exception e) {
            // Any exception while handling a message falls back to the tracking phase by renaming
            // and posting TRACKER_START again.
            e.printStackTrace();

            new StringBuilder("ERROR[").append(e.getMessage()).append("]");

            setName("TRACKER_STATE");

            post(this, "TRACKER_START", null);
        }
    }

    @Override
    public final void start() {
        post(this, "TRACKER_START", null);
    }

    @Override
    protected final void onStop() {
        // Disposing each child also shuts down its own message timer.
        if (stationaryState != null) {
            stationaryState.dispose();
            stationaryState = null;
        }

        if (fusionState != null) {
            fusionState.dispose();
            fusionState = null;
        }
    }
}
