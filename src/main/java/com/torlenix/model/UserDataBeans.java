/*
 * Holds a user's profile and configuration as a flat set of private String fields, each with a
 * getter and setter. The fields cover identity and contact details, access level, amber and
 * man-down timer limits, GPS settings, geofence values, verification and terms state, and alarm
 * and fall-detection switches. Nothing is parsed, validated or defaulted, so every field starts
 * null and each number, flag and time stays text until a caller converts it.
 */
package com.torlenix.model;

/**
 * Without equals or hashCode, two beans with identical field values are separate keys in a HashMap
 * or HashSet. The class also does not implement Serializable, so ObjectOutputStream rejects it
 * with NotSerializableException.
 */
public class UserDataBeans {


    private String fullname;
    private String emailaddress;
    private String office;
    private String loginname;
    private String presslabel;
    private String amber_timer_pre_alert_minutes;
    /**
     * The amber and man-down limits are split into separate hours, minutes and seconds strings,
     * and nothing here relates them: there is no min-to-max check and no combining into one
     * duration. A min of "90" minutes stored beside a max of "30" is kept unchanged.
     */
    private String maxambertimerhours;
    private String accesslevel;
    private String maxambertimerminutes;
    private String minambertimerminutes;
    private String minmandowntimerminutes;
    private String minambertimerhours;
    private String maxmandowntimerseconds;
    private String minmandowntimerseconds;
    /**
     * GPS criteria and update frequency stay as text, so a numeric frequency needs a parse, and
     * Integer.parseInt throws NumberFormatException on null, empty or non-numeric input.
     */
    private String gpsposcriteria;
    private String gpsfrequencyupdate;
    private String maxmandowntimerminutes;
    /**
     * lastin and lastout, like createdate, are plain strings with no date parsing. Their format is
     * whatever the setter received, and a string compare orders them chronologically only if that
     * format happens to sort that way.
     */
    private String lastin;
    private String costcentre;
    private String lastout;
    private String depot;
    private String custref;
    private String activity_based_locations;
    private String ref;
    private String type;
    /**
     * settings is independent of settingId, settingName and updateTemplateSettings further down,
     * and setting one leaves the others as they were.
     */
    private String settings;

    /**
     * Flag-like values such as this one are strings, so a check must compare text. An unset field
     * is null, which matches no text value, and calling equals on it throws NullPointerException,
     * so compare from the literal side.
     */
    private String finger_print_lock;

    public String getFinger_print_lock() {
        return finger_print_lock;
    }


    public void setFinger_print_lock(String finger_print_lock) {
        this.finger_print_lock = finger_print_lock;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmailaddress() {
        return emailaddress;
    }

    public String getOffice() {
        return office;
    }

    public String getLoginname() {
        return loginname;
    }

    public String getPresslabel() {
        return presslabel;
    }

    public String getAmber_timer_pre_alert_minutes() {
        return amber_timer_pre_alert_minutes;
    }

    public String getMaxambertimerhours() {
        return maxambertimerhours;
    }

    public String getAccesslevel() {
        return accesslevel;
    }

    public String getMaxambertimerminutes() {
        return maxambertimerminutes;
    }

    public String getMinambertimerminutes() {
        return minambertimerminutes;
    }

    public String getMinmandowntimerminutes() {
        return minmandowntimerminutes;
    }

    public String getMinambertimerhours() {
        return minambertimerhours;
    }

    public String getMaxmandowntimerseconds() {
        return maxmandowntimerseconds;
    }

    public String getMinmandowntimerseconds() {
        return minmandowntimerseconds;
    }

    public String getGpsposcriteria() {
        return gpsposcriteria;
    }

    public String getGpsfrequencyupdate() {
        return gpsfrequencyupdate;
    }

    public String getMaxmandowntimerminutes() {
        return maxmandowntimerminutes;
    }

    public String getLastin() {
        return lastin;
    }

    public String getCostcentre() {
        return costcentre;
    }

    public String getLastout() {
        return lastout;
    }

    public String getDepot() {
        return depot;
    }

    public String getCustref() {
        return custref;
    }

    public String getActivity_based_locations() {
        return activity_based_locations;
    }

    public String getRef() {
        return ref;
    }

    public String getType() {
        return type;
    }

    public String getSettings() {
        return settings;
    }


    /**
     * Setters store the argument exactly as given, with no trimming or null check, so passing null
     * clears the field and surrounding whitespace is kept.
     */
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setEmailaddress(String emailaddress) {
        this.emailaddress = emailaddress;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public void setPresslabel(String presslabel) {
        this.presslabel = presslabel;
    }

    public void setAmber_timer_pre_alert_minutes(String amber_timer_pre_alert_minutes) {
        this.amber_timer_pre_alert_minutes = amber_timer_pre_alert_minutes;
    }

    public void setMaxambertimerhours(String maxambertimerhours) {
        this.maxambertimerhours = maxambertimerhours;
    }

    public void setAccesslevel(String accesslevel) {
        this.accesslevel = accesslevel;
    }

    public void setMaxambertimerminutes(String maxambertimerminutes) {
        this.maxambertimerminutes = maxambertimerminutes;
    }

    public void setMinambertimerminutes(String minambertimerminutes) {
        this.minambertimerminutes = minambertimerminutes;
    }

    public void setMinmandowntimerminutes(String minmandowntimerminutes) {
        this.minmandowntimerminutes = minmandowntimerminutes;
    }

    public void setMinambertimerhours(String minambertimerhours) {
        this.minambertimerhours = minambertimerhours;
    }

    public void setMaxmandowntimerseconds(String maxmandowntimerseconds) {
        this.maxmandowntimerseconds = maxmandowntimerseconds;
    }

    public void setMinmandowntimerseconds(String minmandowntimerseconds) {
        this.minmandowntimerseconds = minmandowntimerseconds;
    }

    public void setGpsposcriteria(String gpsposcriteria) {
        this.gpsposcriteria = gpsposcriteria;
    }

    public void setGpsfrequencyupdate(String gpsfrequencyupdate) {
        this.gpsfrequencyupdate = gpsfrequencyupdate;
    }

    public void setMaxmandowntimerminutes(String maxmandowntimerminutes) {
        this.maxmandowntimerminutes = maxmandowntimerminutes;
    }

    public void setLastin(String lastin) {
        this.lastin = lastin;
    }

    public void setCostcentre(String costcentre) {
        this.costcentre = costcentre;
    }

    public void setLastout(String lastout) {
        this.lastout = lastout;
    }

    public void setDepot(String depot) {
        this.depot = depot;
    }

    public void setCustref(String custref) {
        this.custref = custref;
    }

    public void setActivity_based_locations(String activity_based_locations) {
        this.activity_based_locations = activity_based_locations;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getContractarea() {
        return contractarea;
    }

    public void setContractarea(String contractarea) {
        this.contractarea = contractarea;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getEscalation_status() {
        return escalation_status;
    }

    public void setEscalation_status(String escalation_status) {
        this.escalation_status = escalation_status;
    }

    /**
     * Geofence latitude, longitude and radius are strings, so any distance check must parse all
     * three first. A null from an unset field makes Double.parseDouble throw NullPointerException.
     */
    public String getGeofence_latitude() {
        return geofence_latitude;
    }

    public void setGeofence_latitude(String geofence_latitude) {
        this.geofence_latitude = geofence_latitude;
    }

    public String getGeofence_longitude() {
        return geofence_longitude;
    }

    public void setGeofence_longitude(String geofence_longitude) {
        this.geofence_longitude = geofence_longitude;
    }

    public String getGeofence_name() {
        return geofence_name;
    }

    public void setGeofence_name(String geofence_name) {
        this.geofence_name = geofence_name;
    }

    public String getGeofence_radius() {
        return geofence_radius;
    }

    public void setGeofence_radius(String geofence_radius) {
        this.geofence_radius = geofence_radius;
    }

    public String getGeofence_settings() {
        return geofence_settings;
    }

    public void setGeofence_settings(String geofence_settings) {
        this.geofence_settings = geofence_settings;
    }

    public String getLindex() {
        return lindex;
    }

    public void setLindex(String lindex) {
        this.lindex = lindex;
    }

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }


    /**
     * Verification and terms state are strings like the other flags, and the bean does not tie
     * is_verified to otp, so setting a new otp leaves is_verified as it was.
     */
    public String getIs_verified() {
        return is_verified;
    }

    public void setIs_verified(String is_verified) {
        this.is_verified = is_verified;
    }

    /**
     * Keeping the OTP as a String preserves leading zeros; as an int, "0421" would become 421 and
     * no longer match.
     */
    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getSettingId() {
        return settingId;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public String getTermsagree() {
        return termsagree;
    }

    public void setTermsagree(String termsagree) {
        this.termsagree = termsagree;
    }

    /**
     * unread_messages is a count held as text, so comparing it unparsed is textual ("10" sorts
     * before "9"), and Integer.parseInt on an empty string throws NumberFormatException.
     */
    public String getUnread_messages() {
        return unread_messages;
    }

    public void setUnread_messages(String unread_messages) {
        this.unread_messages = unread_messages;
    }

    public String getUpdateTemplateSettings() {
        return updateTemplateSettings;
    }

    public void setUpdateTemplateSettings(String updateTemplateSettings) {
        this.updateTemplateSettings = updateTemplateSettings;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    /**
     * These fields follow the accessors that read them, which Java allows because methods can use
     * fields declared anywhere in the class.
     */
    private String calendar;
    private String contractarea;
    private String createdate;
    private String escalation_status;
    private String geofence_latitude;
    private String geofence_longitude;
    private String geofence_name;
    private String geofence_radius;
    private String geofence_settings;
    private String lindex;
    private String logintype;
    private String number;
    private String is_verified;
    private String otp;
    private String settingId;
    private String settingName;
    private String termsagree;
    private String unread_messages;
    private String updateTemplateSettings;
    private String user_image;
    /**
     * No relation is enforced among triggerSos, ripAlarm, fallDetect, sms and fallSenstivity; for
     * instance, fallSenstivity keeps its value when fallDetect changes.
     */
    private String triggerSos;
    private String ripAlarm;
    private String fallDetect;
    private String sms;
    private String fallSenstivity;
    /**
     * This field's name differs from its accessors. getCoordinateRefreshRate and
     * setCoordinateRefreshRate expose it as the property coordinateRefreshRate, while anything
     * mapping by field name sees coorrdinates_refresh_rate, so renaming either side changes only
     * that side's key.
     */
    private String coorrdinates_refresh_rate;

    public String getCoordinateRefreshRate() {
        return coorrdinates_refresh_rate;
    }

    public void setCoordinateRefreshRate(String coorrdinates_refresh_rate) {
        this.coorrdinates_refresh_rate = coorrdinates_refresh_rate;
    }

    public String getTriggerSos() {
        return triggerSos;
    }

    public void setTriggerSos(String triggerSos) {
        this.triggerSos = triggerSos;
    }

    public String getRipAlarm() {
        return ripAlarm;
    }

    public void setRipAlarm(String ripAlarm) {
        this.ripAlarm = ripAlarm;
    }

    public String getFallDetect() {
        return fallDetect;
    }

    public void setFallDetect(String fallDetect) {
        this.fallDetect = fallDetect;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getFallSenstivity() {
        return fallSenstivity;
    }

    public void setFallSenstivity(String fallSenstivity) {
        this.fallSenstivity = fallSenstivity;
    }


}
