package com.draradex.android.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This receiver receives in-vehicle location updates. When in a vehicle, it receives the individual raw points rather than just 1 point that represents the fused coordinates from multiple points. 
 */
public abstract class DraradexInVehicleLocationUpdateReceiver extends BroadcastReceiver 
{
	static final String logTag = DraradexInVehicleLocationUpdateReceiver.class.getSimpleName();
	
	/**
	 * Constructor.
	 */
	public DraradexInVehicleLocationUpdateReceiver()
	{
	}
	
	/**
	 * Called when in-vehicle location update occurs.
	 * 
	 * @param context the Context in which the receiver is running.
	 * @param location the latest location
	 */
	protected abstract void onInVehicleLocation(Context context, DraradexInVehicleLocation location);
	
	/**
	 * Final so subclasses only see decoded locations through onInVehicleLocation.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		// Exceptions from the subclass callback are logged and swallowed so a faulty handler
		// cannot crash the broadcast delivery.
		try
		{
			DraradexInVehicleLocation location = DraradexInVehicleLocation.fromIntent(intent);
			// Intents without a "location" extra or with an unreadable payload produce null and
			// are silently ignored.
			if (location != null)
				onInVehicleLocation(context, location);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.e(logTag, null, ex);
		}
	}
}
