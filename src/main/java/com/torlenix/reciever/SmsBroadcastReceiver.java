/*
 * Receives SMS Retriever broadcasts and passes a one-time code or a timeout to the listener
 * registered through setOnOtpListeners. On success it removes the fixed login prefix and keeps
 * only the first line as the code. Status codes other than success and timeout are ignored, and
 * nothing is passed on while no listener is set.
 */
package com.torlenix.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.torlenix.interfaces.OtpReceivedInterface;

public class SmsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SmsBroadcastReceiver";

    /**
     * Null until setOnOtpListeners runs; both branches check it, so events that arrive before
     * registration are dropped.
     */
    OtpReceivedInterface otpListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive: ");
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {

            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Log.d(TAG, "onReceive: failure " + message);
                    // Extract one-time code from the message and pass it to the listener
                    if (otpListener != null) {
                        // For example, "<#> Your Login OTP is: 123456\nABCDEF" becomes
                        // "123456\nABCDEF" and then "123456"; if the prefix is absent the text is
                        // left unchanged and its whole first line is passed on.
                        String replace = message.replace("<#> Your Login OTP is: ", "");
                        String split = replace.split("\n")[0];
                        // Exceptions thrown by the listener are caught and printed so they do not
                        // leave onReceive.
                        try {
                            otpListener.onOtpReceived(split);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out
                    Log.d(TAG, "onReceive: failure");

                    if (otpListener != null) {
                        otpListener.onOtpTimeout();
                    }
                    break;
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnOtpListeners(OtpReceivedInterface otpListener) {
        this.otpListener = otpListener;
    }
}
