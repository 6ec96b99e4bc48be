package com.torlenix.interfaces;

/**
 * Fired through Session.getLogAdapter to refresh the offline log list.
 */
public interface OnLogUpdateListener {
    void updateAdapter();
}
