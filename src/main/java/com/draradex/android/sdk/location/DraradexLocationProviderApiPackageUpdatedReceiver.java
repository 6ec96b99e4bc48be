/*
 * Re-creates the location provider API singleton after this app's package is replaced or its name
 * appears in the intent's data string, but only when the boot-completed receiver is enabled.
 */
package com.draradex.android.sdk.location;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class DraradexLocationProviderApiPackageUpdatedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v(DraradexLocationProviderApiPackageUpdatedReceiver.class.getName(), "onReceive");
		
		String action = (intent != null) ? intent.getAction() : null;
		String data = (intent != null) ? intent.getDataString() : null;
		String packageName = (context != null) ? context.getPackageName() : null;
		if (android.content.Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) || (data != null && data.indexOf(packageName) != -1))
		{
			ComponentName cn = new ComponentName(context, DraradexLocationProviderApiBootCompletedReceiver.class);
			PackageManager pm = context.getPackageManager();
			// Only an explicitly enabled state counts; a receiver left at its manifest default
			// reports COMPONENT_ENABLED_STATE_DEFAULT, and the API is not started.
			if (pm.getComponentEnabledSetting(cn) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
				DraradexLocationProviderApi.getInstance(context);
		}
	}
}
