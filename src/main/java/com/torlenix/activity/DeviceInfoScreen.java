/*
 * Shows identifiers of the device in text views: the secure Android ID, model name, OS release,
 * network operator name and SIM serial number. onCreate inflates the layout, colours the status
 * bar, registers this screen with a Session as its SIP dialog listener, binds the views and only
 * then fills them, because the filling step writes into the view fields. The back button returns
 * to TabHostActivity, and touching the root layout hides the soft keyboard.
 */
package com.torlenix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlenix.R;
import com.torlenix.Util.Session;
import com.torlenix.Util.Utility;
import com.torlenix.interfaces.OnSipDialogShowService;

public class DeviceInfoScreen extends OrbisActivity implements OnSipDialogShowService,View.OnClickListener, View.OnTouchListener {

    TextView deviceIdText, imeiText, serialNumberText, carrierText, modelText, versionText;
    RelativeLayout deviceInfoLayout;
    ImageView backButton;
    private Session mSession;

    TelephonyManager telephonyManager;

    /**
     * All lookups share one try block, so an exception on any step stops every later field from
     * being set; for example, if reading the carrier throws, the version and serial stay blank.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private void device_ID() {

        try {
            String android_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            deviceIdText.setText(android_id);
            telephonyManager = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.getPhoneType();

            String imei = "";
            imeiText.setText(imei);
            String modelName = Build.MODEL;
            modelText.setText(modelName);

            /************ CARRIER ************/
            String carrierEx = telephonyManager.getNetworkOperatorName();
            carrierText.setText(carrierEx);

            /************ OS Version ************/
            String androidOS = Build.VERSION.RELEASE;
            versionText.setText(androidOS);

            /************ SERIAL NUMBER ************/
            String simSerial = telephonyManager.getSimSerialNumber();
            serialNumberText.setText(simSerial);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before device_ID, since it assigns the TextView fields that device_ID writes to.
     */
    private void intialize_ID() {

        deviceInfoLayout = (RelativeLayout) findViewById(R.id.rl_device_info);
        // Routes touches on the whole screen to onTouch so the keyboard can be dismissed.
        deviceInfoLayout.setOnTouchListener(this);
        deviceIdText = (TextView) findViewById(R.id.tv_device_id);
        imeiText = (TextView) findViewById(R.id.tv_iemi);
        serialNumberText = (TextView) findViewById(R.id.tv_serialno);
        carrierText = (TextView) findViewById(R.id.tv_carrier);
        modelText = (TextView) findViewById(R.id.tv_model);
        versionText = (TextView) findViewById(R.id.tv_version);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // Sets a static flag on DashboardScreen before leaving.
            DashboardScreen.onbackPressForFingerPrint = true;

            Intent intent = new Intent(this, TabHostActivity.class);
            // If TabHostActivity is already in the task, the activities above it are finished
            // rather than stacking a new copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Called right after startActivity so the custom animations apply to this transition.
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

            // Finishes this screen so it does not stay on the back stack.
            finish();

        }
    }
    @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_device_info_screen);
            Utility.status_bar_color_change(this);
            mSession = new Session(this);
            // The Session calls showDialogView on this screen when a SIP dialog should appear.
            mSession.setOnSipDialogShowService(this);
            intialize_ID();
            device_ID();
        }



    @Override
    public boolean onTouch(View v, MotionEvent event) {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // getCurrentFocus is null when nothing has focus, and a window token is needed to hide the
        // keyboard.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public void showDialogView() {
        if (isAppIsInBackground(this)) {
            launchAppByPackage("com.orbisalertNew", this);
        } else {
            showDialogForSip(this);
        }
    }
}
