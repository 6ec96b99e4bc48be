package com.torlenix.interfaces;

/**
 * Fired through Session.getOfflineText when a signal was queued offline.
 */
public interface onTextChangeNetwork {
    void updateNetworkChange();
}
