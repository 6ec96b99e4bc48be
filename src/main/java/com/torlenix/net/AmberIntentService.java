package com.torlenix.net;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.torlenix.Util.LocationHandler;

public class AmberIntentService extends IntentService {

    /**
     * Milliseconds between wake-lock checks, i.e. 10 s.
     */
    public final static int INTERVAL = 10000;
    boolean active = true;
    /**
     * Defaults to false and is never set here, so the condition on it is always true and the lock
     * is always taken.
     */
    boolean interactive;
    PowerManager.WakeLock wakeLock;
    private int lastInteractionTime;
    private Boolean isScreenOff = false;

    public AmberIntentService() {
        super("");
    }

    /**
     * @io Gets the Last Interaction Time of the App.
     */
    public long getLastInteractionTime() {
        return lastInteractionTime;
    }

    /**
     * @io Sets the new Last Interaction Time of the App.
     */
    public long setLastInteractionTime(int lastInteractionTime) {
        this.lastInteractionTime = lastInteractionTime;
        return lastInteractionTime;
    }

    /**
     * @io releases the acquired wake lock of the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Throws NullPointerException if onHandleIntent never ran; the empty catch hides this,
            // and the callbacks below are then skipped.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
            // removeCallbacksAndMessages takes a token, not a Runnable, so only the following line
            // cancels the repeating task.
            locationHandler.removeCallbacksAndMessages(wakeRunnable);
            locationHandler.removeCallbacks(wakeRunnable);

        } catch (Exception ex) {
        }
    }

    static Handler locationHandler;

    /**
     * @param intent
     * @io acquires a wake lock when the screen is off, the user has been idle or is not interacting.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        locationHandler = LocationHandler.getMainLocationInstance();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new lock is made on each intent, replacing the field; an earlier lock that is still
        // held is released first.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Screen OFF");
        try {
            if (this.isScreenOff || getLastInteractionTime() > INTERVAL || !interactive) {
                wakeLock.acquire();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-acquires the wake lock and reposts itself every INTERVAL until removed in onDestroy;
     * nothing in this class posts it the first time.
     */
    Runnable wakeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isScreenOff || getLastInteractionTime() > INTERVAL || !interactive)
                    wakeLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
            locationHandler.postDelayed(wakeRunnable, INTERVAL);
        }
    };
}
