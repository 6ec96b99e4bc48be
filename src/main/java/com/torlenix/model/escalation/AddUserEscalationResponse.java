/*
 * Holds the reply to adding an escalation contact: Gson fills "error" and "msg" and the new
 * contact's identifier. Because the class implements Serializable, an instance can be passed with
 * Java serialization, for example as an Intent extra.
 */
package com.torlenix.model.escalation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddUserEscalationResponse implements Serializable {
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Uses the same key as UserData, so this identifier can be matched against
     * UserData.getCustomerContactIdentifier().
     */
    @SerializedName("CustomerContactIdentifier")
    @Expose
    private String customerContactIdentifier;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCustomerContactIdentifier() {
        return customerContactIdentifier;
    }

    public void setCustomerContactIdentifier(String customerContactIdentifier) {
        this.customerContactIdentifier = customerContactIdentifier;
    }

}
