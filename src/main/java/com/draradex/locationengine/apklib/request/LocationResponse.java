package com.draradex.locationengine.apklib.request;

/**
 * A model's answer: status (the same value as code: 200 done, 500 refused) and the result of a
 * query, or the message of a refusal.
 */
public final class LocationResponse {
	public int code;
	public String message;
	public int status;
	public Object result;

	public LocationResponse(int status, Object result, String message) {
		this.status = status;
		this.code = status;
		this.result = result;
		this.message = message;
	}

	public static LocationResponse ok(Object result) {
		return new LocationResponse(200, result, null);
	}

	public static LocationResponse error(String message) {
		return new LocationResponse(500, null, message);
	}
}
