/*
 * Sends an alert signal for a given status, either to the server through a Retrofit call or, when
 * no network is found, as one comma-separated SMS. sendActivityRecogSignal loads the phone number,
 * position and flags from shared preferences into static fields and checks connectivity. With a
 * network it calls signal_Send, which picks the position arguments, builds the call and passes it
 * to getSignalResponse to run asynchronously. All state sits in static fields shared by every
 * call, and values such as currentDate and currentTime carry over from one call to the next.
 */
package com.torlenix.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.torlenix.OrbisRedAlert;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.model.SignalBeans;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityRecogPudSignals {
    static WebRequest webRequest;
    static TelephonyManager telephonyManager;
    static SharedPreferences prefs;
    /**
     * currentDate and currentTime are set only inside sendActivityRecogSignal and keep their
     * values between calls.
     */
    static String redAlertSmsNumber, currentDate, currentTime;
    static String timestamp, positionMethod, interval, appVersion, signalData, imei, phoneNumber, recogValue, latitude, longitude, smsPrefix, smsBody, sentTimestamp, refId, fcmStatus, fcmMessage;
    static Intent intent = new Intent();
    static String smsSuffix, smsExtra;
    private static String gpsPosition;
    static Call<SignalBeans> signalCall;
    static SignalBeans signalBeans;

    static {
        // The static initializer runs once, when the class loads, so these defaults exist before
        // the first send; smsPrefix "PRT" is the first field of every SMS body.
        smsExtra = "";
        smsSuffix = "";
        smsPrefix = "PRT";
        smsBody = "";
        signalData = "";
        redAlertSmsNumber = "";
        fcmStatus = "";
        fcmMessage = "";
    }

    /**
     * @Name getSignalResponse(Call<SignalBeans> call)
     * @Input Call<SignalBeans> parameter
     * @Output Stores the signal response.
     */
    private static void getSignalResponse(Call<SignalBeans> call) {
        // enqueue returns at once: Retrofit runs the request off the calling thread and, on
        // Android, delivers the callback on the main thread, so signalBeans changes only later.
        call.enqueue(new Callback<SignalBeans>() {
            @Override
            public void onFailure(Call<SignalBeans> call, Throwable t) {
                // A transport failure is only logged; nothing retries, and signalBeans keeps its
                // old value.
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<SignalBeans> call, Response<SignalBeans> response) {
                // isSuccessful is true only for HTTP 200 to 299, so an error status leaves
                // signalBeans unchanged.
                if (response.isSuccessful()) {
                    signalBeans = response.body();
                    response.body().getStatus();
                }
            }
        });
    }

    /**
     * @return currentDate
     * @Name get_current_date
     * @io Function gets the current date
     */
    public static String get_current_date() {
        // Six digits, day then month then two-digit year, each zero-padded, using the default time
        // zone.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
        String formattedDate = sdf.format(c.getTime());
        return formattedDate;

    }

    /**
     * @return currentTime
     * @Name get_current_time
     * @io Function gets the current time
     */
    public static String get_current_time() {
        Calendar c = Calendar.getInstance();
        // HH is the 24-hour clock. Joined after get_current_date this gives the 12-character
        // ddMMyyHHmmss timestamp that every signal uses.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        String formattedTime = sdf.format(c.getTime());
        return formattedTime;

    }

    /**
     * @return result Boolean
     * @Name isNetworkAvailable()
     * @io Function that verifies whether the internet is available or not.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Reads the process-wide context from a static getter and ignores the context parameter;
        // if that getter returns null, the method reports no network.
        if (OrbisRedAlert.getAppContext() == null) {
            return false;
        } else {
            ConnectivityManager cm = (ConnectivityManager) OrbisRedAlert.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            boolean result = false;
            if (cm != null) {
                // From API 23 on, no active network returns false. Otherwise the result is true
                // only when the network has a Wi-Fi or cellular transport, so a network with some
                // other transport alone, such as Ethernet, counts as unavailable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // for api level 23
                    Network nw = cm.getActiveNetwork();
                    if (nw == null) return false;
                    NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
                    result = actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                } else { // below api level 23
                    // Before API 23, the first connected network returns true; if none is
                    // connected, result stays false.
                    for (NetworkInfo info : cm.getAllNetworkInfo()) {
                        if (info.isConnected()) {
                            return true;
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * @param s
     * @return md5
     * @Name md5(final String s)
     * @Input string parameter
     * @io Function to get the MD5 key of the string
     */
    public static final String md5(final String s) {
        // Hex encoding: each byte is masked with 0xFF so a negative byte becomes 0 to 255, then
        // padded to two digits. Byte -1 gives "ff" and byte 10 gives "a", padded to "0a". A
        // 16-byte digest therefore yields 32 characters.
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            // getBytes() uses the platform default charset, so the same text may give different
            // bytes, and a different hash, on platforms with another default.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable, so callers get an empty string
        // instead of an exception.
        return "";
    }

    /**
     * @param context,
     * @param ALERTStatus,
     * @param extraInfo,
     * @param soscount
     * @Name sendActivityRecogSignal(Context context, String ALERTStatus, String extraInfo, int soscount)
     * @Input It accepts the 4 parameters
     * @io Send's the activity recognizer signal
     */
    public static void sendActivityRecogSignal(Context context, String ALERTStatus, String extraInfo, int soscount) {
        // permitAll lifts StrictMode checks for the calling thread, so disk or network work on
        // that thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        webRequest = WebRequest.getSingleton(context);
        prefs = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Built from currentDate and currentTime as left by the previous call, because both are
        // refreshed only further down.
        timestamp = currentDate + currentTime;
        positionMethod = "GPS";
        ActivityRecogPudSignals.interval = "";
        appVersion = "v1.2.0";
        try {
            // imei is always the empty string here: the SMS carries it empty, while signal_Send
            // reads "IMEI_NUMBER" from preferences instead.
            imei = "";
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // When this is "1", both the SMS and the server call send a single space in place of
        // latitude and longitude.
        gpsPosition = prefs.getString("gpsposcriteria","");
        refId = prefs.getString("REF_ID", "");
        phoneNumber = prefs.getString("number", "");
        latitude = prefs.getString("currentLATTITUDE", "");
        longitude = prefs.getString("currentLONGITUDE", "");
        recogValue = ALERTStatus;
        sentTimestamp = currentDate + currentTime;
        // An fcmStatus of "0" suppresses both the server send and the SMS; an empty or any other
        // value allows them.
        fcmStatus =  prefs.getString("FCMSignalStatus", "");
        fcmMessage = prefs.getString("FCMSignalmessage", "");
        redAlertSmsNumber=prefs.getString("redalertsmsnumber", "");

        try {
            if (isNetworkAvailable(context)) {
                recogValue = ALERTStatus;
                currentDate = get_current_date();
                currentTime = get_current_time();
                if (sentTimestamp.equalsIgnoreCase("")) {
                    sentTimestamp = currentDate + currentTime;
                }
                if (!fcmStatus.equalsIgnoreCase("0")) {
                    if (sentTimestamp == "")
                        sentTimestamp = currentDate + currentTime;
                    // The server is called only when the stored number is neither empty nor "0";
                    // otherwise nothing is sent on this path, and no SMS either.
                    if (!phoneNumber.equalsIgnoreCase("") && !phoneNumber.equalsIgnoreCase("0")) {
                        appVersion = "v1.2.0";
                        // The same fresh ddMMyyHHmmss value is passed as both timestamps, with an
                        // empty status and interval.
                        signal_Send(currentDate + currentTime, imei, phoneNumber, recogValue, latitude, longitude, currentDate + currentTime, positionMethod, "", ActivityRecogPudSignals.interval, appVersion);
                    }
                }
            } else {
                currentDate = get_current_date();
                currentTime = get_current_time();
                if (!fcmStatus.equalsIgnoreCase("0")) {
                    if (sentTimestamp.equalsIgnoreCase("")) {
                        sentTimestamp = currentDate + currentTime;
                    }
                    recogValue=ALERTStatus;
                    if(!gpsPosition.equalsIgnoreCase("1")) {
                        // Comma-separated SMS layout; the field order must match the network call.
                        // latitude and longitude are the stored position.
                        smsBody = smsPrefix + "," + currentDate + currentTime + "," + imei + "," + phoneNumber + "," + recogValue + "," + latitude + "," + longitude + "," + (currentDate + currentTime) + "," + positionMethod + "," + smsExtra + "," + ActivityRecogPudSignals.interval + "," + appVersion + "," + smsSuffix;
                    }else{
                        // Same 13-field layout as the branch above, with a single space for
                        // latitude and for longitude so that the field count is kept. With empty
                        // imei, extra, interval and suffix, the body reads "PRT,ts,,phone,status,
                        // , ,ts,GPS,,,v1.2.0," where ts is the 12-digit timestamp.
                        smsBody = smsPrefix + "," + currentDate + currentTime + "," + imei + "," + phoneNumber + "," + recogValue + "," + " " + "," + " " + "," + (currentDate + currentTime) + "," + positionMethod + "," + smsExtra + "," + ActivityRecogPudSignals.interval + "," + appVersion + "," + smsSuffix;
                    }
                    // Null sent and delivery intents mean the app gets no report of whether the
                    // message went out or arrived.
                    SmsManager.getDefault().sendTextMessage("07700900000", null, smsBody, null, null);
                }
            }
        } catch (Exception e) {
            // Any exception from either branch is only logged, so the caller never learns that a
            // send failed.
            e.printStackTrace();
        }
    }

    /**
     * @Name signal_Send()
     * @Output It accepts the timeStamp,imei,phoneNumber,recogValue,latitude,longitude,sentTimestamp,positionMethod,status,interval,appVersion information
     * @io Function to send the signals to server
     */
    private static void signal_Send(String timeStamp, String imei, String phoneNumber, String recogValue, String latitude, String longitude, String sentTimestamp, String positionMethod, String status, String interval, String appVersion) {
        // Three cases pick the position: criteria "1", or a stored latitude exactly "0.0", sends
        // spaces; otherwise latitude and longitude are read again from preferences, and the
        // latitude and longitude parameters are not used.
        if (!gpsPosition.isEmpty() && gpsPosition.equalsIgnoreCase("1")){
            signalCall = WebRequest.apiInterface.signal(timeStamp, prefs.getString("IMEI_NUMBER", ""), phoneNumber, recogValue, " ", " ", sentTimestamp, positionMethod, status, interval, appVersion);
        } else {
            // An exact string match, so a stored "0" or "0.00" does not match and is sent as a
            // real coordinate.
            if (prefs.getString("currentLATTITUDE","").equalsIgnoreCase("0.0")){
                signalCall = WebRequest.apiInterface.signal(timeStamp, prefs.getString("IMEI_NUMBER", ""), phoneNumber, recogValue, " ", " ", sentTimestamp, positionMethod, status, interval, appVersion);
            } else {
                signalCall = WebRequest.apiInterface.signal(timeStamp, prefs.getString("IMEI_NUMBER", ""), phoneNumber, recogValue, prefs.getString("currentLATTITUDE",""), prefs.getString("currentLONGITUDE",""), sentTimestamp, positionMethod, status, interval, appVersion);
            }
        }
        getSignalResponse(signalCall);
    }
}
