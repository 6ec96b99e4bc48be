/*
 * Sends a fall-detection ("FDA") alert by whichever route is open. sendSignal first records the
 * trigger in preferences. With a network, it posts the signal through the Retrofit API. Without
 * one, it stores the signal in the local database queue, or, when the "sms" preference is "1",
 * builds a comma-separated PRT text with an MD5 hash and hands it to the SMS callback. sendSignal
 * fills the static fields (database helper, web client, preferences, working strings) that
 * requestSignal and the failure callback read, so it must run first. A post that fails in
 * transport is read back from its URL into the same queue that offline signals use.
 */
package com.torlenix.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torlenix.OrbisRedAlert;
import com.torlenix.activity.DashboardScreen;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.model.AllSignalModel;
import com.torlenix.model.SignalBeans;
import com.torlenix.net.TriggerSignal;
import com.torlenix.net.WebRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceCall {
    public static BroadcastReceiver broadcastReceiver;
    /**
     * These are working values for one sendSignal run, held in static fields, so each call
     * overwrites them and two runs at once share the same values.
     */
    static String currentDate, currentTime;
    static TelephonyManager telephonyManager;
    private static SharedPreferences preferences;
    /**
     * Set by sendSignal; the asynchronous failure callback uses whichever helper is current when
     * it fires.
     */
    private static DatabaseHelper databaseHelper;
    static String dateTime;
    static String interval = "";
    static String statusType = "";
    static String imei;
    static String phoneNumber;
    static String messageType;
    static String postDateTime;
    static String postType;
    static String longitude;
    static String latitude;
    static String message = "";
    static String messageHash = "";
    static String appVersion = "v1.2.0";
    static String smsMessage = "";
    static String smsNumber = "";
    static String fcmSignalStatus = "";
    static String fcmSignalMessage = "";

    /**
     * webRequest and preferences are null until sendSignal has run, and requestSignal uses both
     * without a check.
     */
    static WebRequest webRequest;
    static Call<SignalBeans> signalCall;
    /**
     * The body of the last successful post; a later success replaces it, and failures leave it as
     * it was.
     */
    static SignalBeans signalBeans;
    public static Context sContext;

    /**
     * Chooses one of four argument sets for the API call. When DashboardScreen.gpsPosition is "1",
     * both coordinate slots go out empty; otherwise they are filled from the stored
     * "currentLATTITUDE" and "currentLONGITUDE" preferences. A non-empty
     * DashboardScreen.eventStatus replaces statusType. The IMEI is always read from preferences.
     * For example, gpsPosition "0" with an empty eventStatus sends the stored coordinates and the
     * statusType passed in.
     */
    static void requestSignal(String signalTime,
                              String imeinumber, String number,
                              String messageType, String longitude,
                              String latitude, String postDateTime,
                              String postType, String statusType,
                              String interval, String appVersion) {
        if (!DashboardScreen.gpsPosition.isEmpty() && DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
            if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                signalCall = webRequest.apiInterface.signal(signalTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, "", "", postDateTime,
                        postType, statusType, interval, appVersion);
            } else {
                signalCall = webRequest.apiInterface.signal(signalTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, "", "", postDateTime,
                        postType, DashboardScreen.eventStatus, interval, appVersion);
            }
        } else if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
            signalCall = webRequest.apiInterface.signal(signalTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), postDateTime,
                    postType, statusType, interval, appVersion);
        } else {
            signalCall = webRequest.apiInterface.signal(signalTime, preferences.getString("IMEI_NUMBER", ""), number, messageType, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), postDateTime,
                    postType, DashboardScreen.eventStatus, interval, appVersion);
        }

        getSignalResponse(signalCall);
    }

    /**
     * Two-digit day, the default locale's month abbreviation and a two-digit year, joined by
     * hyphens; used for the date column of queued rows.
     */
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");
        String str = dateFormat.format(calendar.getTime());
        return str;
    }

    /**
     * 12-hour time with seconds and an AM/PM marker, e.g. 2:07:09 in the afternoon gives "02:07:09
     * PM" in an English locale; used for the time column of queued rows.
     */
    public static String getCurrentTimeDB() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss aa");
        String str = simpleDateFormat.format(calendar.getTime());
        return str;
    }

    /**
     * Asynchronous: the response lands in signalBeans later, so callers must not read it straight
     * after this returns. A signal that fails to go is stored for the offline queue.
     */
    private static void getSignalResponse(final Call<SignalBeans> signalCall) {
        signalCall.enqueue(new Callback<SignalBeans>() {
            @Override
            public void onResponse(Call<SignalBeans> call, Response<SignalBeans> response) {
                // A response with an error status leaves signalBeans unchanged and is not queued,
                // because only onFailure stores the signal for resending.
                if (response.isSuccessful()) {
                    signalBeans = response.body();
                }
            }

            @Override
            public void onFailure(Call<SignalBeans> call, Throwable t) {
                t.printStackTrace();
                // Not sent: the signal is stored as an offline one is, with what was sent, so
                // that the offline queue sends it.
                queueSignal(databaseHelper, call);
            }
        });
    }

    /**
     * Stores a signal that did not reach the server in the offline queue, as without a network,
     * with the fields it was sent with.
     */
    public static void queueSignal(DatabaseHelper queue, Call<SignalBeans> call) {
        // Each field is read back from the query string of the request that was built.
        // HttpUrl.queryParameter returns null for a name the URL lacks, so these names must match
        // the ones the API interface sends, or the stored field is null.
        HttpUrl url = call.request().url();
        AllSignalModel allSignalModel = new AllSignalModel();
        allSignalModel.setSpeed(url.queryParameter("speed"));
        allSignalModel.setImei(url.queryParameter("imei"));
        allSignalModel.setInterval(url.queryParameter("interval"));
        allSignalModel.setStatusType(url.queryParameter("status"));
        allSignalModel.setPostType(url.queryParameter("postype"));
        allSignalModel.setPostDateTime(url.queryParameter("posdatatime"));
        allSignalModel.setCurrentLng(url.queryParameter("long"));
        allSignalModel.setCurrentLat(url.queryParameter("lat"));
        allSignalModel.setMessageType(url.queryParameter("messageType"));
        allSignalModel.setNumber(url.queryParameter("number"));
        // Date and time record when the row is queued, not when the signal was made; the original
        // stamp survives in the post date-time field.
        allSignalModel.setDate(getCurrentDate());
        allSignalModel.setTime(getCurrentTimeDB());
        queue.createProductTable(allSignalModel);
    }

    /**
     * Day, month and two-digit year as six digits with no separators; joined with
     * get_current_time, it gives the twelve-digit stamp used in signals and in the PRT text.
     */
    public static String get_current_date() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyy");
        String str = simpleDateFormat.format(calendar.getTime());
        return str;
    }

    /**
     * 24-hour time as six digits, e.g. 2:07:09 in the afternoon gives "140709".
     */
    public static String get_current_time() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmss");
        String str = simpleDateFormat.format(calendar.getTime());
        return str;
    }

    /**
     * Returns false both when there is no active network (null) and when one exists but is not
     * connected; only the device's connectivity is checked, not whether the server can be reached.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the digest as 32 lowercase hex characters, or an empty string if the platform has no
     * MD5 provider.
     */
    public final static String md5(final String s) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it; a null s throws NullPointerException, which this catch does not handle.
            messageDigest.update(s.getBytes());
            final byte[] digest = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xFF turns a negative byte into 0..255, so byte -1 gives "ff"
                // rather than "ffffffff"; the loop then pads a single digit, so 0x0A becomes "0a".
                String h = Integer.toHexString(0xFF & aDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only the message type "FDA" reaches the SMS callback registered in Session; if no callback
     * is registered, nothing happens.
     */
    public static void sendSMS(String phoneNumber, String message, Context mContext) {
        Session mSession = new Session(mContext);
        mSession.getSmsCallBack("FDA");
    }

    /**
     * Runs one fall-detection alert from start to end; every exception inside is printed and
     * swallowed, so the caller gets no sign of failure.
     */
    public static void sendSignal(Context mContext) {
        // The database helper is built from the application context, while the web client and the
        // preferences come from mContext.
        databaseHelper = new DatabaseHelper(OrbisRedAlert.getAppContext());
        webRequest = WebRequest.getSingleton(mContext);

        // Reads the named file GlobalConstants.PREF_NAME, not the default preference file that
        // Session uses.
        preferences = mContext.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        try {
            currentDate = get_current_date();
            currentTime = get_current_time();

            telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            currentDate = get_current_date();
            currentTime = get_current_time();
            // dateTime is the twelve-digit stamp that leads the hashed PRT line: the ddMMyy digits
            // followed by time digits such as "140709".
            dateTime = currentDate + currentTime;

            imei = preferences.getString("IMEI_NUMBER", "");
            phoneNumber = preferences.getString("number", "");
            latitude = preferences.getString("currentLATTITUDE", "");
            longitude = preferences.getString("currentLONGITUDE", "");
            messageType = "FDA";
            postDateTime = currentDate + currentTime;
            interval = preferences.getString("interval", "");
            fcmSignalStatus = preferences.getString("FCMSignalStatus", "");
            fcmSignalMessage = preferences.getString("FCMSignalmessage", "");
            smsNumber = preferences.getString("redalertsmsnumber", "");

            if (smsNumber.equalsIgnoreCase("")) {
                smsNumber = "07700900000";
            }

            // The trigger is recorded before anything is sent: source "FallDetect", flag "1", and
            // the current epoch milliseconds as the last update time.
            String crashTime = String.valueOf(System.currentTimeMillis());
            SharedPreferences.Editor mEditor = preferences.edit();
            mEditor.putString("Triggerfrom", "FallDetect");
            mEditor.putString("FallDetectTrigger", "1");
            mEditor.putString("LastUpdatedTime", crashTime);
            // commit writes synchronously, so the flags are stored before sendTriggerSignal runs.
            mEditor.commit();
            TriggerSignal.sendTriggerSignal(mContext, "", "");

            if (ServiceCall.isNetworkAvailable(mContext)) {
                dateTime = currentDate + currentTime;
                currentDate = get_current_date();
                currentTime = get_current_time();
                if (postDateTime == "") {
                    postDateTime = currentDate + currentTime;
                }
                postType = "GPS";
                appVersion = "v1.2.0";
                // A status of "0" means requests are restricted. On this online path nothing is
                // posted and no dialog appears, while the SMS path below shows a dialog instead.
                if (!fcmSignalStatus.equalsIgnoreCase("0")) {
                    requestSignal(currentDate + currentTime, imei, phoneNumber, "FDA", longitude, latitude, currentDate + currentTime, postType, statusType, interval, appVersion);
                }
            } else {
                // Any "sms" value other than "1", including an unset one, takes the local queue
                // path.
                if (!preferences.getString("sms", "").equalsIgnoreCase("1")) {
                    currentDate = get_current_date();
                    currentTime = get_current_time();
                    if (postDateTime == "") {
                        postDateTime = currentDate + currentTime;
                    }

                    postType = "GPS";
                    appVersion = "v1.2.0";

                    message = "PRT," + dateTime + ","
                            + imei + "," + phoneNumber + "," + messageType + "," + longitude + "," + latitude + "," + postDateTime + "," + postType + "," + statusType + "," + interval + "," + appVersion;
                    messageHash = md5(message);
                    AllSignalModel mFallSignalModel = new AllSignalModel();
                    // The speed field carries the app version, the same slot that queueSignal
                    // fills from the "speed" query parameter.
                    mFallSignalModel.setSpeed(appVersion);
                    mFallSignalModel.setImei(imei);
                    mFallSignalModel.setInterval(interval);
                    // Same rule as in requestSignal: a non-empty event status takes precedence
                    // over statusType.
                    mFallSignalModel.setStatusType((DashboardScreen.eventStatus.equalsIgnoreCase("")) ? statusType : DashboardScreen.eventStatus);
                    mFallSignalModel.setPostType(postType);
                    mFallSignalModel.setPostDateTime(currentDate + currentTime);
                    // With gpsPosition "1", both coordinates are stored as a single space instead
                    // of the saved values.
                    mFallSignalModel.setCurrentLng(!(DashboardScreen.gpsPosition.equalsIgnoreCase("1")) ? longitude : " ");
                    mFallSignalModel.setCurrentLat(!(DashboardScreen.gpsPosition.equalsIgnoreCase("1")) ? latitude : " ");
                    mFallSignalModel.setMessageType("FDA");
                    mFallSignalModel.setNumber(phoneNumber);
                    mFallSignalModel.setDate(getCurrentDate());
                    mFallSignalModel.setTime(getCurrentTimeDB());

                    databaseHelper.createProductTable(mFallSignalModel);
                    DashboardScreen mDashboardScreen = new DashboardScreen();
                    mDashboardScreen.changeOfflineUi();

                } else {
                    currentDate = get_current_date();
                    currentTime = get_current_time();
                    if (postDateTime == "") {
                        postDateTime = currentDate + currentTime;
                    }
                    postType = "GPS";
                    appVersion = "v1.2.0";

                    message = "PRT," + dateTime + ","
                            + imei + "," + phoneNumber + "," + messageType + "," + longitude + "," + latitude + "," + postDateTime + "," + postType + "," + statusType + "," + interval + "," + appVersion;
                    // The hash covers the line built just above, which uses dateTime, postDateTime
                    // and always the stored coordinates, not the SMS text assembled next.
                    messageHash = md5(message);

                    // Thirteen comma-separated fields: "PRT", stamp, IMEI, phone, "FDA",
                    // longitude, latitude, the stamp again, post type, status, interval, app
                    // version and hash. With gpsPosition "1", the two coordinates are written as
                    // spaces.
                    smsMessage = !(DashboardScreen.gpsPosition.equalsIgnoreCase("1")) ? "PRT," + currentDate + currentTime + "," + imei + "," + phoneNumber + ",FDA,"
                            + longitude + "," + latitude + "," + currentDate + currentTime + "," + postType + "," + statusType + "," + interval + "," + appVersion
                            + "," + messageHash : ("PRT," + currentDate + currentTime + "," + imei + "," + phoneNumber + ",FDA, , ," + currentDate + currentTime + "," + postType + "," + statusType + "," + interval + "," + appVersion
                            + "," + messageHash);

                    Log.e("FDAmessage", smsMessage);
                    // The finished text is left in DashboardScreen.sMessageType; the SMS callback
                    // itself receives only the message type.
                    DashboardScreen.sMessageType = smsMessage;
                    if (fcmSignalStatus.equalsIgnoreCase("0")) {
                        // This path needs a context able to show a dialog; any exception from
                        // showing it is caught by the handler below.
                        showBuilder(mContext, "Request Failed", "Your data requests are restricted. Please contact Example Corp");
                    } else {
                        sendSMS("07700900000", smsMessage, mContext);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog whose single OK button only dismisses it; mContext must be an
     * AppCompat-themed context with a window, as an Activity is.
     */
    public static void showBuilder(Context mContext, String title, String msg) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog,
                                final int which) {
                dialog.dismiss();

            }
        });
        builder.show();
    }
}
