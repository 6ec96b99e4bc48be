package com.torlenix.model.escalation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of user/get_user_global_escalation: error 0 and the global contacts in data.
 */
public class UserEscalation {
    @SerializedName("error")
    @Expose
    private Integer error;
    @SerializedName("data")
    @Expose
    private List<Datum> data;

    public Integer getError() {
        return error;
    }

    public List<Datum> getData() {
        return data;
    }
}
