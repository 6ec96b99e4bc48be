/*
 * Redraws every home-screen widget whose id arrives in the start intent, then stops itself for
 * that start. For each widget it sets the amber timer text from the "OrbisTest" extra and the
 * shared preferences, and wires three buttons to broadcasts back to SimpleAppWidget. When amber is
 * running and SimpleAppWidget.animationValue is "0", it also plays a three-icon sequence over 2.5
 * seconds on Handlers bound to the calling thread. The static bothWidgetRunning flag keeps a
 * second sequence from starting until the first ends, and the sequence's second step can launch
 * RedAlertActivate. The delayed steps keep updating the same RemoteViews, so they also carry the
 * click handlers set after them.
 */
package com.torlenix.Util;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.AppWidgetTarget;
import com.torlenix.OrbisRedAlert;
import com.torlenix.R;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.activity.RedAlertActivate;
import com.torlenix.activity.SimpleAppWidget;

import java.util.Random;

public class UpdateWidgetService extends Service {
    private static final String LOG = "de.vogella.android.widget.example";
    private static AppWidgetTarget appWidgetTarget;
    SharedPreferences preferences;
    /**
     * Static so it holds across service starts: it is false while an icon sequence is pending and
     * set back to true by that sequence's last step, 2500 ms after it began. It starts true so the
     * first qualifying widget may animate.
     */
    public static boolean bothWidgetRunning = true;
    /**
     * Timer text for the current start; "00:00:00" means there is no elapsed time to show.
     */
    private String currentTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Kept in a field because the delayed steps read and write these preferences after onStart
        // has returned.
        preferences = OrbisRedAlert.getAppContext().getSharedPreferences(GlobalConstants.PREF_NAME, MODE_PRIVATE);
        // Fetch the widget manager
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        // Without an intent or an id array no widget is drawn, but the start is still stopped
        // below.
        if (intent != null && intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) != null) {
            int[] allWidgetIds = intent
                    .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);


            // A missing "OrbisTest" extra falls back to "00:00:00", which the checks below read as
            // no running timer to show.
            if (intent.getStringExtra("OrbisTest") == null) {
                currentTime = "00:00:00";
            } else {
                currentTime = intent.getStringExtra("OrbisTest");
            }
            for (int widgetId : allWidgetIds) {
                // The random number is only written to the log.
                int number = (new Random().nextInt(100));
                RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget);

                Log.w("WidgetExample", String.valueOf(number));

                // setting the timer
                if (preferences.getString("amberRunning", "").equalsIgnoreCase("1")) {
                    // With amberRunning "1" and a time of "00:01:05", the timer shows "00:01:05"
                    // under "Amber Running". With a time of "00:00:00" and redAlertClick "1",
                    // neither branch runs, and both views keep the state the layout gives them.
                    if (!currentTime.equalsIgnoreCase("00:00:00")) {
                        remoteViews.setViewVisibility(R.id.txtTimer, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.txtAmberStart, "Amber Running");
                        remoteViews.setTextViewText(R.id.txtTimer, currentTime);
                    } else if (!preferences.getString("redAlertClick", "").equalsIgnoreCase("1")) {
                        remoteViews.setViewVisibility(R.id.txtTimer, View.GONE);
                        remoteViews.setTextViewText(R.id.txtAmberStart, "Amber Start");
                    }

                } else {
                    remoteViews.setViewVisibility(R.id.txtTimer, View.GONE);
                    remoteViews.setTextViewText(R.id.txtAmberStart, "Amber Start");
                }
                // Pushes the timer state now; the icon steps and the click handlers reach the
                // widget through later updates of this same RemoteViews.
                appWidgetManager.updateAppWidget(widgetId, remoteViews);

                if (preferences.getString("amberRunning", "").equalsIgnoreCase("1") && SimpleAppWidget.animationValue.equalsIgnoreCase("0")) {
                    if (bothWidgetRunning) {
                        // Cleared before the first widget's sequence starts, so in a start with
                        // several ids only the first one animates. Later ids and later starts skip
                        // this block until the last step resets the flag.
                        bothWidgetRunning = false;

                        if (SimpleAppWidget.animationValue.equalsIgnoreCase("0")) {
                            // Clearing animationValue makes the condition above fail for later
                            // starts until the value is set to "0" again.
                            SimpleAppWidget.animationValue = "";
                            remoteViews.setViewVisibility(R.id.ic_one,View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.ic_two,View.GONE);
                            remoteViews.setViewVisibility(R.id.ic_three,View.GONE);
                            appWidgetManager.updateAppWidget(widgetId, remoteViews);
                        // First step, 1000 ms after ic_one shows: secondClick, as read at that
                        // moment, decides whether ic_two shows or all icons hide.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (SimpleAppWidget.secondClick){
                                    remoteViews.setViewVisibility(R.id.ic_one, View.GONE);
                                    remoteViews.setViewVisibility(R.id.ic_three, View.GONE);
                                    remoteViews.setViewVisibility(R.id.ic_two, View.VISIBLE);
                                }else {
                                    remoteViews.setViewVisibility(R.id.ic_one, View.GONE);
                                    remoteViews.setViewVisibility(R.id.ic_three, View.GONE);
                                    remoteViews.setViewVisibility(R.id.ic_two, View.GONE);
                                }
                                appWidgetManager.updateAppWidget(widgetId, remoteViews);

                                // Second step, at 2000 ms: with secondClick set, ic_three shows
                                // and the red alert is raised; otherwise all icons stay hidden.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SimpleAppWidget.secondClick){
                                            remoteViews.setViewVisibility(R.id.ic_one, View.GONE);
                                            remoteViews.setViewVisibility(R.id.ic_two, View.GONE);
                                            remoteViews.setViewVisibility(R.id.ic_three, View.VISIBLE);
                                            appWidgetManager.updateAppWidget(widgetId, remoteViews);

                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putString("redalert", "2");
                                            editor.putString("Triggerfrom", "Amber");
                                            editor.putString("redAlertClick", "0");
                                            // commit writes synchronously, so these values are
                                            // stored before the activity is started on the next
                                            // lines.
                                            editor.commit();

                                            Intent intent = new Intent(OrbisRedAlert.getAppContext(), RedAlertActivate.class);
                                            // NEW_TASK is required because the activity is started
                                            // from the application context rather than from an
                                            // activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            SimpleAppWidget.firstClick=true;
                                            OrbisRedAlert.getAppContext().startActivity(intent);
                                        } else {
                                            remoteViews.setViewVisibility(R.id.ic_one, View.GONE);
                                            remoteViews.setViewVisibility(R.id.ic_two, View.GONE);
                                            remoteViews.setViewVisibility(R.id.ic_three, View.GONE);
                                            appWidgetManager.updateAppWidget(widgetId, remoteViews);
                                        }
                                        // Last step, at 2500 ms, runs on both paths: it hides all
                                        // icons and frees bothWidgetRunning for the next sequence.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                remoteViews.setViewVisibility(R.id.ic_one,View.GONE);
                                                remoteViews.setViewVisibility(R.id.ic_two,View.GONE);
                                                remoteViews.setViewVisibility(R.id.ic_three,View.GONE);
                                                appWidgetManager.updateAppWidget(widgetId, remoteViews);

                                                bothWidgetRunning = true;
                                            }
                                        }, 500);
                                    }
                                }, 1000);

                            }
                        }, 1000);
                        } else {
                            remoteViews.setViewVisibility(R.id.ic_one,View.GONE);
                            remoteViews.setViewVisibility(R.id.ic_two,View.GONE);
                            remoteViews.setViewVisibility(R.id.ic_three,View.GONE);
                        }

                    }
                }


                // All three PendingIntents use request code 0 but differ in action, so each is
                // kept apart. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the
                // current id array.
                Intent intent2 = new Intent(getApplicationContext(), SimpleAppWidget.class);
                intent2.setAction("myOnClickTag");
                intent2.putExtra("myOnClickTag", allWidgetIds);
                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.txtAmberStart, actionPendingIntent);

                Intent intent3 = new Intent(getApplicationContext(), SimpleAppWidget.class);
                intent3.setAction("myOnClickTagStop");
                intent3.putExtra("myOnClickTagStop", allWidgetIds);
                actionPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.txtAmberStop, actionPendingIntent);

                Intent intent4 = new Intent(getApplicationContext(), SimpleAppWidget.class);
                intent4.setAction("myOnClickTagRedAlert");
                intent4.putExtra("myOnClickTagRedAlert", allWidgetIds);
                PendingIntent redAlertPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.ivRedAlert, redAlertPendingIntent);

                // Update the remote views
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
        // The widgets are drawn and the icon steps need no service, so this start ends here.
        stopSelf(startId);
    }

    /**
     * Vibrates for 1000 ms and resets GifImageView.mStart to 0.
     */
    public void show_image() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(1000);
        GifImageView.mStart = 0;

    }
}
