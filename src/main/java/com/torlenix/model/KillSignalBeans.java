package com.torlenix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of user/check_signal/: the signal flags in data when status is "1".
 */
public class KillSignalBeans {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private KillSignalDataBeans data;

    public String getStatus() {
        return status;
    }

    public KillSignalDataBeans getData() {
        return data;
    }
}
