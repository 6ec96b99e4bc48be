package com.draradex.android.sdk.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class holding a list of {@link DraradexDetectedActivity} instances and a most probable activity with a confidence score of type {@link DraradexDetectedActivity}<br>
 * <br>
 *
 * Should be used from within a subclass of {@link DraradexActivityRecognitionReceiver} for receiving detected activity results for your application<br>
 *
 * Each activity contains:
 * <ul>
 * <li>The type of activity</li>
 * </ul>
 * <br>
 */
public class DraradexDetectedActivities implements Serializable {
	private static final long serialVersionUID = -4823932595583033764L;

	static final String logTag = "DraradexDetectedActivities";

	DraradexDetectedActivity mostProbableActivity;
	List<DraradexDetectedActivity> detectedActivities;
	boolean stationary;

	/**
	 * Instances are built only through fromIntent.
	 */
	private DraradexDetectedActivities() {
	}

	public static DraradexDetectedActivities fromIntent(Intent intent) {
		// result to return, stays null when nothing can be read
		DraradexDetectedActivities detectedActivities = null;

		// always catch just in case...
		try {
			// Bundle objects
			ArrayList<Parcelable> preDetectedActivities;

			// A null intent or a missing extra leaves the result null, and the caller sees no
			// activities.
			preDetectedActivities = (intent != null) ? intent.getParcelableArrayListExtra("detectedActivities") : null;

			if (preDetectedActivities != null) {
				detectedActivities = new DraradexDetectedActivities();

				// convenience
				int length = preDetectedActivities.size();

				// perform transform
				detectedActivities.setDetectedActivities(new ArrayList<DraradexDetectedActivity>(length));

				// loop
				for (int i = 0; i < length; i++) {

					// Bundle objects
					Bundle postDetectedActivity;

					// Each element must be a Bundle; any other Parcelable makes the cast throw.
					// The exception is logged and the half-built result is still returned.
					postDetectedActivity = (Bundle) preDetectedActivities.get(i);

					// result to return
					DraradexDetectedActivity detectedActivity = new DraradexDetectedActivity(postDetectedActivity);

					// first item is most probable
					if (i == 0) {
						detectedActivities.setMostProbableActivity(detectedActivity);
					}

					// holder
					detectedActivities.getDetectedActivities().add(detectedActivity);
				}

				// loop finish
				detectedActivities.setStationary(intent.getBooleanExtra("stationary", false));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, null, e);
		}

		return detectedActivities;
	}

	/**
	 * @return returns a list of recently detected activities
	 */
	public List<DraradexDetectedActivity> getDetectedActivities() {
		return this.detectedActivities;
	}

	private void setDetectedActivities(List<DraradexDetectedActivity> detectedActivities) {
		this.detectedActivities = detectedActivities;
	}


	/**
	 * @return returns the most likely activity and a confidence score
	 */
	public DraradexDetectedActivity getMostProbableActivity() {
		return this.mostProbableActivity;
	}

	private void setMostProbableActivity(DraradexDetectedActivity mostProbableActivity) {
		this.mostProbableActivity = mostProbableActivity;
	}

	/**
	 * @return returns true should the received data indicate that the users device is currently stationary
	 */
	public boolean isStationary() {
		return stationary;
	}

	private void setStationary(boolean stationary) {
		this.stationary = stationary;
	}

	@Override
	public String toString() {
		return "DraradexDetectedActivities [mostProbableActivity=" + mostProbableActivity + ", detectedActivities=" + detectedActivities + ", stationary=" + stationary + "]";
	}

}
