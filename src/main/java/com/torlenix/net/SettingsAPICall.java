/*
 * Requests the settings for the stored REF_ID asynchronously. When the reply is an HTTP success
 * with body status "1", it copies eight fields of its data into preferences in one edit, including
 * allow_user along with the keys the Javadoc names. Any other answer or a network failure changes
 * nothing, so the earlier values stay in place.
 */
package com.torlenix.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlenix.activity.GlobalConstants;
import com.torlenix.model.SettingBeans;
import com.torlenix.model.SettingDataBeans;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the user's alarm settings (user/get_setting_lwd/) after sign-in and stores them under
 * the preference keys the screens read: the red alert, SMS and amber numbers, the fixed amber
 * time, the fall detection defaults, and the SIP server's address.
 */
public class SettingsAPICall {

    public static void getSettings(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        WebRequest.getSingleton(context);
        // When REF_ID is absent it reads as "", and the request is still made with that value.
        WebRequest.apiInterface.setting(preferences.getString("REF_ID", "")).enqueue(new Callback<SettingBeans>() {
            @Override
            public void onResponse(Call<SettingBeans> call, Response<SettingBeans> response) {
                if (response.isSuccessful() && response.body() != null && "1".equals(response.body().getStatus())) {
                    SettingDataBeans data = response.body().getData();
                    // All eight keys go in one commit, so readers see either the whole old set or
                    // the whole new one; a null from a getter is treated by SharedPreferences as
                    // removing that key.
                    preferences.edit()
                            .putString("redalertnumber", data.getRedalertnumber())
                            .putString("redalertsmsnumber", data.getRedalertsmsnumber())
                            .putString("AmberAlertNumber", data.getAmberalertnumber())
                            .putString("fixedambertime", data.getFixedambertime())
                            .putString("falldetectenabled", data.getFalldetectenabled())
                            .putString("falldetectedsensitivity", data.getFalldetectedsensitivity())
                            .putString("allow_user", data.getAllow_user())
                            .putString("ipaddress", data.getIpaddress())
                            .commit();
                }
            }

            @Override
            public void onFailure(Call<SettingBeans> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
