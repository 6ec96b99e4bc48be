/*
 * Gson fills the two private fields from the JSON keys "status" and "message"; the getters are the
 * only way to read them.
 */
package com.torlenix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Status answer of logout_user and delete_user_notifications: status "1" means done.
 */
public class LogoutModel {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
