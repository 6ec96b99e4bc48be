package com.torlenix.Util;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.torlenix.net.UpdateLocationIntentService;

/**
 * The job that Utility.scheduleJob schedules after boot where the update alarm is not armed
 * (above API 28): it starts the position update once.
 */
public class OrbisJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(getApplicationContext(), UpdateLocationIntentService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
