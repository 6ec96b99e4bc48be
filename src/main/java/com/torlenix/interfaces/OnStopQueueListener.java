package com.torlenix.interfaces;

/**
 * Fired through Session.getStopQueueListener when the offline queue is stopped or started.
 */
public interface OnStopQueueListener {
    void stopQueue(boolean status);
}
