package com.torlenix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of user/get_setting_lwd/: the user's settings in data when status is "1".
 */
public class SettingBeans {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private SettingDataBeans data;

    public String getStatus() {
        return status;
    }

    public SettingDataBeans getData() {
        return data;
    }
}
