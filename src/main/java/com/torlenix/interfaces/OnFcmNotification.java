package com.torlenix.interfaces;

/**
 * Fired through Session.getOnFcmUpdate when a server push changes data held on the device.
 */
public interface OnFcmNotification {
    void updateLocalData();
}
