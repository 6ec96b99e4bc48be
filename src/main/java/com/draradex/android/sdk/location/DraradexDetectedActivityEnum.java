package com.draradex.android.sdk.location;

/**
 * The activity of a {@link DraradexDetectedActivity}; each constant's type is the id the engine
 * sends in the "type" extra.
 */
public enum DraradexDetectedActivityEnum {
	STILL(0),
	ON_FOOT(1),
	TILTING(2),
	WALKING(3),
	HOLDING(4);

	final int type;

	DraradexDetectedActivityEnum(int type) {
		this.type = type;
	}

	/**
	 * @return the activity sent as type, or null for a type this version does not know
	 */
	public static DraradexDetectedActivityEnum valueOf(int type) {
		for (DraradexDetectedActivityEnum activity : values()) {
			if (activity.type == type) {
				return activity;
			}
		}
		return null;
	}
}
