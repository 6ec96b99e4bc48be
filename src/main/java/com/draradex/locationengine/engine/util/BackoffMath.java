package com.draradex.locationengine.engine.util;

/**
 * Back-off of retry delays.
 */
public final class BackoffMath {
	private BackoffMath() {
	}

	/**
	 * @return what is left of base after attempt steps that each take fraction of it off, so base
	 *         less this value grows with each attempt towards base
	 */
	public static long applyJitter(long base, double fraction, int attempt) {
		return (long) (base * Math.pow(1 - fraction, attempt));
	}
}
