package com.draradex.android.sdk.location;

import android.content.Intent;

import java.io.Serializable;

/**
 * Class holding a flag of type boolean indicating device being held or not as well as the current list of {@link DraradexDetectedActivities}<br>
 * Should be used from within a subclass of {@link DraradexDeviceHoldingReceiver} for device holding notifications for your application<br>
 */
public class DraradexDeviceHolding implements Serializable {
	private static final long serialVersionUID = 9147448257928402149L;

	boolean holding;
	DraradexDetectedActivities detectedActivities;

	private DraradexDeviceHolding() {
	}

	/**
	 * The intent must not be null, since hasExtra is called on it without a check. An intent
	 * without deviceHolding gives null.
	 */
	public static DraradexDeviceHolding fromIntent(Intent intent) {
		if (intent.hasExtra("deviceHolding")) {
			boolean holding = intent.getBooleanExtra("deviceHolding", false);
			// This may be null when the intent carries no activity list; the holding object is
			// still returned.
			DraradexDetectedActivities detectedActivities = DraradexDetectedActivities.fromIntent(intent);

			DraradexDeviceHolding deviceHolding = new DraradexDeviceHolding();

			deviceHolding.setHolding(holding);
			deviceHolding.setDetectedActivities(detectedActivities);

			return deviceHolding;
		}

		return null;
	}

	public DraradexDetectedActivities getDetectedActivities() {
		return detectedActivities;
	}

	private void setDetectedActivities(DraradexDetectedActivities detectedActivities) {
		this.detectedActivities = detectedActivities;
	}

	public boolean isHolding() {
		return holding;
	}

	private void setHolding(boolean holding) {
		this.holding = holding;
	}

	@Override
	public String toString() {
		return "DraradexDeviceHolding{" +
				"holding=" + holding +
				", detectedActivities=" + detectedActivities +
				'}';
	}
}
