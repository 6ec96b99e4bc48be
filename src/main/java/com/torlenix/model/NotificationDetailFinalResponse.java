/*
 * Gson-mapped reply with the same error and message keys as the notification list reply, but here
 * "data" holds a single NotificationDetailModel rather than a list.
 */
package com.torlenix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationDetailFinalResponse {
    @SerializedName("error")
    @Expose
    private Integer error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the reply omits "data", so check it before reading its fields.
     */
    @SerializedName("data")
    @Expose
    private NotificationDetailModel data;

    public NotificationDetailModel getData() {
        return data;
    }

    public Integer getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public void setData(NotificationDetailModel data) {
        this.data = data;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
