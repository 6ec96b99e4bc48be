/*
 * Starts the runtime by creating or re-creating the location provider API singleton whenever this
 * receiver fires; the intent's action and contents are ignored.
 */
package com.draradex.android.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This class starts the Draradex runtime. 
 */
public class DraradexLocationProviderApiBootCompletedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.v(DraradexLocationProviderApiBootCompletedReceiver.class.getName(), "onReceive");
		// Create draradex object
		DraradexLocationProviderApi.getInstance(context);
	}
}
