package com.draradex.locationengine.apklib.requests;

/**
 * A model's answer as the API support reads it: code 500 is an error with its message.
 */
public class LocationResponse {
	public int code;
	public String message;
}
