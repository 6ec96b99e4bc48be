/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.phone.SmsRetrieverClient
 * (Play services is not on these machines): starting retrieval succeeds; the app then waits for
 * the SmsRetriever.SMS_RETRIEVED_ACTION broadcast.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient(Context context) {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.<Void>forResult(null);
    }
}
