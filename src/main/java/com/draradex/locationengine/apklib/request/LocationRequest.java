package com.draradex.locationengine.apklib.request;

import java.util.HashMap;
import java.util.Map;

/**
 * One request of an app to the engine: the app's package, the receiver that gets the results,
 * and the request's parameters as strings. Two requests are equal when all three are.
 */
public final class LocationRequest {
	public String packageName;
	public String receiverClassName;
	final Map<String, String> parameters = new HashMap<String, String>();

	public void put(String key, String value) {
		parameters.put(key, value);
	}

	public String get(String key) {
		return parameters.get(key);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LocationRequest)) {
			return false;
		}
		LocationRequest other = (LocationRequest) o;
		return equal(packageName, other.packageName) && equal(receiverClassName, other.receiverClassName)
				&& parameters.equals(other.parameters);
	}

	@Override
	public int hashCode() {
		return (packageName != null ? packageName.hashCode() : 0) * 31 + parameters.hashCode();
	}

	static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return "LocationRequest{" + packageName + ", " + receiverClassName + ", " + parameters + "}";
	}
}
