package com.draradex.android.sdk.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.draradex.android.sdk.DraradexSdkRuntimeException;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * A data holder for individual data reports<br>
 * Population is via the constructor
 */
public final class ClientPayload {
	// authentication
	public String apiKey;
	public String clientId;// DraraDex client id

	// runtime context
	private long timestamp;// epoch time

	private boolean debug;// is application performing a debugging task?

	private String applicationId;// package name
	private String applicationName;// application name
	private String sdkMinimum;// minimum SDK required by the Android application
	private String sdkTarget;// target SDK required by the Android application
	private String version;// application version
	private String versionCode;// application version integer

	private String deviceId;// Android secure id
	private String brand;// device brand
	private String carrier;// mobile carrier
	private String imei;// GSM only 'International Mobile Equipment Identity' mobile code

	private String family;// device type
	private String manufacturer;// device manufacturer
	private String model;// device model
	private String serial;// device serial number

	private String build;// OS build ID
	private String level;// OS version API or SDK version
	private String osName;// OS name
	private String osVersion;// OS version

	private boolean sdkDebug;// is sdk being run in debug mode?
	private List<String> features;// 'feature' text denoting functionality active in the sdk
	private String sdkVersion;// sdk version/tag

	/**
	 * Populate a client context from an arbitrary Android Context instance and runtime configuration properties
	 */
	public ClientPayload(Context context, List<String> features, String sdkVersion) {
		// Every failure in here, checked or not, leaves through throwDraradexSdkRuntimeException,
		// so callers only ever see DraradexSdkRuntimeException.
		try {
			PackageManager packageManager = context.getPackageManager();

			String packageName = context.getPackageName();

			PackageInfo packageInfo = (packageManager != null) ? packageManager.getPackageInfo(packageName, 0) : null;

			ApplicationInfo applicationInfo = (packageManager != null) ? packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA) : null;

			Bundle metaData = (applicationInfo != null) ? applicationInfo.metaData : null;

			String clientId = (metaData != null) ? metaData.getString("com.draradex.android.sdk.CLIENT_ID") : null;

			// A blank or whitespace-only client id counts as missing and fails with code 401
			// before any other field is filled in.
			if ((clientId == null) || (clientId.trim().length() == 0)) {
				throw new DraradexSdkRuntimeException(401, "Authentication error: meta-data [com.draradex.android.sdk.CLIENT_ID] not set in AndroidManifest.xml");
			}

			String apiKey = (metaData != null) ? metaData.getString("com.draradex.android.sdk.API_KEY") : null;

			// The API key is checked only after the client id, so when both are missing the error
			// reports the client id.
			if ((apiKey == null) || (apiKey.trim().length() == 0)) {
				throw new DraradexSdkRuntimeException(401, "Authentication error: meta-data [com.draradex.android.sdk.API_KEY] not set in AndroidManifest.xml");
			}

			this.clientId = clientId;
			this.apiKey = apiKey;

			// runtime context
			this.timestamp = System.currentTimeMillis();// epoch time

			this.debug = false;// is application currently performing a debugging task?

			this.applicationId = packageName;// application package name

			try {
				// With a null packageManager, applicationInfo is null and the name stays null;
				// writeTo then leaves the name key out.
				this.applicationName = (applicationInfo != null) ? context.getString(applicationInfo.labelRes) : null;// application name
			} catch (Resources.NotFoundException nfe) {
				// label resource missing; application name stays unset
			}

			// These empty strings are never written, because writeTo skips empty optional fields.
			this.sdkMinimum = "";// minimum SDK required by the Android application
			this.sdkTarget = "";// target SDK required by the Android application
			this.version = (packageInfo != null) ? packageInfo.versionName : null;// application version
			this.versionCode = (packageInfo != null) ? String.valueOf(packageInfo.versionCode) : null;// application version integer

			// The device id may come back null; it is optional in the JSON output.
			this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);// Android secure id
			this.brand = "";// device brand
			this.carrier = "";// mobile carrier
			this.imei = "";// GSM only 'International Mobile Equipment Identity' mobile code

			this.family = Build.DEVICE;// device type
			this.manufacturer = Build.MANUFACTURER;// device manufacturer
			this.model = Build.MODEL;// device model
			this.serial = Build.SERIAL;// device serial number

			this.build = Build.ID;// OS build ID
			this.level = String.valueOf(Build.VERSION.SDK_INT);// OS version API or SDK version
			this.osName = "ANDROID";// OS name
			this.osVersion = Build.VERSION.RELEASE;// OS version

			this.sdkDebug = false;// is sdk being run in debug mode?

			// The list is stored as given; isValid calls size() on it, so a null list throws
			// NullPointerException there.
			this.features = features;
			this.sdkVersion = sdkVersion;
		} catch (Exception e) {
			DraradexSdkRuntimeException.throwDraradexSdkRuntimeException(e);
		}
	}

	/**
	 * Is this context instance valid?<br>
	 * Checks for required fields and that certain fields match expected field sizes and formats
	 */
	public final boolean isValid() {
		boolean valid = false;
		boolean valid0 = false;

		// apiKey
		valid0 = apiKey.length() == 40 && apiKey.matches("[a-zA-Z0-9]*");// api key is 40 alphanumeric characters

		if (!valid0) {
			return valid;// false, bail
		}

		// clientId
		valid0 = clientId.length() == 40 && clientId.matches("[a-zA-Z0-9]*");// client id is 40 alphanumeric characters

		if (!valid0) {
			return valid;// false, bail
		}

		// 'p' or 'P' at index 10
		char clientIdCharPs = clientId.charAt(10);
		valid0 = clientIdCharPs == 'P' || clientIdCharPs == 'p';

		if (!valid0) {
			return valid;// false, bail
		}

		// 's' or 'S' at index 20
		char clientIdCharS = clientId.charAt(20);
		valid0 = clientIdCharS == 'S' || clientIdCharS == 's';

		if (!valid0) {
			return valid;// false, bail
		}

		// 'c' or 'C' at index 30
		char clientIdCharC = clientId.charAt(30);
		valid0 = clientIdCharC == 'C' || clientIdCharC == 'c';

		if (!valid0) {
			return valid;// false, bail
		}

		// timestamp - must not be before a fixed epoch value
		valid0 = timestamp >= 1444694402L;

		if (!valid0) {
			return valid;// false, bail
		}

		// applicationId
		valid0 = applicationId != null && !applicationId.isEmpty();

		if (!valid0) {
			return valid;// false, bail
		}

		// application version
		valid0 = version != null && !version.isEmpty();

		if (!valid0) {
			return valid;// false, bail
		}

		// application version code
		valid0 = versionCode != null && !versionCode.isEmpty();

		if (!valid0) {
			return valid;// false, bail
		}

		// family
		valid0 = family != null && !family.isEmpty();

		if (!valid0) {
			return valid;// false, bail
		}

		// manufacturer
		valid0 = manufacturer != null && !manufacturer.isEmpty();

		if (!valid0) {
			return valid;// false, bail
		}

		// model
		valid0 = model != null && !model.isEmpty();

		if (!valid0) {
			return valid;// false, bail
		}

		// build
		valid0 = build != null && !build.isEmpty();

		if (!valid0) {
			return valid;// false, bail
		}

		// level
		valid0 = level != null && !level.isEmpty();

		if (!valid0) {
			return valid;// false, bail
		}

		// osName
		valid0 = osName != null && !osName.isEmpty();

		if (!valid0) {
			return valid;// false, bail
		}

		// osVersion
		valid0 = osVersion != null && !osVersion.isEmpty();

		if (!valid0) {
			return valid;// false, bail
		}

		// features
		valid0 = features.size() > 0;// at least one feature required

		if (!valid0) {
			return valid;// false, bail
		}

		// sdk version
		valid0 = sdkVersion != null && !sdkVersion.isEmpty();

		if (!valid0) {
			return valid;// false, bail
		}

		// true, all tests passed
		valid = true;

		return valid;
	}

	/**
	 * Appends the JSON for the instance to a Writer
	 *
	 * @return true if the instance is valid and was written, false otherwise
	 */
	final boolean writeTo(Writer writer) {
		// validate first
		if (!isValid()) {
			return false;
		}

		// Values are joined in without JSON escaping, so a quote or backslash in any field gives
		// malformed output.
		try {
			// json object start
			writer.append("{");

			/*
			 * timestamp
			 */
			writer.append("\"timestamp\":" + timestamp + ",");

			/*
			 * clientId
			 */
			writer.append("\"client_id\":\"" + clientId + "\",");

			/*
			 * application
			 */

			// json object start
			writer.append("\"application\":{");

			// debug
			writer.append("\"debug\":" + debug + ",");

			// applicationId
			writer.append("\"id\":\"" + applicationId + "\",");

			// applicationName
			if (applicationName != null && !applicationName.isEmpty()) {
				writer.append("\"name\":\"" + applicationName + "\",");
			}

			// sdkMinimum
			if (sdkMinimum != null && !sdkMinimum.isEmpty()) {
				writer.append("\"sdk_minimum\":\"" + sdkMinimum + "\",");
			}

			// sdkTarget
			if (sdkTarget != null && !sdkTarget.isEmpty()) {
				writer.append("\"sdk_target\":\"" + sdkTarget + "\",");
			}

			// version
			writer.append("\"version\":\"" + version + "\",");

			// versionCode
			writer.append("\"version_code\":\"" + versionCode + "\"");

			// json object end
			writer.append("},");

			/*
			 * device
			 */

			// json object start
			writer.append("\"device\":{");

			// deviceId
			if (deviceId != null && !deviceId.isEmpty()) {
				writer.append("\"id\":\"" + deviceId + "\",");
			}

			// brand
			if (brand != null && !brand.isEmpty()) {
				writer.append("\"brand\":\"" + brand + "\",");
			}

			// carrier
			if (carrier != null && !carrier.isEmpty()) {
				writer.append("\"carrier\":\"" + carrier + "\",");
			}

			// imei
			if (imei != null && !imei.isEmpty()) {
				writer.append("\"imei\":\"" + imei + "\",");
			}

			// family
			writer.append("\"family\":\"" + family + "\",");

			// manufacturer
			writer.append("\"manufacturer\":\"" + manufacturer + "\",");

			// model
			writer.append("\"model\":\"" + model + "\",");

			// serial
			if (serial != null && !serial.isEmpty()) {
				writer.append("\"serial\":\"" + serial + "\",");
			}

			/*
			 * os
			 */

			// json object start
			writer.append("\"os\": {");

			// build
			writer.append("\"build\":\"" + build + "\",");

			// level
			writer.append("\"level\":\"" + level + "\",");

			// osName
			writer.append("\"name\":\"" + osName + "\",");

			// osVersion
			writer.append("\"version\":\"" + osVersion + "\"");

			// json object end
			writer.append("}");

			// json object end
			writer.append("},");

			/*
			 * sdk
			 */

			// json object start
			writer.append("\"sdk\":{");

			// sdkdebug
			writer.append("\"debug\":" + sdkDebug + ",");

			// features
			{
				// start
				writer.append("\"features\": [");

				// individually quoted and comma separated
				String on = "";

				Iterator<String> featureIt = features.iterator();

				while (featureIt.hasNext()) {
					writer.append(on + "\"" + featureIt.next() + "\"");

					on = ",";
				}

				// end
				writer.append("],");
			}

			// sdkVersion
			writer.append("\"version\":\"" + sdkVersion + "\"");

			// json object end
			writer.append("}");

			// json object end
			writer.append("}");
		} catch (IOException ioe) {
			// A write failure is only logged, and true is still returned, so the writer may hold a
			// partial object.
			ioe.printStackTrace();
		}

		return true;
	}
}
