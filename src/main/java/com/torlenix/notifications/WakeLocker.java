package com.torlenix.notifications;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    //acquire a partial wake lock to keep the CPU running
    public static void acquire(Context context) {
        if (wakeLock != null) wakeLock.release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock( pm.PARTIAL_WAKE_LOCK
                |pm.ACQUIRE_CAUSES_WAKEUP
                |pm.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }

    //release the wake lock if held
    public static void release() {
        if (wakeLock != null) wakeLock.release();
        wakeLock = null;
    }
}
