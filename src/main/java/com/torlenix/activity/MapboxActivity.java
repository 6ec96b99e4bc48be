package com.torlenix.activity;

import android.widget.TextView;

/**
 * The map screen's view of the last location update time, which the dashboard's update-time loop
 * checks; no map screen is built, so it stays null.
 */
public class MapboxActivity {
    public static TextView lastLocationTimeView;
}
