package com.torlenix.interfaces;

/**
 * Told by SmsBroadcastReceiver about the OTP read from the sign-in SMS, or the retriever's timeout.
 */
public interface OtpReceivedInterface {
    void onOtpReceived(String otp);

    void onOtpTimeout();
}
