package com.draradex.locationengine.engine.geofence.detect.proximity;

import com.draradex.geo.TileMath;
import com.draradex.locationengine.engine.geofence.DetectorContext;
import com.draradex.locationengine.engine.geofence.model.Geofence;
import com.draradex.locationengine.engine.geofence.model.GeofenceHit;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.state.MessageState;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers GEOFENCE_PROXIMITY with a GeofenceHit for each geofence, measured from the fix sent or,
 * without one, from the last fix the providers know. With no fix at all every hit is invalid.
 */
public final class ProximityStage extends MessageState<DetectorContext> {
	DetectorContext context;

	public ProximityStage(final DetectorContext context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onDispose() {
		context = null;
	}

	@Override
	protected void handleRoot(MessageState sender, String name, Object data) {
		final DetectorContext context = this.context;
		if (name == "GEOFENCE_PROXIMITY" && context != null) {
			LocationFix fix = (LocationFix) data;
			if (fix == null) {
				fix = context.services.locationService.lastKnownFix();
			}
			final List<GeofenceHit> hits = new ArrayList<>();
			for (Geofence geofence : context.geofences) {
				final double distance = fix != null
						? TileMath.haversineDistance(fix.latitudeDeg, fix.longitudeDeg, geofence.latitudeDeg, geofence.longitudeDeg)
						: -1;
				hits.add(new GeofenceHit(distance >= 0, distance - geofence.radius));
			}
			sendTo(sender, name, hits);
		}
	}

	@Override
	protected void handleChild(MessageState sender, String name, Object data) {
	}
}
