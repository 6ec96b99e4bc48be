package com.torlenix.interfaces;

/**
 * Fired through Session.getLogoutListener to log the user out.
 */
public interface OnLogOutListener {
    void logOutListener();
}
