/*
 * Builds one signal record from stored preferences and sends it down exactly one of three paths,
 * chosen at call time by connectivity and then by the sms setting: an asynchronous Retrofit call,
 * a PRT text left in a static field, or a row in the local database. The FCMSignalStatus check
 * comes before any value is read, so a stopped device takes none of the paths. All three paths
 * carry the same fields in the same order, which lets OfflineQueueSender later replay a queued row
 * as an ordinary online call.
 */
package com.torlenix.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.ServiceCall;
import com.torlenix.Util.Session;
import com.torlenix.activity.DashboardScreen;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.model.AllSignalModel;
import com.torlenix.model.SignalBeans;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one signal of the given type (PUD, HSL, HSE, AMSP, AMEXP, PWON...) with the stored
 * position. Online it goes to signals/; offline it is queued in the local database, or, where
 * the "sms" setting is "1", its PRT text is left in DashboardScreen.sMessageType for the SMS
 * callback. Nothing is sent while FCMSignalStatus is "0".
 */
public class GeoFenceSignals {

    public static void sendGeoFenceSignal(Context context, String signalName) {
        SharedPreferences preferences = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        // Only an exact "0", with case ignored, stops sending; a missing key reads as "" and lets
        // the signal through.
        if (preferences.getString("FCMSignalStatus", "").equalsIgnoreCase("0")) {
            return;
        }
        // Date and time are joined with no separator, and this one string is sent as both the post
        // time and the event time.
        String dateTime = ServiceCall.get_current_date() + ServiceCall.get_current_time();
        String imei = preferences.getString("IMEI_NUMBER", "");
        String number = preferences.getString("number", "");
        String status = DashboardScreen.eventStatus;
        // The app version string travels in the speed field, and queued rows keep it through
        // setSpeed too.
        String speed = "v1.2.0";
        // Criterion "1" (alarm activation only) sends no position.
        boolean noPosition = preferences.getString("gpsposcriteria", "").equalsIgnoreCase("1");
        // Under criterion "1", each coordinate becomes a single space instead of the stored value,
        // so the PRT text still has a field between its commas.
        String latitude = noPosition ? " " : preferences.getString("currentLATTITUDE", "");
        String longitude = noPosition ? " " : preferences.getString("currentLONGITUDE", "");

        // A request that fails after this check is only logged in onFailure and is not queued.
        if (ServiceCall.isNetworkAvailable(context)) {
            // Its result is unused; the call runs before the static apiInterface is read on the
            // next line.
            WebRequest.getSingleton(context);
            WebRequest.apiInterface.signal(dateTime, imei, number, signalName, latitude, longitude, dateTime,
                    "GPS", status, "", speed).enqueue(new Callback<SignalBeans>() {
                @Override
                public void onResponse(Call<SignalBeans> call, Response<SignalBeans> response) {
                    Log.e("GeoFenceSignals", signalName + " " + response.code());
                }

                @Override
                public void onFailure(Call<SignalBeans> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } else if (preferences.getString("sms", "").equalsIgnoreCase("1")) {
            // The text has the same eleven fields as the online call, and the empty interval gives
            // ",,"; for HSL it reads
            // PRT,<dateTime>,<imei>,<number>,HSL,<lat>,<lng>,<dateTime>,GPS,<status>,,v1.2.0.
            String message = "PRT," + dateTime + "," + imei + "," + number + "," + signalName + "," + latitude + ","
                    + longitude + "," + dateTime + ",GPS," + status + ",," + speed;
            // The MD5 of the text is appended after one more comma, so the text and its digest are
            // stored together.
            DashboardScreen.sMessageType = message + "," + ServiceCall.md5(message);
            Session.getSmsCallBack(signalName);
        } else {
            // A queued row also gets its own date and time, taken now; OfflineQueueSender deletes
            // a sent row by that time value.
            AllSignalModel signal = new AllSignalModel();
            signal.setSpeed(speed);
            signal.setImei(imei);
            signal.setInterval("");
            signal.setStatusType(status);
            signal.setPostType("GPS");
            signal.setPostDateTime(dateTime);
            signal.setCurrentLat(latitude);
            signal.setCurrentLng(longitude);
            signal.setMessageType(signalName);
            signal.setNumber(number);
            signal.setDate(ServiceCall.getCurrentDate());
            signal.setTime(ServiceCall.getCurrentTimeDB());
            new DatabaseHelper(context).createProductTable(signal);
            Session.getOfflineText();
        }
    }
}
