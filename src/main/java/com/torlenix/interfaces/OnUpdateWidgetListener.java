package com.torlenix.interfaces;

/**
 * Fired through Session.getAmberStartWidget to start the amber timer from the widget.
 */
public interface OnUpdateWidgetListener {
    void startAmberTimer();
}
