/*
 * Gson-mapped reply holding a numeric status under "dataStatus" and a text message under
 * "message".
 */
package com.torlenix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FcmResponses {
    /**
     * A boxed Integer stays null when the key is absent, so callers must null-check before
     * unboxing.
     */
    @SerializedName("dataStatus")
    @Expose
    private Integer dataStatus;
    @SerializedName("message")
    @Expose
    private String message;

    public Integer getDataStatus() {
        return dataStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setDataStatus(Integer dataStatus) {
        this.dataStatus = dataStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
