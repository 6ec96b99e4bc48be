package com.draradex.android.sdk.location;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;

/**
 * A structure containing location information and the DraradexGeofenceEvent specific geofenceId that triggered the receiver call to into the {@link DraradexGeofenceEventReceiver} subclass
 */
public class DraradexGeofenceEvent implements Serializable {
	private static final long serialVersionUID = -8324847736283931602L;

	static final String logTag = "DraradexGeofenceEvent";

	boolean ingress;
	boolean egress;
	String geofenceId;
	double latitude;
	double longitude;
	int radius;
	int event;
	Location location;

	private DraradexGeofenceEvent() {
	}

	/**
	 * <pre>
	 * Returns a structure containing location information and the DraradexGeofenceEvent specific geofenceId that triggered the receiver call to into the {@link DraradexGeofenceEventReceiver} subclass
	 * </pre>
	 *
	 * @param location with extras bundle
	 * @param i index of the geofence entry in the extras
	 */
	static DraradexGeofenceEvent fromLocation(Location location, int i) {
		if (location != null) {
			// always catch just in case...
			try {
				// location extras
				Bundle locationExtras = location.getExtras();

				// strings
				String context = locationExtras.getString("context");
				// Null extras or a missing entry throw NullPointerException. It is caught below,
				// and the method returns null.
				String geofenceString = locationExtras.getString("g_" + i);

				// split on pipe character
				String[] geofencePairs = geofenceString.split("\\|");

				// number pairs present
				int numberPairs = (geofencePairs != null) ? geofencePairs.length : 0;

				// create the object
				if (numberPairs > 4) {
					// geofence event
					DraradexGeofenceEvent geofenceEvent = new DraradexGeofenceEvent();

					// set ingress
					geofenceEvent.setIngress("ingress".equals(context));

					// set egress
					geofenceEvent.setEgress("egress".equals(context));

					// set details
					// geofenceId
					{
						String value = geofencePairs[0];
						int endQuote = value.lastIndexOf("\"");

						if (endQuote != -1) {
							// The id begins at offset 2, past two leading characters; the other
							// fields begin at offset 1. For example, the text between the quotes
							// in {"abc" is abc.
							value = value.substring(2, endQuote);

							// check for sub encoded values
							int encodedGeofenceIdIndex = value.indexOf("%7C");

							// process
							if (encodedGeofenceIdIndex != -1) {
								// A pipe inside an id arrives encoded as %7C, since a literal pipe
								// would split the record. It is decoded here.
								value = value.replaceAll("%7C", "|");
							}

							geofenceEvent.setGeofenceId(value);
						}
						else {
							return null;
						}
					}

					// latitude
					{
						String value = geofencePairs[1];
						int endQuote = value.lastIndexOf("\"");

						if (endQuote != -1) {
							value = value.substring(1, endQuote);

							// A non-numeric value throws NumberFormatException, which is caught
							// below, and the method returns null.
							geofenceEvent.setLatitude(Double.valueOf(value));
						}
						else {
							return null;
						}
					}

					// longitude
					{
						String value = geofencePairs[2];
						int endQuote = value.lastIndexOf("\"");

						if (endQuote != -1) {
							value = value.substring(1, endQuote);

							geofenceEvent.setLongitude(Double.valueOf(value));
						}
						else {
							return null;
						}
					}

					// set radius
					{
						String value = geofencePairs[3];
						int endQuote = value.lastIndexOf("\"");

						if (endQuote != -1) {
							value = value.substring(1, endQuote);

							geofenceEvent.setRadius(Integer.valueOf(value));
						}
						else {
							return null;
						}
					}

					// event type
					{
						String value = geofencePairs[4];
						int endQuote = value.lastIndexOf("\"");

						if (endQuote != -1) {
							value = value.substring(1, endQuote);

							geofenceEvent.setEvent(Integer.valueOf(value));
						}
						else {
							return null;
						}
					}

					// postfix
					geofenceEvent.setLocation(location);

					return geofenceEvent;
				}

				// required elements missing or problem
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(logTag, null, e);
			}
		}

		return null;
	}

	/**
	 * <pre>
	 * Returns a structure containing location information and the DraradexGeofenceEvent specific geofenceId that triggered the receiver call to into the {@link DraradexGeofenceEventReceiver} subclass
	 * </pre>
	 *
	 * @param intent passed into {@code onReceive}
	 */
	public static DraradexGeofenceEvent fromIntent(Intent intent) {
		// A null intent throws here. Only the first entry, index 0, is read.
		Location location = (Location) intent.getParcelableExtra("location");

		return DraradexGeofenceEvent.fromLocation(location, 0);
	}

	private void setEgress(boolean egress) {
		this.egress = egress;
	}

	private void setEvent(int event) {
		this.event = event;
	}

	private void setGeofenceId(String geofenceId) {
		this.geofenceId = geofenceId;
	}

	private void setIngress(boolean ingress) {
		this.ingress = ingress;
	}

	private void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	private void setLocation(Location location) {
		this.location = location;
	}

	private void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	private void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * @return the event type
	 */
	public int getEvent() {
		return event;
	}

	/**
	 * @return a geofenceId that correlates to its geofence
	 */
	public String getGeofenceId() {
		return geofenceId;
	}

	/**
	 * @return latitude of a geofence
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return a location object representing the ingress or egress triggering location
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * @return longitude of a geofence
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return radius of a geofence
	 */
	public int getRadius() {
		return radius;
	}

	/**
	 * @return true for an egress
	 */
	public boolean isEgress() {
		return egress;
	}

	/**
	 * @return true for an ingress
	 */
	public boolean isIngress() {
		return ingress;
	}

	@Override
	public String toString() {
		return "DraradexGeofenceEvent{" +
				"ingress=" + ingress +
				", egress=" + egress +
				", geofenceId='" + geofenceId + '\'' +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", radius=" + radius +
				", event=" + event +
				", location=" + location +
				'}';
	}
}
