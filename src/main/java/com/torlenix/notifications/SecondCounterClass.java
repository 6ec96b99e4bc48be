package com.torlenix.notifications;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

public class SecondCounterClass extends CountDownTimer{
    private static SecondCounterClass iinstance;
    private static long rremaining;
    private static  String formattedTime;


    // create the timer with its duration and tick interval
    private SecondCounterClass(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    // only return if singleton is initiated
    public static SecondCounterClass getInstance() throws Exception {
        if (iinstance == null) {
            throw new Exception("Parameters not initialized. Initiate with initInstance");
        } else {
            return iinstance;
        }
    }

    // replace the singleton with a new timer
    public static SecondCounterClass iinitInstance(long millisInFuture, long countDownInterval) {
        iinstance = null;
        if (iinstance == null) {
            iinstance = new SecondCounterClass( millisInFuture, countDownInterval );
        }
        return iinstance;
    }


    // reset remaining and formatted time to null on finish
    @Override
    public void onFinish() {
        rremaining = 0;
        formattedTime = null;
    }

    // update the remaining on tick
    @Override
    public void onTick(long millisUntilFinished) {
        rremaining = millisUntilFinished;
        formattedTime = String.format( "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(rremaining),
                TimeUnit.MILLISECONDS.toMinutes(rremaining) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(rremaining)),
                TimeUnit.MILLISECONDS.toSeconds(rremaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(rremaining)) );
    }
    public static String getFFormatedTime() {
        return formattedTime;
    }

    public static void setFFormatedTime() {
        formattedTime = null;
        rremaining = 0;
    }

    /**
     * replace the singleton with a new timer of the extended duration
     */
    public static SecondCounterClass eextendinitInstance(long millisInFuture, long countDownInterval){
        iinstance = null;
        if (iinstance == null) {
            iinstance = new SecondCounterClass( millisInFuture, countDownInterval );
        }
        return iinstance;
    }

    //to clear timer instance
    public void clear() {
        iinstance = null;
    }
}
