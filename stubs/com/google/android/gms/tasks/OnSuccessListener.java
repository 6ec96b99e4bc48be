/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener (Play
 * services is not on these machines): told the result of a Task that succeeded.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
