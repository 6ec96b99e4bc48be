package com.draradex.android.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Base class for receiving activity recognition<br>
 * <br>
 *
 * The implemented {@link #onReceive(Context, Intent)} method is final to ensure that this class exposes a method specific to handling activity recognition {@link #onDetectedActivities(Context, DraradexDetectedActivities)}<br>
 * <br>
 */
public abstract class DraradexActivityRecognitionReceiver extends BroadcastReceiver {
	static final String logTag = "DraradexActivityRecognitionReceiver";

	protected abstract void onDetectedActivities(Context context, DraradexDetectedActivities detectedActivities);

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Every exception from parsing or from the subclass callback is caught and logged, so none
		// escapes onReceive.
		try {
			DraradexDetectedActivities detectedActivities = DraradexDetectedActivities.fromIntent(intent);

			// Intents without a detectedActivities list yield null, and the callback is skipped
			// for them.
			if (detectedActivities != null) {
				onDetectedActivities(context, detectedActivities);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, null, e);
		}
	}
}
