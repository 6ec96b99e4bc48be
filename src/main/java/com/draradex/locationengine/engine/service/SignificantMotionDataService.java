package com.draradex.locationengine.engine.service;

import com.draradex.locationengine.engine.Attachable;
import com.draradex.locationengine.engine.EngineServices;

/**
 * The significant-motion event source of the engine.
 */
public final class SignificantMotionDataService implements Attachable<EngineServices> {
}
