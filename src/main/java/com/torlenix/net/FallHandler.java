/*
 * Shares two lazily created Handlers through static fields; each getter builds its Handler on
 * first call, on the calling thread's Looper, and clearInstance discards both.
 */
package com.torlenix.net;

import android.os.Handler;

public class FallHandler {
    public static Handler handler;
    public static Handler subHandler;


    public static void clearInstance() {
        handler = null;
        subHandler = null;
    }

    public static Handler getMainFallInstance() {
        return handler != null ? handler : (handler = new Handler());
    }
    public static  Handler getSubFallInstance(){
        return subHandler != null ? subHandler : (subHandler = new Handler());

    }
}
