/*
 * Holds shared string constants, among them PREF_NAME, the preferences file name the activities
 * here open in private mode.
 */
package com.torlenix.activity;

public class GlobalConstants {

    public static final String SPEED = "v1.2.0";

    public static final String RED_ALERT = "01514960000";

    public static final String AMBER_ALERT = "01514960001";

    public static final String SMS_ALERT = "07700900000";


    public static final String MESSAGE_RECEIVED = "com.hospital.refresh.newmessage";

    public static String PREF_NAME = "com.orbisalert.response";
}
