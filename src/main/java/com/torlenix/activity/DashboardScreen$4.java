package com.torlenix.activity;

import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs once per second for as long as the "activity_based_locations" preference equals "1". When
 * the flag is anything else, the runnable does not repost itself, so the loop ends.
 */
class DashboardScreen$4 implements Runnable {
    DashboardScreen dashboardScreen;

    @Override
    public void run()
    {
        if (this.dashboardScreen.preferences.getString("activity_based_locations", "").toString().equalsIgnoreCase("1")) {
            DashboardScreen.tv_seconds.setVisibility(View.VISIBLE);
            // This repost happens before the try block. The next tick is therefore already queued
            // even if parsing or any later step throws.
            dashboardScreen.handlerOTA.postDelayed(this, 1000L);
            try {
                long now =System.currentTimeMillis();
                String pud_curr_time =  dashboardScreen.preferences.getString("PUD_CURRENT_TIME","");
                // The stored time must match this 12-hour pattern, including the AM/PM marker. An
                // empty or differently formatted value throws ParseException, which is caught
                // below.
                Date date_time=new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa").parse(pud_curr_time);
                // A minimum resolution of 1000 ms makes the relative text count in seconds instead
                // of rounding to "0 minutes ago".
                CharSequence ago =DateUtils.getRelativeTimeSpanString(date_time.getTime(), now, 1000L);
                if(ago=="60 seconds ago"){
                    ago=DateUtils.getRelativeTimeSpanString(date_time.getTime(), now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                }
                if(ago=="5 Minutes ago"){
                    dashboardScreen.pollLocationUpdateTime();
                }else {
                    dashboardScreen.stopLocationHandler();
                }

                if(ago=="6 minutes ago"){
                    String localupdatetime=DashboardScreen.get_locationcurrent_time();


                    if (localupdatetime != null) {
                        // The old "locationupdate" entry is removed only when a new time was
                        // obtained.
                        SharedPreferences.Editor getvalue = dashboardScreen.preferences.edit();
                        getvalue.remove("locationupdate");
                        getvalue.apply();

                    }
                    SharedPreferences.Editor updatetime = dashboardScreen.preferences.edit();
                    updatetime.putString("locationupdate", localupdatetime);
                    // commit() writes synchronously, so the new value is on disk before polling
                    // restarts below.
                    updatetime.commit();

                    dashboardScreen.pollLocationUpdateTime();
                }else {
                    dashboardScreen.stopLocationHandler();
                }
                DashboardScreen.tv_seconds.setVisibility(View.VISIBLE);

                if (MapboxActivity.lastLocationTimeView != null) {
                    Log.e("LastUpdateTime", String.valueOf(ago));
                }
                Log.e("seconds", String.valueOf(dashboardScreen.test));


            } catch (Exception e) {
                // Exceptions are only logged. Because the next tick was posted at the top, the
                // loop keeps running after a failure.
                e.printStackTrace();
            }
        }

    }
}
