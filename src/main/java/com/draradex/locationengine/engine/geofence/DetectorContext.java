package com.draradex.locationengine.engine.geofence;

import com.draradex.locationengine.engine.EngineHolder;
import com.draradex.locationengine.engine.EngineServices;
import com.draradex.locationengine.engine.geofence.model.Geofence;

import java.util.Collection;

/**
 * The engine as the geofence detectors see it, with the geofences they watch.
 */
public final class DetectorContext extends EngineHolder {
	public final Collection<? extends Geofence> geofences;

	public DetectorContext(EngineServices services, Collection<? extends Geofence> geofences) {
		super(services);
		this.geofences = geofences;
	}
}
