/*
 * Sends the device's periodic location report to a server through Retrofit, and with no network
 * either hands an SMS-style record to Session or stores it in the local database. sendUpdateSignal
 * is the entry point: it loads SharedPreferences and fills the static fields, then takes the
 * online path (Update_locationCall enqueues the request and getLocationUpdateResponse handles the
 * reply) or an offline path through offline(). locationRunnable drives repetition on the
 * main-looper handler: show_image queues a send 20 seconds later, and the runnable reposts itself
 * every 30 seconds. All state is static and shared, so sendUpdateSignal must run before
 * Update_locationCall or show_image's delayed send can read preferences; show_image calls it
 * itself while preferences is null. Failures and successful replies start a hidden WebView
 * connectivity probe whose load errors go to a log file on external storage.
 */
package com.torlenix.net;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlenix.OrbisRedAlert;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.ServiceCall;
import com.torlenix.Util.Session;
import com.torlenix.activity.DashboardScreen;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.model.AllSignalModel;
import com.torlenix.model.LocationUpdateBeans;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class  Update_locationCall {
	public static BroadcastReceiver broadcastReceiver;
	/**
	 * Body of the latest successful HTTP response, replaced on each one.
	 */
	static LocationUpdateBeans locationBeans;
	static WebRequest webRequest;
	/**
	 * The report fields below are filled by sendUpdateSignal and read later by show_image's
	 * delayed send, offline() and the offline records; they keep their values between calls, so a
	 * send uses whatever the last sendUpdateSignal stored.
	 */
	public static String interval;
	public static String speed;
	public static String postype;
	public static String messageType1;
	public static String number1;
	static SharedPreferences preferences;
	public static String refid1;
	public static String imei1;
	public static String posdatatime;
	static String message;
	public static String datetime1;
	public static String status1;
	public static String currentLong,currentLat;
	static double longitude;
	static double latitude;
	public static TelephonyManager tManager;
	/**
	 * Bound to the main looper, whichever thread first loads this class (after a reboot that is
	 * UpdateLocationIntentService's worker, whose looper ends with it).
	 */
	public static final Handler handler = new Handler(Looper.getMainLooper());
	// Sends a location update and reschedules itself every 30 seconds
	public static Runnable locationRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// show_image runs first, so its 20-second delayed send is queued before the
				// runnable reposts itself; an exception from it is caught so the repost below
				// still happens.
				Update_locationCall.show_image();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Because the repost sits on the shared handler,
			// handler.removeCallbacksAndMessages(null) in getLocationUpdateResponse or offline()
			// also drops it, ending the cycle until something posts locationRunnable again.
			Update_locationCall.handler.postDelayed(Update_locationCall.locationRunnable, 30000L);
		}
	};
	private static DatabaseHelper databaseHelper;
	/**
	 * A signalStatus of "0", read from FCMSignalStatus, stops sendUpdateSignal from sending
	 * online; offline records are still made.
	 */
	static String signalStatus="", signalMessage="";
	/**
	 * Holds only the most recently enqueued request; each send overwrites it.
	 */
	static Call<LocationUpdateBeans> currentCall = null;
	/**
	 * Last formatted date and time; several methods overwrite them, and concatenated they form the
	 * 12-digit stamp used in every report.
	 */
	static String currentDate, currentTime;
	/**
	 * Picks coordinates and status for the request. The latttitude, longitude, refId and imei
	 * arguments are not read: refid1, the stored IMEI_NUMBER and the stored
	 * currentLATTITUDE/currentLONGITUDE are sent instead. preferences, WebRequest.apiInterface,
	 * DashboardScreen.gpsPosition and eventStatus must be non-null, and a non-empty eventStatus
	 * replaces status.
	 */
	public static void Update_locationCall(String refId, String latttitude,String longitude,String dateTime, String imei,String number,String messageType,String datetime,String postype,String status,String interval,String speed) {
		// With an empty gpsPosition a request always goes out; a stored latitude of "0.0" or GPS
		// turned off sends single spaces as coordinates.
		if (DashboardScreen.gpsPosition.isEmpty()) {
			if(preferences.getString("currentLATTITUDE", "").equalsIgnoreCase("0.0") || UpdateLocationIntentService.gps_enabled == false){
				if(DashboardScreen.eventStatus.equalsIgnoreCase("")){
					currentCall = WebRequest.apiInterface.userLocationUpdate(refid1, " ", " ", dateTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, datetime, postype, status, interval, speed, preferences.getString("L_INDEX", ""));
					getLocationUpdateResponse(currentCall);
				}else{
					currentCall = WebRequest.apiInterface.userLocationUpdate(refid1, " ", " ", dateTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, datetime, postype, DashboardScreen.eventStatus, interval, speed,preferences.getString("L_INDEX", ""));
					getLocationUpdateResponse(currentCall);
				}
			}else if(preferences.getString("currentLATTITUDE", "").equalsIgnoreCase("0.0")){
				currentCall = WebRequest.apiInterface.userLocationUpdate(refid1, " ", " ", dateTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, datetime, postype, status, interval, speed,preferences.getString("L_INDEX", ""));
				getLocationUpdateResponse(currentCall);
			}else {
				if(DashboardScreen.eventStatus.equalsIgnoreCase("")){
					currentCall = WebRequest.apiInterface.userLocationUpdate(refid1, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), dateTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, datetime, postype, status, interval, speed,preferences.getString("L_INDEX", ""));
					getLocationUpdateResponse(currentCall);
				}else{
					currentCall = WebRequest.apiInterface.userLocationUpdate(refid1, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), dateTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, datetime, postype, DashboardScreen.eventStatus, interval, speed,preferences.getString("L_INDEX", ""));
					getLocationUpdateResponse(currentCall);
				}
			}
		} else {
			// With gpsPosition set, a request goes out only when gpsposcriteria is "3"; for
			// example "2" returns without sending. Missing coordinates on this side are sent as
			// empty strings rather than spaces.
			if (preferences.getString("gpsposcriteria", "").equalsIgnoreCase("3")) {
				if(preferences.getString("currentLATTITUDE", "").equalsIgnoreCase("0.0") || UpdateLocationIntentService.gps_enabled == false){
					if(DashboardScreen.eventStatus.equalsIgnoreCase("")){
						currentCall = WebRequest.apiInterface.userLocationUpdate(refid1, "", "", dateTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, datetime, postype, status, interval, speed,preferences.getString("L_INDEX", ""));
						getLocationUpdateResponse(currentCall);
					}else{
						currentCall =  WebRequest.apiInterface.userLocationUpdate(refid1, "", "", dateTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, datetime, postype, DashboardScreen.eventStatus, interval, speed,preferences.getString("L_INDEX", "")) ;
						getLocationUpdateResponse(currentCall);
					}
				}else if(preferences.getString("currentLATTITUDE", "").equalsIgnoreCase("0.0")){
					currentCall = WebRequest.apiInterface.userLocationUpdate(refid1,"", "", dateTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, datetime, postype, status, interval, speed,preferences.getString("L_INDEX", ""));
					getLocationUpdateResponse(currentCall);
				}else {
					if(DashboardScreen.eventStatus.equalsIgnoreCase("")){
						currentCall = WebRequest.apiInterface.userLocationUpdate(refid1, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), dateTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, datetime, postype, status, interval, speed,preferences.getString("L_INDEX", ""));
						getLocationUpdateResponse(currentCall);
					}else{
						currentCall = WebRequest.apiInterface.userLocationUpdate(refid1, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), dateTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, datetime, postype, DashboardScreen.eventStatus, interval, speed,preferences.getString("L_INDEX", ""));
						getLocationUpdateResponse(currentCall);
					}
				}
			}
		}
	}
	/**
	 * Appends one entry, the current date, " => " and str, to OrbisRedAletProLog/allexception.txt
	 * under external storage, creating the folder and file when absent; each entry ends with
	 * "\n\r". An IOException while appending is dropped silently, other exceptions are only
	 * printed.
	 */
	public static void appendLog(String str) {
		try {
			File sdcard = Environment.getExternalStorageDirectory();
			Date d = Calendar.getInstance().getTime();
			String fileName = sdcard.getAbsolutePath()+"/OrbisRedAletProLog/";
			File fDir = new File(fileName);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
			File logFile = new File(fileName+"allexception.txt");
			if (logFile.exists()) {
				try {
					FileWriter fWriter = new FileWriter(logFile, true);
					fWriter.write(d.toString()+" => "+str);
					fWriter.append("\n\r");
					fWriter.close();
				} catch (IOException e) {
				}
			} else {
				// For a new file, an empty stream is opened and closed first, then the first entry
				// is written with a non-appending writer, which loses nothing because the file is
				// empty.
				logFile.createNewFile();
				FileOutputStream out = new FileOutputStream(logFile);
				out.flush();
				out.close();
				FileWriter fWriter = new FileWriter(logFile);
				fWriter.append(d.toString()+" => "+str);
				fWriter.append("\n\r");
				fWriter.flush();
				fWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads a page in a hidden WebView built on the application context to probe reachability; it
	 * is called from the Retrofit callbacks below, which Retrofit on Android delivers on the main
	 * thread.
	 */
	public static void checkNetIsWorkingOrNot() {
		WebView mWebView = new WebView(OrbisRedAlert.getAppContext());
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setAllowContentAccess(true);
		mWebView.loadUrl("http://www.google.com");
		mWebView.setVisibility(View.INVISIBLE);

		// This client replaces the one set above; loadUrl returns before the page loads, so
		// WebViewClass still receives the load callbacks and destroys the view when the page
		// finishes.
		mWebView.setWebViewClient(new WebViewClass(mWebView));
	}
	/**
	 * Enqueues the call asynchronously with no retry. A failure is printed, logged to file and
	 * followed by the probe; a 2xx reply starts the probe, stores the body and, on status "1",
	 * stamps "locationupdate"; any other HTTP code does nothing.
	 */
	public static void getLocationUpdateResponse(Call<LocationUpdateBeans> api) {
		api.enqueue(new Callback<LocationUpdateBeans>() {
			@Override
			public void onFailure(Call<LocationUpdateBeans> call, Throwable t) {
				t.printStackTrace();
				appendLog("UpdateLocationCall.com  "+t.toString());
				// if data is not send by internet than check
				checkNetIsWorkingOrNot();
			}

			@Override
			public void onResponse(Call<LocationUpdateBeans> call, Response<LocationUpdateBeans> response) {
				if (response.isSuccessful()) {
					checkNetIsWorkingOrNot();
					locationBeans = response.body();
					if (response.body().getStatus().equalsIgnoreCase("1")) {
						Update_locationCall.handler.removeCallbacks(null);
						// Clears all pending work on handler, locationRunnable's queued repost
						// included.
						Update_locationCall.handler.removeCallbacksAndMessages(null);
						String s = get_locationcurrent_time();
						// format never returns null, so the key is always removed first; the put
						// below then writes it again with commit, which saves synchronously.
						if (s != null) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.remove("locationupdate");
							editor.apply();
						}
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("locationupdate", s);
						editor.commit();
					}
				}
			}
		});
	}
	// get the current date
	public static String get_current_date() {
		Calendar c = Calendar.getInstance();
		// Day, month and two-digit year, six digits with no separators.
		SimpleDateFormat df = new SimpleDateFormat("ddMMyy");
		String formattedDate = df.format(c.getTime());
		return formattedDate;
	}
	// get the current tme
	public static String get_current_time() {
		Calendar c = Calendar.getInstance();
		// 24-hour hours, minutes, seconds, six digits; appended to get_current_date it gives the
		// 12-digit stamp.
		SimpleDateFormat df = new SimpleDateFormat("HHmmss");
		String formattedDate = df.format(c.getTime());
		return formattedDate;
	}
	public static String get_locationcurrent_time() {
		Calendar c = Calendar.getInstance();
		// Month/day/four-digit year, then 12-hour time with an AM/PM marker; this is the value
		// stored under locationupdate.
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
		String formattedDate = df.format(c.getTime());
		return formattedDate;
	}
	public static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network at all; a connected network says nothing about
		// whether the server answers.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	/**
	 * Returns the lowercase hex MD5 of s's bytes in the platform default charset, 32 characters
	 * for the 16-byte digest, or "" if MD5 is unavailable; a null s throws outside the catch.
	 */
	public final static String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF stops sign extension: byte -1 gives "ff" rather than
				// "ffffffff", and byte 10 gives "a", padded to "0a" below.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Stamps locationupdate with the current time, refreshes currentDate and currentTime, builds
	 * the comma-separated PRT record as key and input as key's fields plus md5(key) as the last
	 * field, then clears handler. preferences must already be set.
	 */
	public static void offline() {
		try {
			String s = get_locationcurrent_time();
			if (s != null) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("locationupdate");
				editor.apply();
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("locationupdate", s);
			editor.commit();
			currentDate = get_current_date();
			currentTime = get_current_time();
			String key = "PRT," + currentDate + currentTime + "," + imei1 + ","
					+ number1 + "," + messageType1 + "," + currentLat + ","
					+ currentLong + "," + currentDate + currentTime + ","
					+ postype + "," + status1 + "," + interval + "," + speed;
			String input = "PRT," + currentDate + currentTime + ","
					+ imei1 + "," + number1 + "," + messageType1 + ","
					+ currentLat + "," + currentLong + ","
					+ currentDate + currentTime + "," + postype
					+ "," + status1 + "," + interval + ","
					+ speed + "," + md5(key);
			// Drops every pending post on handler, as in getLocationUpdateResponse.
			handler.removeCallbacks(null);
			handler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * number and message are not forwarded: a Session is built from context, then only the fixed
	 * type "PUD" reaches the static Session.getSmsCallBack.
	 */
	public static void sendSMS(String number, String message, Context context) {
		new Session(context);

		Session.getSmsCallBack("PUD");
	}
	@SuppressLint("MissingPermission")
	public static void sendUpdateSignal(Context context, double latitude, double longitude) {
		// A permitAll policy on the calling thread means StrictMode flags no disk or network work
		// here, such as the database write below.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		Update_locationCall.longitude = longitude;
		Update_locationCall.latitude = latitude;

		webRequest = WebRequest.getSingleton(context);
		preferences = context.getSharedPreferences(GlobalConstants.PREF_NAME,0);
		tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Uses currentDate and currentTime left by earlier calls; only the offline branches
		// refresh datetime1 below.
		datetime1 = currentDate + currentTime;
		postype = "GPS";
		interval = "";

		speed = "v1.2.0";
		imei1 = preferences.getString("IMEI_NUMBER", "");
		refid1 = preferences.getString("REF_ID", "");
		status1 = preferences.getString("messageStatus", "");
		number1 = preferences.getString("number", "");
		messageType1 = "PUD";
		posdatatime =	preferences.getString("posdatatime", "");
		signalStatus = preferences.getString("FCMSignalStatus", "");
		signalMessage = preferences.getString("FCMSignalmessage", "");

		try {
			// A zero coordinate falls back to the stored string: latitude 0.0 takes
			// currentLATTITUDE from preferences, while 12.5 becomes "12.5". getString throws if a
			// non-string is stored under the key, hence the try.
			currentLong = (longitude == 0.0)?preferences.getString("currentLONGITUDE", ""):String.valueOf(longitude);
			currentLat =  (latitude == 0.0)?preferences.getString("currentLATTITUDE", ""):String.valueOf(latitude);
		} catch (Exception r) {
			r.printStackTrace();
		}

		try {
			// Built with the date and time from earlier calls; the online path rebuilds it with
			// fresh values.
			message = refid1 + "," + currentLat + "," + currentLong + "," + currentDate + currentTime + ","
					+ imei1 + "," + number1 + "," + messageType1 + ","
					+ currentDate + currentTime + "," + postype + ","
					+ status1 + "," + interval + "," + speed;
			if (isNetworkAvailable(context)) {

				currentDate = get_current_date();
				currentTime = get_current_time();

				message = refid1 + "," + currentLat + "," + currentLong + "," + currentDate + currentTime + "," + 
						imei1 + "," + number1 + "," + messageType1 + "," 
						+ currentDate + currentTime + "," + postype + "," 
						+ status1 + "," + interval + "," + speed;
				
				if (signalStatus.equalsIgnoreCase("0")){
				}else{
					currentDate = get_current_date();
					currentTime = get_current_time();

					
					// Update_locationCall sends the stored preference coordinates, not currentLat
					// and currentLong.
					Update_locationCall.Update_locationCall(refid1, currentLat, currentLong, currentDate + currentTime, imei1, number1, messageType1, currentDate + currentTime, postype, status1, interval, speed);
					
				}
			} else {
					// An "sms" preference of "1" chooses the SMS path; any other value, empty
					// included, stores a database row.
					if(preferences.getString("sms","").equalsIgnoreCase("1")) {
						offline();
						currentDate = get_current_date();
						currentTime = get_current_time();
						datetime1 = currentDate + currentTime;


						if (signalStatus.equalsIgnoreCase("0")) {
						} else {
							currentDate = get_current_date();
							currentTime = get_current_time();

						}
						Log.e("negi","offline");

						// Same PRT record that offline() builds as key, without the md5 field that
						// its input appends.
						DashboardScreen.sMessageType = "PRT," + currentDate + currentTime + ","
                                + imei1 + "," + number1 + "," + messageType1 + ","
                                + currentLat + "," + currentLong + "," + currentDate + currentTime
                                + "," + postype + "," + status1 + "," + interval + "," + speed;

						sendSMS("07700900000", message, context);
						Log.e("negi","sendSMS");
					}else {
						offline();
						currentDate = get_current_date();
						currentTime = get_current_time();
						datetime1 = currentDate + currentTime;

							if (signalStatus.equalsIgnoreCase("0")) {
							} else {
								currentDate = get_current_date();
								currentTime = get_current_time();

							}
							// A new helper is created for each offline record.
							databaseHelper = new DatabaseHelper(OrbisRedAlert.getAppContext());
							final AllSignalModel addProuctList = new AllSignalModel();
							addProuctList.setSpeed(speed);
							addProuctList.setImei(imei1);
							addProuctList.setInterval(interval);
							// A non-empty eventStatus overrides status here, as on the online
							// send.
							if(DashboardScreen.eventStatus.equalsIgnoreCase("")){
								addProuctList.setStatusType(status1);
							}else{
								addProuctList.setStatusType(DashboardScreen.eventStatus);
							}
							addProuctList.setPostType(postype);
							addProuctList.setPostDateTime(currentDate + currentTime);
							if(DashboardScreen.gpsPosition.equalsIgnoreCase("1")){
								addProuctList.setCurrentLat(currentLat);
								addProuctList.setCurrentLng(currentLong);
							}else{
								addProuctList.setCurrentLat(currentLat);
								addProuctList.setCurrentLng(currentLong);
							}
							addProuctList.setMessageType("PUD");
							addProuctList.setNumber(number1);
							// Date and time columns come from ServiceCall's helpers, separate from
							// the 12-digit stamp in postDateTime.
							addProuctList.setDate(ServiceCall.getCurrentDate());
							addProuctList.setTime(ServiceCall.getCurrentTimeDB());

							databaseHelper.createProductTable(addProuctList);
							new Session(context);

							Session.getOfflineText();
					}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void show_image() {
		// Before any update in this process the fields are unset: the update is built from the
		// stored values and sent now instead.
		if (preferences == null) {
			sendUpdateSignal(OrbisRedAlert.getAppContext(), 0.0, 0.0);
			return;
		}
		// The fields read by the delayed send are taken when it runs, not now, so a
		// sendUpdateSignal in between changes what is sent.
		currentDate = get_current_date();
		currentTime = get_current_time();
		message = refid1 + "," + currentLat + "," + currentLong + "," + currentDate + currentTime + ","
				+ imei1 + "," + number1 + "," + messageType1 + ","
				+ currentDate + currentTime + "," + postype + ","
				+ status1 + "," + interval + "," + speed;

		// new Handler() binds to the calling thread's looper and is separate from handler, so
		// handler.removeCallbacksAndMessages does not cancel this send; on a thread without a
		// looper the constructor throws, which locationRunnable catches.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				currentDate = get_current_date();
				currentTime = get_current_time();
				Update_locationCall(refid1, currentLat, currentLong, currentDate + currentTime, imei1, number1, messageType1, currentDate + currentTime, postype, status1, interval, speed);

			}
		}, 20000);
	}

	//***************For Checking Internet******************
	static class WebViewClass extends WebViewClient {
		/**
		 * The probe view, kept so onPageFinished can show it.
		 */
		final WebView mWebView;

		WebViewClass(WebView mWebView) {
			this.mWebView = mWebView;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The view is shown only after the page finished loading, then its cache is cleared and
			// the probe's view destroyed.
			mWebView.setVisibility(View.VISIBLE);
			view.clearCache(true);
			view.destroy();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Errors are only appended to the log file, with description written twice; the view
			// is not destroyed here.
			appendLog("Update_locationcall.java  onReceivedError : "+description+" "+description);
		}
	}
}
