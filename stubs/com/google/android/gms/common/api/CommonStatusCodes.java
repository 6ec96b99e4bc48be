/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.CommonStatusCodes (Play
 * services is not on these machines): the status codes a Status carries.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;
}
