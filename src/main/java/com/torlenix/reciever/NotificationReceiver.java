/*
 * Acts on notification action broadcasts: an action equal to "stop", ignoring case, calls
 * getAmberStop on a new Session for the context, and any other action calls getAmberExtend.
 */
package com.torlenix.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torlenix.Util.Session;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "SmsBroadcastReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.d(TAG, "onReceive: ");
        if (intent.getAction().equalsIgnoreCase("stop")) {
                    Session session1=new Session(context);
                    session1.getAmberStop();

                }else{
            // Every action other than stop lands here, including ones unrelated to extending.
            Session session1=new Session(context);
            session1.getAmberExtend();

        }
    }
}
