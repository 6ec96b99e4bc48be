package com.torlenix.interfaces;

/**
 * Fired through Session.getSmsCallBack: sends the text left in DashboardScreen.sMessageType by SMS.
 */
public interface OnSmsSendCallback {
    void updateSmsCallBack(String messageType);
}
