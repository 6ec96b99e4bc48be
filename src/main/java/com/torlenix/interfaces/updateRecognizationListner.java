package com.torlenix.interfaces;

/**
 * Fired through Session.getUpdateTime with the time since the last position update.
 */
public interface updateRecognizationListner {
    void updateTime(String time);
}
