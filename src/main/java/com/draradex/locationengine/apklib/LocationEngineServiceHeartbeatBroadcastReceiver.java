package com.draradex.locationengine.apklib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the engine service again after the device boots. The service enables it while it runs;
 * the SDK's shutdown disables it.
 */
public final class LocationEngineServiceHeartbeatBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startForegroundService(new Intent(context, LocationEngineService.class));
	}
}
