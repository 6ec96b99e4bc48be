package com.torlenix.interfaces;

/**
 * Fired through Session.getAmberStartWidget on each second of the amber timer and when it stops,
 * so the widget shows the time left or Amber Start.
 */
public interface OnUpdateWidgetListener {
    void startAmberTimer();
}
