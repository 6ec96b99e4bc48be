package com.torlenix.activity;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torlenix.OrbisRedAlert;
import com.torlenix.Util.CounterClass;
import com.torlenix.Util.Session;
import com.torlenix.Util.UpdateWidgetService;
import com.torlenix.interfaces.OnUpdateWidgetListener;

/**
 * The home-screen widget. UpdateWidgetService draws it and wires its clicks back here: Amber Start
 * opens the amber timer screen, Amber Stop stops a running timer, and the red-alert icon starts
 * the service's two-second countdown that opens the red alert; a second press within it cancels.
 * While the amber timer runs, SetAmberScreen has it redraw the widgets each second.
 */
public class SimpleAppWidget extends AppWidgetProvider implements OnUpdateWidgetListener {

    /** "0" asks UpdateWidgetService for the countdown; it blanks the value when it starts. */
    public static String animationValue = "";
    /** true while no red-alert countdown is pending. */
    public static boolean firstClick = true;
    /** true while the countdown should end in the red alert. */
    public static boolean secondClick = false;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        int[] ids = action == null ? null : intent.getIntArrayExtra(action);
        if (ids == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        if (action.equals("myOnClickTag")) {
            Intent amber = new Intent(context, SetAmberScreen.class);
            amber.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(amber);
        } else if (action.equals("myOnClickTagStop")) {
            Session.getAmberStop();
        } else if (action.equals("myOnClickTagRedAlert")) {
            firstClick = !firstClick;
            secondClick = !firstClick;
            if (secondClick) {
                animationValue = "0";
                preferences.edit().putString("amberRunning", "1").putString("redAlertClick", "1").commit();
            }
        }
        update(context, ids);
    }

    @Override
    public void startAmberTimer() {
        Context context = OrbisRedAlert.getAppContext();
        update(context, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, SimpleAppWidget.class)));
    }

    private static void update(Context context, int[] appWidgetIds) {
        if (CounterClass.getFormatedTime() != null) {
            context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putString("amberRunning", "1").commit();
        }
        Intent service = new Intent(context, UpdateWidgetService.class);
        service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        service.putExtra("OrbisTest", CounterClass.getFormatedTime());
        context.startService(service);
    }
}
