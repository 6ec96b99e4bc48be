/*
 * Process-wide countdown timer held as one static instance. initInstance or extendinitInstance
 * replace that instance with a new timer, which the caller then starts. Each tick writes the
 * remaining time into static fields, which getFormatedTime exposes as HH:MM:SS text. The text
 * becomes null when the timer finishes or setFormatedTime resets it, so readers must handle null.
 */
package com.torlenix.Util;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

public class CounterClass extends CountDownTimer {

    private static CounterClass instance = null;
    private static String hms;
    private static long remaining;

    private CounterClass(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Throws until initInstance or extendinitInstance has been called, and again after clear has
     * dropped the instance.
     */
    public static CounterClass getInstance() throws Exception {
        if (instance == null)
            throw new Exception("Parameters not initialized. Initiate with initInstance");
        return instance;
    }

    public static String getFormatedTime() {
        return hms;
    }

    public static CounterClass initInstance(long millisInFuture, long countDownInterval) {

        // An earlier timer is only dereferenced here, not cancelled, so if it was started it keeps
        // ticking and overwriting hms.
        instance = null;

        if (instance == null) {
            instance = new CounterClass(millisInFuture, countDownInterval);
        }
        return instance;
    }

    public static CounterClass extendinitInstance(long millisInFuture, long countDownInterval) {

        instance = null;

        if (instance == null) {
            instance = new CounterClass(millisInFuture, countDownInterval);
        }
        return instance;
    }

    public static void setFormatedTime() {
        hms = null;
        remaining = 0;
    }

    public void clear()
    {
        if(instance!=null)
        {
            instance = null;
        }
    }


    @Override
    public void onTick(long millisUntilFinished) {
        remaining = millisUntilFinished;

        // Example: 3725000 ms remaining gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5
        // seconds, shown as 01:02:05; hours are not capped, so 100 hours prints as 100.
        hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(remaining),
                TimeUnit.MILLISECONDS.toMinutes(remaining) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining)),
                TimeUnit.MILLISECONDS.toSeconds(remaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remaining)));
    }

    @Override
    public void onFinish() {

        remaining = 0;
        hms = null;
    }
}
