package com.draradex.android.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base class for receiving device holding status<br>
 * <br>
 *
 * The implemented {@link #onReceive(Context, Intent)} method is final to ensure that this class exposes a method specific to device holding {@link #onDeviceHolding(Context, DraradexDeviceHolding)}<br>
 * <br>
 *
 */
public abstract class DraradexDeviceHoldingReceiver extends BroadcastReceiver {
	protected abstract void onDeviceHolding(Context context, DraradexDeviceHolding deviceHolding);

	/**
	 * <pre>
	 * Process an incoming Intent received by the broadcast receiver
	 * </pre>
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// No try/catch here, unlike the activity receiver, so a null intent throws out of
		// onReceive.
		DraradexDeviceHolding deviceHolding = DraradexDeviceHolding.fromIntent(intent);

		// Intents without a deviceHolding extra are dropped without a callback.
		if (deviceHolding != null) {
			onDeviceHolding(context, deviceHolding);
		}
	}}
