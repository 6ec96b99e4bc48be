/*
 * Lazily creates and caches two shared Handler objects, one for each getter; clearInstance drops
 * both, so the next get call builds a fresh one.
 */
package com.torlenix.net;

import android.os.Handler;

/**
 * Holds shared Handler instances.
 */
public class AmberHandler {
    public static Handler amberhandler;
    public static Handler amberSubHandler;

    public static Handler getMainInstance() {
        if (amberhandler != null) {
            return amberhandler;
        }
        // new Handler() binds to the Looper of the calling thread, so the first caller's thread
        // decides where posted work runs. On a thread without a Looper this throws.
        amberhandler = new Handler();
        return amberhandler;
    }

    public static void clearInstance() {
        amberhandler = null;
        amberSubHandler = null;
    }

    public static Handler getSubInstance() {
        if (amberSubHandler != null) {
            return amberSubHandler;
        }
        amberSubHandler = new Handler();
        return amberSubHandler;
    }

}
