/*
 * Holds two lazily created static Handlers, main and sub. Each is made on first request and reused
 * after that, bound to the requesting thread's looper. clearInstance drops both, so the next
 * request builds a fresh one.
 */
package com.torlenix.Util;

import android.os.Handler;

public class LocationHandler {

    public static Handler handler;


    public static Handler subHandler;


    public static Handler getMainLocationInstance() {
        if (handler != null) {
            return handler;
        }
        handler = new Handler();
        return handler;
    }
    public static void clearInstance(){
        handler = null;
        subHandler = null;
    }


    public static Handler getSubLocationInstance() {
        if (subHandler != null) {
            return subHandler;
        }
        subHandler = new Handler();
        return subHandler;
    }
}
