/*
 * Fetches the kill-switch value for the stored IMEI asynchronously. It overwrites FCMSignalStatus
 * with signal_status only when the reply is an HTTP success whose body status is "1". Any other
 * answer or a network failure leaves the stored value unchanged, so the senders keep obeying the
 * last value received.
 */
package com.torlenix.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlenix.activity.GlobalConstants;
import com.torlenix.model.KillSignalBeans;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server (user/check_signal/) whether this device may send signals, and stores its
 * signal_status as FCMSignalStatus, which every signal sender checks: "0" stops them.
 */
public class KillSignalAPICall {

    public static void getKillSignal(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        WebRequest.getSingleton(context);
        WebRequest.apiInterface.killSignal(preferences.getString("IMEI_NUMBER", "")).enqueue(new Callback<KillSignalBeans>() {
            @Override
            public void onResponse(Call<KillSignalBeans> call, Response<KillSignalBeans> response) {
                if (response.isSuccessful() && response.body() != null && "1".equals(response.body().getStatus())) {
                    // The value is stored exactly as received, and the senders shown stop only on
                    // "0"; commit() writes synchronously on the callback thread.
                    preferences.edit().putString("FCMSignalStatus", response.body().getData().getSignal_status()).commit();
                }
            }

            @Override
            public void onFailure(Call<KillSignalBeans> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
