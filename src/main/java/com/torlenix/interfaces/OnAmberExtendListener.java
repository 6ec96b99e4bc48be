package com.torlenix.interfaces;

/**
 * Fired through Session.getAmberExtend to extend the running amber timer.
 */
public interface OnAmberExtendListener {
    void extendAmberTime();
}
