package com.torlenix.notifications;

import android.content.Context;
import android.os.PowerManager;

public class AmberWakeLock {
    private static PowerManager.WakeLock amberwakeLock;

    //acquire a dim screen wake lock that also turns the screen on
    public static void acquire(Context context) {
        if (amberwakeLock != null) amberwakeLock.release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        amberwakeLock = pm.newWakeLock( pm.SCREEN_DIM_WAKE_LOCK
                |pm.ACQUIRE_CAUSES_WAKEUP
                |pm.ON_AFTER_RELEASE, "WakeLock");
        amberwakeLock.acquire();
    }

    //release the wake lock if held
    public static void release() {
        if (amberwakeLock != null) amberwakeLock.release();
        amberwakeLock = null;
    }
}
