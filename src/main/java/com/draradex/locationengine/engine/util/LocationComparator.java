package com.draradex.locationengine.engine.util;

import com.draradex.locationengine.engine.location.LocationFix;

/**
 * Compares the times of two fixes.
 */
public final class LocationComparator {
	private LocationComparator() {
	}

	/**
	 * @return true when fix is later than other
	 */
	public static boolean isNewer(LocationFix fix, LocationFix other) {
		return fix.timeMillis > other.timeMillis;
	}

	/**
	 * @return true when fix is later than other by more than toleranceMillis
	 */
	public static boolean isNewer(LocationFix fix, LocationFix other, long toleranceMillis) {
		return fix.timeMillis - other.timeMillis > toleranceMillis;
	}
}
