package com.torlenix.interfaces;

/**
 * Fired through Session.getBackPressClick when a screen returns with changed data.
 */
public interface OnBackPressDataChange {
    void backPressClick();
}
