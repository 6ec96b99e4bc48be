package com.draradex.locationengine.engine.service;

import com.draradex.locationengine.engine.Attachable;
import com.draradex.locationengine.engine.EngineServices;

/**
 * The wifi-scan event source of the engine.
 */
public final class WifiScanDataService implements Attachable<EngineServices> {
}
