package com.torlenix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of user/verify_otp/: status "1" carries the signed-in user in data.
 */
public class VerifyBeans {
    /**
     * Gson fills the three fields from the JSON keys "status", "message" and "data", parsing the
     * nested object as UserDataBeans.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private UserDataBeans data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the JSON has no "data" key.
     */
    public UserDataBeans getData() {
        return data;
    }
}
