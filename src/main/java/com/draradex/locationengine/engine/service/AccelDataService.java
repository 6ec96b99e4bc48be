package com.draradex.locationengine.engine.service;

/**
 * The accelerometer event source of the engine.
 */
public final class AccelDataService {
	public interface AccelListener {
	}
}
