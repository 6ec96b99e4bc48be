package com.draradex.locationengine.engine.model;

/**
 * An error of the engine's location work, handed to the error service.
 */
public class LocationException extends Exception {
	private static final long serialVersionUID = 1L;

	public LocationException(String message) {
		super(message);
	}

	public LocationException(Exception cause) {
		super(cause);
	}
}
