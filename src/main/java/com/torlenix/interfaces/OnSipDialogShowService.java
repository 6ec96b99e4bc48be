package com.torlenix.interfaces;

/**
 * Fired through Session.getOnSipDialogListener to show the SIP call dialog.
 */
public interface OnSipDialogShowService {
    void showDialogView();
}
