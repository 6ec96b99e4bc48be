/*
 * Holds one contact record that Gson fills from JSON by matching each @SerializedName key to its
 * field. Permission flags and the key-holder mark stay as the raw text the payload carries and are
 * never parsed into booleans. The address is a nested object deserialized from its own JSON
 * object. Code reads and changes a record only through the getters and setters.
 */
package com.torlenix.model.UserEscalationModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No field has an initializer, so any key missing from the JSON leaves its field null.
 */
public class UserData {


    /**
     * CanEditKeyHolders, CanEditSiteData, CanEditSchedules and CanCancelAlarms keep the exact
     * strings the server sends, and nothing here checks or converts them, so callers must compare
     * the text themselves.
     */
    @SerializedName("CanEditKeyHolders")
    @Expose
    private String canEditKeyHolders;
    @SerializedName("CanEditSiteData")
    @Expose
    private String canEditSiteData;
    @SerializedName("CanEditSchedules")
    @Expose
    private String canEditSchedules;
    /**
     * Null when the JSON has no CustomerContactAddress object or has it as null; callers must
     * check before reading its fields.
     */
    @SerializedName("CustomerContactAddress")
    @Expose
    private CustomerContactAddress customerContactAddress;

    @SerializedName("Name")
    @Expose
    private String name;
@SerializedName("PhoneNumber")
    @Expose
    private String  phoneNumber;

    @SerializedName("EmailAddress")
    @Expose
    private String emailAddress;

    @SerializedName("CustomerContactIdentifier")
    @Expose
    private String customerContactIdentifier;

    @SerializedName("WorkNumber")
    @Expose
    private String workNumber;

    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;


    /**
     * Copies only name, phone, email, contact identifier, work number and mobile number, so the
     * three CanEdit flags, the address, IsKeyHolder and CanCancelAlarms are null in the copy.
     * Strings are immutable, so the copy shares no changeable state with its source. A null
     * argument throws NullPointerException. Because this is the only declared constructor, Java
     * supplies no implicit no-argument one.
     */
    public UserData(UserData userData) {
        this.name = userData.name;
        this.phoneNumber = userData.phoneNumber;
        this.emailAddress = userData.emailAddress;
        this.customerContactIdentifier = userData.customerContactIdentifier;
        this.workNumber = userData.workNumber;
        this.mobileNumber = userData.mobileNumber;
    }

    /**
     * These two are instance fields like those above the constructor, and Gson maps them the same
     * way; the copy constructor never sets them.
     */
    @SerializedName("IsKeyHolder")
    @Expose
    private String isKeyHolder;
    @SerializedName("CanCancelAlarms")
    @Expose
    private String canCancelAlarms;

    public String getCanEditKeyHolders() {
        return canEditKeyHolders;
    }

    public void setCanEditKeyHolders(String canEditKeyHolders) {
        this.canEditKeyHolders = canEditKeyHolders;
    }

    public String getCanEditSiteData() {
        return canEditSiteData;
    }

    public void setCanEditSiteData(String canEditSiteData) {
        this.canEditSiteData = canEditSiteData;
    }

    public String getCanEditSchedules() {
        return canEditSchedules;
    }

    public void setCanEditSchedules(String canEditSchedules) {
        this.canEditSchedules = canEditSchedules;
    }

    public CustomerContactAddress getCustomerContactAddress() {
        return customerContactAddress;
    }

    public void setCustomerContactAddress(CustomerContactAddress customerContactAddress) {
        this.customerContactAddress = customerContactAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getCustomerContactIdentifier() {
        return customerContactIdentifier;
    }

    public void setCustomerContactIdentifier(String customerContactIdentifier) {
        this.customerContactIdentifier = customerContactIdentifier;
    }

    public String getWorkNumber() {
        return workNumber;
    }

    public void setWorkNumber(String workNumber) {
        this.workNumber = workNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getIsKeyHolder() {
        return isKeyHolder;
    }

    public void setIsKeyHolder(String isKeyHolder) {
        this.isKeyHolder = isKeyHolder;
    }

    public String getCanCancelAlarms() {
        return canCancelAlarms;
    }

    public void setCanCancelAlarms(String canCancelAlarms) {
        this.canCancelAlarms = canCancelAlarms;
    }

}
