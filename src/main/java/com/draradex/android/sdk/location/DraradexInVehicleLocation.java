/*
 * Turns a broadcast intent into an in-vehicle location. The parcelable "location" extra becomes
 * the main fix. When its extras carry "numPoints", each string extra "p_0" to "p_(n-1)" is split
 * on "|" into eight quoted fields and parsed into a child point: latitude, longitude, altitude,
 * time, accuracy, speed, bearing and elapsed-realtime nanos. A malformed entry is skipped on its
 * own, but any exception aborts the whole decode and yields null.
 */
package com.draradex.android.sdk.location;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.draradex.locationengine.engine.location.LocationFix;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a "in-vehicle location" object. It represents a raw GPS point for when in a vehicle.
 */
public class DraradexInVehicleLocation extends Location
{
	static final String logTag = DraradexInVehicleLocation.class.getSimpleName();
	/**
	 * Child points parsed from the extras; stays null when the base location has no "numPoints"
	 * extra.
	 */
	List<DraradexInVehicleLocation> points;
	
	/**
	 * Constructor.
	 */
	private DraradexInVehicleLocation()
	{
		// Used only for child points, which start empty and are filled field by field in
		// fromIntent.
		super(LocationFix.getProvider(LocationFix.PROVIDER_GPS));
	}
	
	/**
	 * Constructor.
	 * 
	 * @param base - the base location object
	 */
	private DraradexInVehicleLocation(Location base)
	{
		super(base);
	}
	
	/**
	 * Creates a Draradex in-vehicle location object from given intent.
	 * 
	 * @param intent - the intent that contains encoded draradex in-vehicle location object
	 * @return the decoded/extracted Draradex in-vehicle location object or null if none are present
	 */
	public static DraradexInVehicleLocation fromIntent(Intent intent)
	{
		try
		{
			Location base = null;
			if (intent != null)
				base = (Location) intent.getParcelableExtra("location");
			if (base != null)
			{
				DraradexInVehicleLocation location = new DraradexInVehicleLocation(base);
				Bundle extras = base.getExtras();
				if (extras != null && extras.containsKey("numPoints"))
				{
					String str = null;
					int i = 0;
					// A missing or non-numeric count throws here, and a negative one makes the
					// ArrayList constructor throw; either way the catch below turns the whole
					// result into null.
					int numPoints = Integer.valueOf(extras.getString("numPoints"));
					List<DraradexInVehicleLocation> points = new ArrayList<DraradexInVehicleLocation>(numPoints);
					for (; i < numPoints; i++)
					{
						// A missing "p_i" extra makes getString return null and split throw, so
						// one absent entry discards every point and the base location too.
						String[] s = extras.getString("p_" + i).split("\\|");
						int n = (s != null) ? s.length : 0;
						if (n == 8)
						{
							DraradexInVehicleLocation point = new DraradexInVehicleLocation();
							str = s[0];
							// Each field ends at its last double quote. Latitude drops two leading
							// characters and the other fields drop one, so "12.5" wrapped in
							// quotes has its closing quote at index 5 and substring(1, 5) gives
							// 12.5.
							int pos = str.lastIndexOf("\"");
							if (pos != -1)
								point.setLatitude(Double.valueOf(str.substring(2, pos)));
							else
								continue;
							str = s[1];
							pos = str.lastIndexOf("\"");
							if (pos != -1)
								point.setLongitude(Double.valueOf(str.substring(1, pos)));
							else
								continue;
							str = s[2];
							pos = str.lastIndexOf("\"");
							if (pos != -1)
								point.setAltitude(Double.valueOf(str.substring(1, pos)));
							else
								continue;
							str = s[3];
							pos = str.lastIndexOf("\"");
							if (pos != -1)
								point.setTime(Long.valueOf(str.substring(1, pos)));
							else
								continue;
							str = s[4];
							pos = str.lastIndexOf("\"");
							if (pos != -1)
								point.setAccuracy(Float.valueOf(str.substring(1, pos)));
							else
								continue;
							str = s[5];
							pos = str.lastIndexOf("\"");
							if (pos != -1)
								point.setSpeed(Float.valueOf(str.substring(1, pos)));
							else
								continue;
							str = s[6];
							pos = str.lastIndexOf("\"");
							if (pos != -1)
								point.setBearing(Float.valueOf(str.substring(1, pos)));
							else
								continue;
							// setElapsedRealtimeNanos exists only from API level 17, so on older
							// devices the eighth field is neither checked nor used.
							if (Build.VERSION.SDK_INT >= 17)
							{
								str = s[7];
								pos = str.lastIndexOf("\"");
								if (pos != -1)
									point.setElapsedRealtimeNanos(Long.valueOf(str.substring(1, pos)));
								else
									continue;
							}
							points.add(point);
						}
					}
					location.setPoints(points);
				}
				// Returned even when no points were parsed; getPoints then gives null or an empty
				// list.
				return location;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.e(logTag, null, ex);
		}
		return null;
	}
	
	/**
	 * Sets the in-vehicle locations.
	 */
	private void setPoints(List<DraradexInVehicleLocation> points)
	{
		this.points = points;
	}
	
	/**
	 * Gets the in-vehicle locations.
	 * 
	 * @return the in-vehicle locations
	 */
	public List<DraradexInVehicleLocation> getPoints()
	{
		return points;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
        sb.append("DraradexInVehicleLocation").append("{");
        sb.append("points=").append(points);
        sb.append("} ").append(super.toString());
        return sb.toString();
	}
}
