package com.torlenix.model.escalation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One global escalation contact; only its name is shown.
 */
public class Datum {
    @SerializedName("Name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
