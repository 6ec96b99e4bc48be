package com.draradex.locationengine.engine.service;

/**
 * The proximity event source of the engine.
 */
public final class ProximityDataService {
}
