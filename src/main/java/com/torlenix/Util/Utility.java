/*
 * Static helpers shared by the app's screens: an alert dialog with a fixed title, GPS provider
 * checks and a prompt that opens location settings, switching to another activity, scheduling
 * OrbisJobService through JobScheduler, and styling the status bar and a TextView font. The
 * helpers hold no state, and each works only on the Context or Activity passed in. One GPS check
 * is an instance method and needs a Utility object.
 */
package com.torlenix.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlenix.R;

public class Utility {

    /**
     * *
     * shows an alert dialog with the given message
     *
     * @param context
     */

    public static void alertDialog(Context context, String s) {

        AlertDialog.Builder builder = null;

        // On API 21 and up the dialog uses the platform Material alert theme; older releases get
        // the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(context);

        // The context must be able to host a window, such as an Activity. The OK button only
        // dismisses the dialog.
        builder.setTitle("Orbis")
                .setMessage(s)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * *
     * check gps status here
     */

    public static boolean checkGpsStatus(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Unlike showGpsDialog, this method lets any exception from isProviderEnabled reach the
        // caller.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else
            return false;
    }

    /***
     * start activity with intent and finish the current activity
     * */

    public static final void moveToNextActivity(Context context, Class<?> cls) {
        // The new activity is started before the cast, so a non-Activity context still launches it
        // and then fails with ClassCastException.
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context) {
        ComponentName serviceName = new ComponentName(context, OrbisJobService.class);
        // Job id 0 is fixed, so scheduling again replaces any pending job with that id. The
        // minimum latency is 5000 ms and the override deadline is 3000 ms.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
        builder.setMinimumLatency(5 * 1000);
        builder.setOverrideDeadline(3 * 1000);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }

    public static void showGpsDialog(final Activity a) {
        final LocationManager manager = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);

        boolean enabled = false;
        // Any exception from the query is swallowed and leaves enabled false, so the prompt is
        // shown.
        try {
            enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        // When GPS is already on, nothing is shown.
        if (!enabled) {
            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(a);
            // setCancelable(false) blocks back presses and outside taps, so the user must pick a
            // button. Enable GPS opens the system location settings, and the dialog closes, as
            // button presses do by default.
            builder.setMessage("The App requires an active GPS to ensure your safety in case of any event. Please enable GPS to continue using the app.")
                    .setCancelable(false)
                    .setTitle("GPS TURNED OFF")
                    .setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            a.startActivity(intent);

                        }
                    });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });

            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public static final void status_bar_color_change(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw system bar backgrounds and must not be translucent for
            // setStatusBarColor to take effect. Below API 21 nothing changes.
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(activity.getResources().getColor(R.color.status_bar_color));
        }
    }

    public static final void text_font_helvetica(Activity activity, TextView textview) {
        // Builds a new Typeface from the asset on every call; the path is relative to the app's
        // assets folder.
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/helvetica-neue-light.ttf");
        textview.setTypeface(myTypeface);
    }

    /**
     * Makes the same query as showGpsDialog without showing a prompt: any exception gives false.
     */
    public boolean checkGpsStatusT(Activity a){
        final LocationManager manager = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);

        boolean enabled = false;
        try {
            enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        return enabled;
    }
}
