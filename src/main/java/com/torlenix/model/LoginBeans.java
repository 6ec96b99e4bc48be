package com.torlenix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of user/: status "1" means the number is known and an OTP was issued.
 */
public class LoginBeans {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("otp")
    @Expose
    private String otp;

    public String getStatus() {
        return status;
    }

    public String getOtp() {
        return otp;
    }
}
