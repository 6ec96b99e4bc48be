package com.torlenix.notifications;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

public class FallDetectCounter extends CountDownTimer {

    private static FallDetectCounter fallinstance;
    private static long fallremaining;
    private static  String fallFormattedTime;


    // create the timer with its duration and tick interval
    private FallDetectCounter(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    // only return if singleton is initiated
    public static FallDetectCounter getInstance() throws Exception {
        if (fallinstance == null) {
            throw new Exception("Parameters not initialized. Initiate with initInstance");
        } else {
            return fallinstance;
        }
    }

    // replace the singleton with a new timer
    public static FallDetectCounter initInstance(long millisInFuture, long countDownInterval) {
        fallinstance = null;
        if (fallinstance == null) {
            fallinstance = new FallDetectCounter( millisInFuture, countDownInterval );
        }
        return fallinstance;
    }


    // reset remaining and formatted time to null on finish
    @Override
    public void onFinish() {
        fallremaining = 0;
        fallFormattedTime = null;
    }

    // update the remaining on tick
    @Override
    public void onTick(long millisUntilFinished) {
        fallremaining = millisUntilFinished;
        fallFormattedTime = String.format( "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(fallremaining),
                TimeUnit.MILLISECONDS.toMinutes(fallremaining) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(fallremaining)),
                TimeUnit.MILLISECONDS.toSeconds(fallremaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(fallremaining)) );
    }
    public static String getFallFormatedTime() {
        return fallFormattedTime;
    }

    public static void setFallFormatedTime() {
        fallFormattedTime = null;
        fallremaining = 0;
    }

    /**
     * replace the singleton with a new timer of the extended duration
     */
    public static FallDetectCounter extendinitInstance(long millisInFuture, long countDownInterval){
        fallinstance = null;
        if (fallinstance == null) {
            fallinstance = new FallDetectCounter( millisInFuture, countDownInterval );
        }
        return fallinstance;
    }
    public void clear() {
        if (fallinstance != null) {
            fallinstance = null;
        }
        fallinstance = null;
    }
}
