package com.draradex.locationengine.apklib.geofence;

import com.draradex.locationengine.engine.geofence.DetectorContext;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.state.stationary.StationaryState;
import com.draradex.locationengine.geofence.orbit.GeofenceOrbitEndDetector;
import com.draradex.locationengine.state.MessageState;
import com.draradex.locationengine.state.NamedState;
import com.draradex.locationengine.state.detect.GpsDetectState;

/**
 * Watches the model's geofences. While all are far the orbit detector waits; when it ends (a
 * geofence within 1609.34 m of its edge, or no position known) fine GPS detections follow one
 * another and each fix goes to the model, until all geofences are far again. Still for ten
 * minutes while far, it waits in the stationary state until the device moves.
 */
final class GeofenceState extends NamedState<DetectorContext> {
	GeofenceModel model;
	GeofenceOrbitEndDetector orbitDetector;
	GpsDetectState gpsDetector;
	StationaryState stationaryState;
	LocationFix lastFix;

	GeofenceState(final DetectorContext context, final GeofenceModel model) {
		super(context, "GEOFENCE_STATE");
		this.model = model;
		orbitDetector = new GeofenceOrbitEndDetector(context);
		gpsDetector = new GpsDetectState(context);
		stationaryState = new StationaryState(context);
	}

	@Override
	public void start() {
		post(this, "GEOFENCE_ORBIT_START", null);
	}

	@Override
	protected void handleEvent(MessageState<DetectorContext> sender, String name, Object data) {
		final GeofenceModel model = this.model;
		// disposed: late messages are dropped
		if (this.name == null || model == null) {
			return;
		}
		if (name == "GEOFENCE_ORBIT_START") {
			orbitDetector.post(this, name, null);
		} else if (name == "GEOFENCE_ORBIT_END") {
			gpsDetector.post(this, "LOCATION_DETECTION", lastFix);
		} else if (name == "LOCATION_DETECTION") {
			lastFix = (LocationFix) data;
			if (model.onFix(lastFix) <= 1609.34) {
				gpsDetector.post(this, "LOCATION_DETECTION", lastFix);
			} else {
				post(this, "GEOFENCE_ORBIT_START", null);
			}
		} else if (name == "GEOFENCE_ORBIT_END_STATIONARY") {
			// still for ten minutes while far: nothing to watch until the device moves
			stationaryState.post(this, "STATIONARY_START", null);
		} else if (name == "STATIONARY_END" || name == "LOCATION_DETECTION_TIMEOUT") {
			post(this, "GEOFENCE_ORBIT_START", null);
		}
	}

	@Override
	protected void onStop() {
		orbitDetector.dispose();
		gpsDetector.dispose();
		stationaryState.dispose();
		model = null;
	}
}
