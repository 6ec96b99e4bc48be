/*
 * Holds one settings record as fourteen private String fields, each with a getter and setter:
 * alert numbers, silent dial, position-update and amber timing values, fall detection, user
 * permission, and server address details. No value is parsed, checked or defaulted, so every field
 * starts null, and numbers, flags and times all travel as text. Accessor names copy the field
 * names, underscores included, as in getAllow_user.
 */
package com.torlenix.model;

public class SettingDataBeans {

    /**
     * Holding phone numbers as Strings keeps leading zeros and a leading plus sign that a numeric
     * type would drop.
     */
    private String redalertnumber;
    private String amberalertnumber;
    private String silentdial;

    public String getAllow_user() {
        return allow_user;
    }

    public String getAmberalertnumber() {
        return amberalertnumber;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getFalldetectedsensitivity() {
        return falldetectedsensitivity;
    }

    public String getFalldetectenabled() {
        return falldetectenabled;
    }

    public String getFixedambertime() {
        return fixedambertime;
    }

    public String getId() {
        return id;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public String getLimitamber() {
        return limitamber;
    }

    public String getPort() {
        return port;
    }

    public String getPositionupdateinterval() {
        return positionupdateinterval;
    }

    public String getRedalertnumber() {
        return redalertnumber;
    }

    public String getRedalertsmsnumber() {
        return redalertsmsnumber;
    }

    public String getSilentdial() {
        return silentdial;
    }

    public void setAllow_user(String allow_user) {
        this.allow_user = allow_user;
    }

    public void setAmberalertnumber(String amberalertnumber) {
        this.amberalertnumber = amberalertnumber;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setFalldetectedsensitivity(String falldetectedsensitivity) {
        this.falldetectedsensitivity = falldetectedsensitivity;
    }

    public void setFalldetectenabled(String falldetectenabled) {
        this.falldetectenabled = falldetectenabled;
    }

    public void setFixedambertime(String fixedambertime) {
        this.fixedambertime = fixedambertime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public void setLimitamber(String limitamber) {
        this.limitamber = limitamber;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPositionupdateinterval(String positionupdateinterval) {
        this.positionupdateinterval = positionupdateinterval;
    }

    public void setRedalertnumber(String redalertnumber) {
        this.redalertnumber = redalertnumber;
    }

    public void setRedalertsmsnumber(String redalertsmsnumber) {
        this.redalertsmsnumber = redalertsmsnumber;
    }

    public void setSilentdial(String silentdial) {
        this.silentdial = silentdial;
    }

    /**
     * These fields sit after the accessors that use them, which is legal because Java methods can
     * refer to fields declared later in the class.
     */
    private String positionupdateinterval;
    private String limitamber;
    private String fixedambertime;
    private String falldetectedsensitivity;
    private String falldetectenabled;
    private String allow_user;
    private String id;
    /**
     * port and ipaddress are text, so a numeric port needs a parse such as Integer.parseInt. That
     * throws NumberFormatException for null, empty or non-numeric input, since this class never
     * checks the value.
     */
    private String port;
    private String ipaddress;
    private String create_date;
    private String redalertsmsnumber;

}
