package com.torlenix.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlenix.Util.Session;

/**
 * Receives the SIP incoming-call broadcast ("android.SIPSample.INCOMING_CALL") and shows the SIP
 * call dialog of the screen that registered for it through Session.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Session.getOnSipDialogListener();
    }
}
