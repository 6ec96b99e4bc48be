/*
 * Runs a fingerprint scan and reports the outcome. startAuth returns without starting a scan when
 * USE_FINGERPRINT is not granted. Otherwise it asks FingerprintManager to authenticate, with this
 * object as the callback. Success goes to the sunder listener passed to the constructor, while
 * errors and failed attempts only show a toast through the application context.
 */
package com.torlenix.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.torlenix.OrbisRedAlert;

@RequiresApi(api = 23)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    /**
     * Set in the constructor and called on every successful authentication. A null listener would
     * throw at that point.
     */
    public sunder sunder;
    public interface sunder {

        public void change();
    }

    private Context context;


    // Constructor
    public FingerprintHandler(Context mContext, sunder listener) {
        context = mContext;
        this.sunder = listener;
    }


    public void startAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {

        CancellationSignal cancellationSignal = new CancellationSignal();
        // Without the permission no scan starts and none of the callbacks below fires.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // The user sees the same generic toast as for a failed attempt, and the error text only
        // goes to update.
        update("Fingerprint Authentication error\n" + errString);
        Toast.makeText(OrbisRedAlert.getAppContext(), "Authentication failed. Please try again", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onAuthenticationFailed() {
        update("Fingerprint Authentication failed.");
        Toast.makeText(OrbisRedAlert.getAppContext(), "Authentication failed. Please try again", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        update("Fingerprint Authentication help\n" + helpString);
    }


    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        sunder.change();
    }


    private void update(String e) {
        // Status messages are currently not shown anywhere.
    }
}
