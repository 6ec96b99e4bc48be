package com.torlenix.interfaces;

/**
 * Fired through Session.getAmberStop to stop the running amber timer.
 */
public interface OnAmberStopListener {
    void sotpAmberTime();
}
