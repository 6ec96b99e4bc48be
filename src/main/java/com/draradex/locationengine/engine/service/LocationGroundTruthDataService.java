package com.draradex.locationengine.engine.service;

import com.draradex.locationengine.engine.Attachable;
import com.draradex.locationengine.engine.EngineServices;

/**
 * The ground-truth location event source of the engine.
 */
public final class LocationGroundTruthDataService implements Attachable<EngineServices> {
}
