/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback (Play
 * services is not on these machines): told the result of a PendingResult.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
