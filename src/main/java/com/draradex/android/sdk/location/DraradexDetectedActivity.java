package com.draradex.android.sdk.location;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Describes activity detected from sensor data
 */
public class DraradexDetectedActivity implements Serializable {
	private static final long serialVersionUID = -1202658157141971576L;

	DraradexDetectedActivityEnum detectedActivity;// detected activity
	double confidence;// confidence
	long timestamp;// timestamp of the detected activity

	private DraradexDetectedActivity() {
	}

	/**
	 * Missing keys read as 0 or 0.0. The type goes through
	 * DraradexDetectedActivityEnum.valueOf(int).
	 */
	DraradexDetectedActivity(Bundle bundle) {
		this.detectedActivity = DraradexDetectedActivityEnum.valueOf(bundle.getInt("type"));
		this.confidence = bundle.getDouble("confidence");
		this.timestamp = bundle.getLong("timestamp");
	}

	/**
	 * @return returns the detected activity confidence
	 */
	public double getConfidence() {
		return confidence;
	}

	/**
	 * @return returns the detected activity type
	 */
	public DraradexDetectedActivityEnum getDetectedActivity() {
		return detectedActivity;
	}

	/**
	 * @return returns the detected activity timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return "DraradexDetectedActivity [detectedActivity=" + detectedActivity + ", confidence=" + confidence + ", timestamp=" + timestamp + "]";
	}
}
