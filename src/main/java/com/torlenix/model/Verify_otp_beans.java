/*
 * Carries the fields of an OTP verification exchange, which Gson maps to and from JSON through the
 * upper-case keys named in each @SerializedName. Text keys are String fields and are null when
 * absent. SIGNALKILL, SETTINGID, ISVERIFIED, REF and STATUS are int fields, so an absent key
 * leaves them at 0. Code reads and changes the values only through getters and setters whose names
 * repeat the field names.
 */
package com.torlenix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * With no declared constructor, Java supplies the implicit no-argument one, which Gson can use to
 * build instances before setting the fields.
 */
public class Verify_otp_beans {
    @SerializedName("APPTYPE")
    @Expose
    private String APPTYPE;
    /**
     * For this and the other int fields, 0 from a missing key looks the same as a 0 the server
     * sent, so callers cannot tell the two apart.
     */
    @SerializedName("SIGNALKILL")
    @Expose
    private int SIGNALKILL;
    @SerializedName("SETTINGID")
    @Expose
    private int SETTINGID;
    /**
     * Kept as text, so leading zeros in the code survive, which an int field would drop.
     */
    @SerializedName("OTPPASSWORD")
    @Expose
    private String OTPPASSWORD;
    @SerializedName("DEVICETYPE")
    @Expose
    private String DEVICETYPE;
    /**
     * A String as well, so a leading zero or a plus sign is kept exactly as given.
     */
    @SerializedName("PHONENUMBER")
    @Expose
    private String PHONENUMBER;
    /**
     * Read as an int, so a caller compares it with a number and not a string such as "1".
     */
    @SerializedName("ISVERIFIED")
    @Expose
    private int ISVERIFIED;
    @SerializedName("IMEINUMBER")
    @Expose
    private String IMEINUMBER;
    @SerializedName("REF")
    @Expose
    private int REF;
    @SerializedName("RETMESSAGE")
    @Expose
    private String RETMESSAGE;
    @SerializedName("ADDRESS")
    @Expose
    private String ADDRESS;
    @SerializedName("DEVICETOKEN")
    @Expose
    private String DEVICETOKEN;
    @SerializedName("FULLNAME")
    @Expose
    private String FULLNAME;
    @SerializedName("STATUS")
    @Expose
    private int STATUS;
    @SerializedName("USER_IMAGE")
    @Expose
    private String USER_IMAGE;

    public String getAPPTYPE() {
        return APPTYPE;
    }

    public void setAPPTYPE(String APPTYPE) {
        this.APPTYPE = APPTYPE;
    }

    public int getSIGNALKILL() {
        return SIGNALKILL;
    }

    public void setSIGNALKILL(int SIGNALKILL) {
        this.SIGNALKILL = SIGNALKILL;
    }

    public int getSETTINGID() {
        return SETTINGID;
    }

    public void setSETTINGID(int SETTINGID) {
        this.SETTINGID = SETTINGID;
    }

    public String getOTPPASSWORD() {
        return OTPPASSWORD;
    }

    public void setOTPPASSWORD(String OTPPASSWORD) {
        this.OTPPASSWORD = OTPPASSWORD;
    }

    public String getDEVICETYPE() {
        return DEVICETYPE;
    }

    public void setDEVICETYPE(String DEVICETYPE) {
        this.DEVICETYPE = DEVICETYPE;
    }

    public String getPHONENUMBER() {
        return PHONENUMBER;
    }

    public void setPHONENUMBER(String PHONENUMBER) {
        this.PHONENUMBER = PHONENUMBER;
    }

    public int getISVERIFIED() {
        return ISVERIFIED;
    }

    public void setISVERIFIED(int ISVERIFIED) {
        this.ISVERIFIED = ISVERIFIED;
    }

    public String getIMEINUMBER() {
        return IMEINUMBER;
    }

    public void setIMEINUMBER(String IMEINUMBER) {
        this.IMEINUMBER = IMEINUMBER;
    }

    public int getREF() {
        return REF;
    }

    public void setREF(int REF) {
        this.REF = REF;
    }

    public String getRETMESSAGE() {
        return RETMESSAGE;
    }

    public void setRETMESSAGE(String RETMESSAGE) {
        this.RETMESSAGE = RETMESSAGE;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public String getDEVICETOKEN() {
        return DEVICETOKEN;
    }

    public void setDEVICETOKEN(String DEVICETOKEN) {
        this.DEVICETOKEN = DEVICETOKEN;
    }

    public String getFULLNAME() {
        return FULLNAME;
    }

    public void setFULLNAME(String FULLNAME) {
        this.FULLNAME = FULLNAME;
    }

    public int getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(int STATUS) {
        this.STATUS = STATUS;
    }

    public String getUSER_IMAGE() {
        return USER_IMAGE;
    }

    public void setUSER_IMAGE(String USER_IMAGE) {
        this.USER_IMAGE = USER_IMAGE;
    }

}
