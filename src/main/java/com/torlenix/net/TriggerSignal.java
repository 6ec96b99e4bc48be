package com.torlenix.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torlenix.Util.ServiceCall;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.model.TriggerSignalBeans;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tells the server which event the user's last action came from: the "Triggerfrom" preference
 * that the caller sets first (FallDetect, NoMovement, Message, AmberStart, EMGUC, PWOFF...),
 * with the stored position, through signals/check_trigger/. Each event also sends its own
 * signal, which takes the offline paths, so a trigger is sent only online and while
 * FCMSignalStatus is not "0".
 */
public class TriggerSignal {

    public static void sendTriggerSignal(Context context, String status, String interval) {
        SharedPreferences preferences = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        if (preferences.getString("FCMSignalStatus", "").equalsIgnoreCase("0") || !ServiceCall.isNetworkAvailable(context)) {
            return;
        }
        final String triggerFrom = preferences.getString("Triggerfrom", "");
        String dateTime = ServiceCall.get_current_date() + ServiceCall.get_current_time();
        WebRequest.getSingleton(context);
        WebRequest.apiInterface.getSignal(preferences.getString("REF_ID", ""),
                preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""),
                dateTime, preferences.getString("IMEI_NUMBER", ""), preferences.getString("number", ""),
                triggerFrom, dateTime, "GPS", status, interval, "v1.2.0", triggerFrom)
                .enqueue(new Callback<TriggerSignalBeans>() {
                    @Override
                    public void onResponse(Call<TriggerSignalBeans> call, Response<TriggerSignalBeans> response) {
                        Log.e("TriggerSignal", triggerFrom + " " + response.code());
                    }

                    @Override
                    public void onFailure(Call<TriggerSignalBeans> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }
}
