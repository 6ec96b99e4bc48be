package com.torlenix.interfaces;

/**
 * Fired through Session.getOnUpdateOnlineText when the online state text must be refreshed.
 */
public interface OnUpdateOnlineText {
    void updateText();
}
