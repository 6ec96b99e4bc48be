/*
 * A home-screen widget provider whose update, enable and disable callbacks do nothing. onReceive
 * is overridden without calling super, so AppWidgetProvider's own dispatch to those callbacks does
 * not run. Only a broadcast whose action equals MyOnClick1 produces a toast and a warning log.
 */
package com.torlenix.adapter;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * Implementation of App Widget functionality.
 */
public class OrbisWidget extends AppWidgetProvider {
    private static final String MyOnClick1 = "myOnClickTag1";
    int clickCount = 0;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a broadcast with a null action simply fails the
        // check.
        if (MyOnClick1.equals(intent.getAction())) {
            Toast.makeText(context, "Button1", Toast.LENGTH_SHORT).show();

            Log.w("Widget", "Clicked button1");
        }
    }
}
