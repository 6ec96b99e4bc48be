/*
 * Gson-mapped reply that wraps an error code, a message and a list of NotificationTitleData under
 * "data".
 */
package com.torlenix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAllNotificationFinalResponse {
    @SerializedName("error")
    @Expose
    private Integer error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Starts null, and Gson leaves it null when "data" is missing or JSON null, so iterate only
     * after a null check. An empty JSON array gives an empty list.
     */
    @SerializedName("data")
    @Expose
    private List<NotificationTitleData> data = null;

    public List<NotificationTitleData> getData() {
        return data;
    }

    public Integer getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public void setData(List<NotificationTitleData> data) {
        this.data = data;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
