/*
 * Wraps a list reply from the server: Gson maps the keys "data", "error", "groupId" and "msg" onto
 * the fields, and each element of "data" becomes a UserData.
 */
package com.torlenix.model.UserEscalationModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserEscalationFinalResponse {

    /**
     * Stays null when the payload has no "data" key, so callers must check for null and not only
     * for an empty list.
     */
    @SerializedName("data")
    @Expose
    private List<UserData> data = null;
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("groupId")
    @Expose
    private String groupId;
    @SerializedName("msg")
    @Expose
    private String msg;

    public List<UserData> getData() {
        return data;
    }

    public void setData(List<UserData> data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
