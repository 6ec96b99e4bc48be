package com.draradex.locationengine.engine.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One location fix, in degrees, metres and milliseconds. provider is one of the PROVIDER_ codes.
 */
public class LocationFix implements Cloneable {
	public static final int PROVIDER_UNKNOWN = 0;
	public static final int PROVIDER_NETWORK = 1;
	public static final int PROVIDER_PASSIVE = 2;
	public static final int PROVIDER_GPS = 3;
	public static final int PROVIDER_FUSED = 4;

	static final String[] PROVIDER_NAMES = {"unknown", "network", "passive", "gps", "fused"};

	/** UTC time of the fix. */
	public long timeMillis;
	/** How old the fix was when it was taken from its provider. */
	public long ageMillis;
	public double latitudeDeg;
	public double longitudeDeg;
	public double bearingDeg;
	public double altitude;
	/** Metres per second. */
	public double speed;
	/** Radius of 68% confidence, in metres. */
	public double accuracy;
	public int provider;
	public long elapsedRealtimeNanos;

	/**
	 * A fix is valid when it has a time, a position on the globe and an accuracy.
	 */
	public boolean isValid() {
		return timeMillis > 0 && latitudeDeg >= -90 && latitudeDeg <= 90
				&& longitudeDeg >= -180 && longitudeDeg <= 180 && accuracy >= 0;
	}

	/**
	 * @return the Android provider name of a PROVIDER_ code, "unknown" for any other value
	 */
	public static String providerName(int provider) {
		return provider >= 0 && provider < PROVIDER_NAMES.length ? PROVIDER_NAMES[provider] : PROVIDER_NAMES[0];
	}

	/**
	 * The same as providerName.
	 */
	public static String getProvider(int provider) {
		return providerName(provider);
	}

	/**
	 * @return the PROVIDER_ code of an Android provider name
	 */
	public static int providerCode(String name) {
		for (int i = 0; i < PROVIDER_NAMES.length; i++) {
			if (PROVIDER_NAMES[i].equals(name)) {
				return i;
			}
		}
		return PROVIDER_UNKNOWN;
	}

	/**
	 * @return a fix of its own with the same values, for a holder that changes it
	 */
	public LocationFix copy() {
		try {
			return (LocationFix) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public static String formatTime(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis));
	}

	@Override
	public String toString() {
		return "LocationFix{" + providerName(provider) + ", " + formatTime(timeMillis) + ", " + latitudeDeg + ", "
				+ longitudeDeg + ", accuracy=" + accuracy + ", age=" + ageMillis + "}";
	}
}
