/*
 * Runs phone-number and one-time-password sign-in, then prepares the device's tracking state
 * before opening the main tabbed screen. The login button sends the number through Retrofit; a
 * status of "1" opens an OTP dialog with a 30-second resend countdown, and the code is either
 * typed or filled in by an SMS Retriever receiver registered in onCreate. A verified OTP stores
 * the user profile and a settings template in the shared preferences from OrbisActivity, schedules
 * location alarms, starts the SOS service and sends power-on and geofence signals. Fields such as
 * phoneNumber, otpDialog and the dialog's views are shared by the click handler, the network
 * callbacks and the receiver callback. onCreate first cancels and stops both location services, so
 * each login begins without earlier alarms.
 */
package com.torlenix.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.torlenix.OrbisRedAlert;
import com.torlenix.R;
import com.torlenix.Util.AppSignatureHelper;
import com.torlenix.Util.EasyPermissions;
import com.torlenix.Util.FusedLocationManager;
import com.torlenix.Util.OnPermissionListener;
import com.torlenix.Util.SOSService;
import com.torlenix.Util.Session;
import com.torlenix.Util.Utility;
import com.torlenix.interfaces.OtpReceivedInterface;
import com.torlenix.model.LoginBeans;
import com.torlenix.model.UserDataBeans;
import com.torlenix.model.VerifyBeans;
import com.torlenix.net.FusedLocation;
import com.torlenix.net.GPSTracker;
import com.torlenix.net.GeoFenceSignals;
import com.torlenix.net.KillSignalAPICall;
import com.torlenix.net.PwonSignal;
import com.torlenix.net.SettingsAPICall;
import com.torlenix.net.UpdateCordinatesFusedApiService;
import com.torlenix.net.UpdateLocationIntentService;
import com.torlenix.net.Update_locationCall;
import com.torlenix.net.WebRequest;
import com.torlenix.reciever.SmsBroadcastReceiver;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click and touch listener and as the OTP callback target, so every button handler
 * below is one switch on the view id.
 */
public class LoginScreen extends OrbisActivity implements OtpReceivedInterface, View.OnClickListener, View.OnTouchListener {


    /**
     * Last login request built by login(); a resend replaces it with a new call.
     */
    Call<LoginBeans> loginCall;
    LoginBeans loginBeans;
    VerifyBeans verifyBeans;
    Call<VerifyBeans> verifyCall;
    ImageView loginButton;
    /**
     * OTP from the login response body; verification sends the text in otpEditText, not this
     * value.
     */
    String otp;
    Button cancelOtpButton;
    Button loginOtpButton;
    /**
     * Set only in the btn_login branch from the trimmed edit text, and sent unchanged by both
     * verification paths.
     */
    String phoneNumber;
    /**
     * ANDROID_ID read once in intialize_ID and sent to the verify endpoint as the device id.
     */
    String androidId;

    RelativeLayout phoneLayout;
    RelativeLayout loginLayout;
    EditText phoneEditText;
    TextView loginText;
    EditText otpEditText;
    /**
     * Holds a placeholder Dialog from onCreate until otp_Dialog replaces it; the cancel button
     * sets it to null.
     */
    Dialog otpDialog;
    TextView resendOtpView;
    FirebaseJobDispatcher jobDispatcher;
    Calendar calendar;
    Intent alarmIntent;


    String deviceToken;
    WebRequest webRequest;
    /**
     * Fixed at construction; both alarm schedulers compare it against KITKAT and M to pick the
     * AlarmManager method.
     */
    final int sdkVersion = Build.VERSION.SDK_INT;
    AlarmManager alarmManager;
    /**
     * Written from GPSTracker during verification and then saved as the currentLATTITUDE and
     * currentLONGITUDE strings.
     */
    double latitude, longitude;
    GPSTracker gpsTracker;
    /**
     * Compared with "0.0" in intialize_ID; the stored current coordinates are the fallback.
     */
    String savedLatitude;

    String savedLongitude;
    /**
     * One Timer per activity; move_withDelay schedules the delayed move to the tab screen on it.
     */
    Timer timer = new Timer();
    private LinearLayout llCountDown, llResend;
    private TextView countDownTimerOtp;
    private EasyPermissions permissions;
    PendingIntent pendingIntent;
    private Dialog dialog;

    /**
     * Created and registered on the application context in onCreate, then unregistered from that
     * same context once an OTP is accepted.
     */
    private SmsBroadcastReceiver mSmsBroadcastReceiver;
    private NfcAdapter mNfcAdapter;

    /**
     * Shows a non-titled permission prompt that a tap outside cannot close; its only button closes
     * it and starts checkPermissions from the base activity.
     */
    private void acceptPermissions()
    {
        dialog = new Dialog(this);
        if (dialog != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_accept_permissions);
            dialog.setCanceledOnTouchOutside(false);
            // The button is looked up in the dialog's own layout, so this must follow
            // setContentView.
            TextView allowAutostartButton = (TextView) dialog.findViewById(R.id.btn_allow_autostart);
            allowAutostartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    checkPermissions();
                }
            });
            dialog.show();
        }
    }
    /**
     * Sends the login request asynchronously with a progress dialog; Retrofit delivers callbacks
     * on the main thread, so the dialogs shown here can touch views directly.
     */
    private void getLoginResponse(Call<LoginBeans> loginCall) {
        showProgressDialog(LoginScreen.this, "Login...");
        loginCall.enqueue(new Callback<LoginBeans>() {
            @Override
            public void onResponse(Call<LoginBeans> call, Response<LoginBeans> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    loginBeans = response.body();
                    // Only status "1" counts as a known number; any other status shows the error
                    // dialog, and an unsuccessful HTTP response only dismisses the progress
                    // dialog.
                    if (response.body().getStatus().equalsIgnoreCase("1")) {

                        otp = response.body().getOtp();
                        try {
                            // The dialog must exist before the countdown starts, because the
                            // countdown writes to views looked up inside it; an exception here is
                            // logged and leaves the user without an OTP dialog.
                            otp_Dialog();
                            startResendOtpCountDown();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoginScreen.this);
                        builder.setTitle("Error");
                        builder.setMessage("You have entered an unrecognised number, please check and try again. If you are still having problems then please contact support on 0000 000 0000 or email support@helpdesk.example");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }

                }
            }

            @Override
            public void onFailure(Call<LoginBeans> call, Throwable t) {
                // A transport failure only clears the progress dialog; the user sees no message.
                dismissProgressDialog();
                t.printStackTrace();

            }
        });
    }

    /**
     * Verifies the OTP and, on status "1", persists everything the rest of the app reads at
     * start-up; on success the progress dialog stays up until move_withDelay dismisses it.
     */
    private void getVerifyOtpResponse(Call<VerifyBeans> verifyCall) {
        showProgressDialog(LoginScreen.this, "Verifying OTP...");
        verifyCall.enqueue(new Callback<VerifyBeans>() {
            @Override
            public void onResponse(Call<VerifyBeans> call, Response<VerifyBeans> response) {

                if (response.isSuccessful()) {

                    verifyBeans = response.body();
                    String status = response.body().getStatus();
                    String message = response.body().getMessage();
                    // Any other status, or an unsuccessful response, falls through to the "Please
                    // enter correct OTP" alert at the end of onResponse.
                    if (status.equalsIgnoreCase("1")) {
                        try {
                            // Stops auto-filling further SMS codes once one is accepted;
                            // unregistering a receiver that is not registered throws
                            // IllegalArgumentException, which is caught and logged.
                            getApplicationContext().unregisterReceiver(mSmsBroadcastReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        UserDataBeans userDataBeans = verifyBeans.getData();

                        String fullName = userDataBeans.getFullname();
                        // refId and lIndex are fields, not locals, because they are written again
                        // to preferences in the shared block below.
                        refId = userDataBeans.getRef();
                        String userEmail = userDataBeans.getEmailaddress();
                        String address_one = userDataBeans.getContractarea();
                        String address_two = userDataBeans.getOffice();
                        lIndex = userDataBeans.getLindex();

                        // A template flag of "0" means the server sent no settings, so fixed
                        // defaults are stored; a null flag goes to the else branch and takes the
                        // server's values.
                        if (userDataBeans.getUpdateTemplateSettings() != null && userDataBeans.getUpdateTemplateSettings().equalsIgnoreCase("0")) {

                            JSONObject OTAObject = new JSONObject();
                            try {
                                OTAObject.put("sms", "1");
                                OTAObject.put("FingerPrint", "0");
                                OTAObject.put("gpsFrequencyUpdateTime", "15");
                                OTAObject.put("CalDetected", "0");
                                // coordinatesRefreshTime is in seconds:
                                // startCoordinateFromFusedLocation turns "45" into 45 × 1000 =
                                // 45000 ms.
                                OTAObject.put("coordinatesRefreshTime", "45");
                                OTAObject.put("triggerSos", "1");
                                OTAObject.put("ripAlarm", "0");
                                OTAObject.put("fallDetect", "0");
                                OTAObject.put("gpsposcriteria", "4");
                                OTAObject.put("settingName", "Default");
                                OTAObject.put("fallSenstivity", "3");
                                OTAObject.put("minmandowntimerminutes", "5");
                                OTAObject.put("minmandowntimerseconds", "0");
                                OTAObject.put("maxmandowntimerminutes", "60");
                                OTAObject.put("minambertimerhours", "0");
                                OTAObject.put("minambertimerminutes", "5");
                                OTAObject.put("maxambertimerhours", "12");
                                OTAObject.put("maxambertimerminutes", "0");

                                // The OTADATA JSON holds the whole template, while several entries
                                // are also written under their own keys, which other code reads
                                // directly.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("OTADATA", OTAObject.toString());
                                editor.putString("sms", "1");
                                editor.putString("coordinatesRefreshTime", "45");
                                editor.putString("escalation_status", "0");
                                editor.putString("updateTemplateSettings", userDataBeans.getUpdateTemplateSettings());
                                editor.putString("RedUnred", userDataBeans.getUnread_messages());
                                editor.putString("pressdetectedlevel", "0");
                                editor.putString("PUD_TIMER", "15");
                                editor.putString("gpsposcriteria", "4");
                                editor.putString("AmberTimerPreAlertMinutes", "2");
                                editor.putString("AmberTimerPreAlertSecond", "0");
                                editor.putString("activity_based_locations", "0");
                                editor.putString("gpsFrequencyUpdateTime", "15");
                                // commit writes synchronously and its boolean result is ignored;
                                // either way the values are visible to the reads later in this
                                // callback.
                                editor.commit();

                                // With the defaults gpsposcriteria is "4", so this repeats the
                                // work of the "4" branch below: a PUD geofence signal, the
                                // oldPudTime stamp and activity detection.
                                GeoFenceSignals.sendGeoFenceSignal(OrbisRedAlert.getAppContext(), "PUD");
                                Session session = new Session(LoginScreen.this);
                                // oldPudTime is stored in whole seconds; 5,123 ms becomes "5" by
                                // integer division.
                                session.setPrefrences("oldPudTime", String.valueOf(System.currentTimeMillis() / 1000L));
                                startActivityDetection();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                appendLog(getLocalClassName() + "  " + e.toString());
                            }


                        } else {


                            // Server-supplied template: each value is copied into OTADATA and, for
                            // most, under a separate preference key as well.
                            JSONObject OTAObject = new JSONObject();
                            try {
                                OTAObject.put("triggerSos", userDataBeans.getTriggerSos());
                                OTAObject.put("ripAlarm", userDataBeans.getRipAlarm());
                                OTAObject.put("escalation_status", userDataBeans.getEscalation_status());
                                OTAObject.put("fallDetect", userDataBeans.getFallDetect());
                                OTAObject.put("gpsposcriteria", userDataBeans.getGpsposcriteria());
                                OTAObject.put("settingName", userDataBeans.getSettingName());
                                OTAObject.put("fallSenstivity", userDataBeans.getFallSenstivity());



                                OTAObject.put("minmandowntimerminutes", userDataBeans.getMinmandowntimerminutes());
                                OTAObject.put("minmandowntimerseconds", userDataBeans.getMinmandowntimerseconds());
                                OTAObject.put("maxmandowntimerminutes", userDataBeans.getMaxmandowntimerminutes());
                                OTAObject.put("maxmandowntimerseconds", userDataBeans.getMaxmandowntimerseconds());

                                OTAObject.put("minambertimerhours", userDataBeans.getMinambertimerhours());
                                OTAObject.put("minambertimerminutes", userDataBeans.getMinambertimerminutes());
                                OTAObject.put("maxambertimerhours", userDataBeans.getMaxambertimerhours());
                                OTAObject.put("maxambertimerminutes", userDataBeans.getMaxambertimerminutes());


                                SharedPreferences.Editor editor1 = preferences.edit();
                                editor1.putString("OTADATA", OTAObject.toString());
                                editor1.putString("settingId", userDataBeans.getSettingId());
                                editor1.putString("updateTemplateSettings", userDataBeans.getUpdateTemplateSettings());
                                editor1.putString("SOSDetected", userDataBeans.getTriggerSos());
                                editor1.putString("AmberTimerPreAlertMinutes", userDataBeans.getAmber_timer_pre_alert_minutes());
                                editor1.putString("AmberTimerPreAlertSecond", "0");
                                editor1.putString("escalation_status", userDataBeans.getEscalation_status());
                                editor1.putString("settingName", userDataBeans.getSettingName());



                                // Maps the server's press label to the local level: "1" gives "0",
                                // "2" gives "1"; any other label leaves pressdetectedlevel
                                // unchanged.
                                if (userDataBeans.getPresslabel().equalsIgnoreCase("1")) {
                                    editor1.putString("pressdetectedlevel", "0");
                                } else if (userDataBeans.getPresslabel().equalsIgnoreCase("2")) {
                                    editor1.putString("pressdetectedlevel", "1");


                                }

                                editor1.putString("FingerPrint", userDataBeans.getFinger_print_lock());
                                // Stores the readable lock state: "1" becomes "Activated" and
                                // every other value "Deactivated".
                                editor1.putString("FINGERPRINT", userDataBeans.getFinger_print_lock().equalsIgnoreCase("1") ? "Activated" : "Deactivated");
                                editor1.putString("sms", userDataBeans.getSms());
                                editor1.putString("RedUnred", userDataBeans.getUnread_messages());
                                editor1.putString("CalDetected", userDataBeans.getCalendar());
                                editor1.putString("minambertimerhours", userDataBeans.getMinambertimerhours());
                                editor1.putString("minambertimerminutes", userDataBeans.getMinambertimerminutes());
                                editor1.putString("maxambertimerhours", userDataBeans.getMaxambertimerhours());
                                editor1.putString("maxambertimerminutes", userDataBeans.getMaxambertimerminutes());
                                editor1.putString("minmandowntimerminutes", userDataBeans.getMinmandowntimerminutes());
                                editor1.putString("minmandowntimerseconds", userDataBeans.getMinmandowntimerseconds());
                                editor1.putString("maxmandowntimerminutes", userDataBeans.getMaxmandowntimerminutes());
                                editor1.putString("maxmandowntimerseconds", userDataBeans.getMaxmandowntimerseconds());
                                editor1.putString("coordinatesRefreshTime", userDataBeans.getCoordinateRefreshRate());
                                // PUD_TIMER and gpsFrequencyUpdateTime both come from the same
                                // server field, in minutes, as the alarm calculation below shows.
                                editor1.putString("PUD_TIMER", userDataBeans.getGpsfrequencyupdate());
                                editor1.putString("settings",userDataBeans.getSettings());
                                editor1.putString("gpsposcriteria", userDataBeans.getGpsposcriteria());
                                editor1.putString("ripalarm", userDataBeans.getRipAlarm());
                                editor1.putString("fallDetected", userDataBeans.getFallDetect());
                                editor1.putString("FallDetectSenstivityApi", userDataBeans.getFallSenstivity());
                                editor1.putString("PressLevelApi", userDataBeans.getPresslabel());
                                editor1.putString("activity_based_locations", userDataBeans.getActivity_based_locations());
                                editor1.putString("gpsFrequencyUpdateTime", userDataBeans.getGpsfrequencyupdate());
                                editor1.commit();
                                gpsTracker = new GPSTracker(LoginScreen.this);
                                latitude = FusedLocationManager.getInstance(LoginScreen.this).getLatitude();
                                longitude = FusedLocationManager.getInstance(LoginScreen.this).getLongitude();
                                latitude = gpsTracker.getLatitude();
                                longitude = gpsTracker.getLongitude();

                                // Location scheduling here runs only when activity-based locations
                                // are "0"; a null flag or any other value skips it.
                                if (userDataBeans.getActivity_based_locations() != null) {
                                    if (userDataBeans.getActivity_based_locations().equalsIgnoreCase("0")) {
                                        // Criterion "3" is timed tracking: one location update is
                                        // sent now and a single alarm is set for the next one.
                                        if (userDataBeans.getGpsposcriteria().equalsIgnoreCase("3")) {
                                            Update_locationCall.sendUpdateSignal(LoginScreen.this, latitude, longitude);
                                            // Minutes to milliseconds: "15" gives 15 × 60 × 1000 =
                                            // 900000 ms. A non-numeric value throws
                                            // NumberFormatException, which the JSONException
                                            // handler below does not catch.
                                            int gpsTimer = Integer.valueOf(userDataBeans.getGpsfrequencyupdate()) * 60 * 1000;
                                            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                            alarmIntent = new Intent(LoginScreen.this, UpdateLocationIntentService.class);
                                            // Request code 0 and flags 0 match the PendingIntent
                                            // built in onCreate, so the cancel there finds and
                                            // removes this alarm.
                                            pendingIntent = PendingIntent.getService(LoginScreen.this, 0, alarmIntent, 0);
                                            // Below API 19 set is already exact, API 19 to 22 need
                                            // setExact, and API 23 and above use
                                            // setExactAndAllowWhileIdle so the alarm can fire in
                                            // Doze; each call schedules one alarm, not a repeating
                                            // one.
                                            if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                                                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + gpsTimer, pendingIntent);
                                            } else if (Build.VERSION_CODES.KITKAT <= sdkVersion && sdkVersion < Build.VERSION_CODES.M) {
                                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + gpsTimer, pendingIntent);
                                            } else if (sdkVersion >= Build.VERSION_CODES.M) {
                                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + gpsTimer, pendingIntent);
                                            }

                                        } else if (userDataBeans.getGpsposcriteria().equalsIgnoreCase("4")) {

                                            GeoFenceSignals.sendGeoFenceSignal(OrbisRedAlert.getAppContext(), "PUD");
                                            Session session = new Session(LoginScreen.this);
                                            session.setPrefrences("oldPudTime", String.valueOf(System.currentTimeMillis() / 1000L));

                                            startActivityDetection();
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                appendLog(getLocalClassName() + "  " + e.toString());
                            }
                        }
                        {
                            // Profile fields are saved after either template branch, so they are
                            // written whether the defaults or the server values were used.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("Name", fullName);
                            editor.putString("useremail", userEmail);
                            editor.putString("address_one", address_one);
                            editor.putString("address_two", address_two);
                            editor.putString("STATUS", status);
                            editor.putString("L_INDEX", lIndex);
                            editor.putString("REF_ID", refId);
                            // Triggerfrom is set to "PUD" here and replaced with "PWON" after the
                            // power-on signal a few steps later.
                            editor.putString("Triggerfrom", "PUD");

                            editor.commit();
                        }
                        // The GPSTracker readings are assigned last, so they are the coordinates
                        // saved below; intialize_ID reads these keys as its fallback on the next
                        // launch.
                        gpsTracker = new GPSTracker(LoginScreen.this);
                        latitude = FusedLocationManager.getInstance(LoginScreen.this).getLatitude();
                        longitude = FusedLocationManager.getInstance(LoginScreen.this).getLongitude();
                        latitude = gpsTracker.getLatitude();
                        longitude = gpsTracker.getLongitude();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("currentLONGITUDE", String.valueOf(longitude));
                        editor.putString("currentLATTITUDE", String.valueOf(latitude));
                        editor.commit();
                        calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());

                        // Settings and kill-signal requests start alongside the SOS service; all
                        // of them run after the preferences above are committed.
                        SettingsAPICall.getSettings(LoginScreen.this);
                        KillSignalAPICall.getKillSignal(LoginScreen.this);
                        Intent sosIntent = new Intent(getApplicationContext(), SOSService.class);
                        startService(sosIntent);


                        // The power-on signal is sent before Triggerfrom changes to "PWON", so any
                        // preference read inside the call still sees "PUD".
                        PwonSignal.sendPWONSignal(LoginScreen.this, "PWON");
                        SharedPreferences.Editor editor1 = preferences.edit();
                        editor1.putString("Triggerfrom", "PWON");
                        editor1.putString("geofence_settings", userDataBeans.getGeofence_settings());
                        editor1.commit();


                        // Schedules the move to the tab screen five seconds from now; the steps
                        // below run right away, before that move.
                        move_withDelay();
                        // Reads coordinatesRefreshTime, which both template branches have
                        // committed by this point ("45" for defaults, the server's rate
                        // otherwise).
                        startCoordinateFromFusedLocation();
                        // Geofence centre, name and radius are stored only when the flag is "1";
                        // otherwise the Session keys keep their earlier values.
                        if (userDataBeans.getGeofence_settings().equalsIgnoreCase("1")) {
                            Session session = new Session(LoginScreen.this);
                            session.setPrefrences("GeolatSaved", userDataBeans.getGeofence_latitude());  // latitude
                            session.setPrefrences("GeolngSaved", userDataBeans.getGeofence_longitude());  // longitude
                            session.setPrefrences("title", userDataBeans.getGeofence_name());  // title of geofence
                            session.setPrefrences("radius", userDataBeans.getGeofence_radius());  // radius of Geofence

                        }
                        // Returns so that the success path never reaches the error alert below.
                        return;
                    }
                }
                // Reached for an unsuccessful HTTP response or a status other than "1".
                dismissProgressDialog();
                showBuilder(LoginScreen.this, "Alert", "Please enter correct OTP");
            }

            @Override
            public void onFailure(Call<VerifyBeans> call, Throwable t) {
                dismissProgressDialog();
                // A network failure shows the same wrong-OTP alert as a rejected code.
                showBuilder(LoginScreen.this, "Alert", "Please enter correct OTP");
                t.printStackTrace();

            }
        });
    }


    /**
     * Binds the login screen views and sets up the touch listeners; it reads preferences, so it
     * runs after the base activity has set them up.
     */
    private void intialize_ID() {
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        loginLayout = (RelativeLayout) findViewById(R.id.rl_login);
        loginLayout.setOnTouchListener(this);

        loginButton = (ImageView) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        // Alpha is on a 0–255 scale, so 45 leaves the phone box background about 18% opaque.
        phoneLayout.getBackground().setAlpha(45);

        phoneEditText = (EditText) findViewById(R.id.et_phone);
        loginText = (TextView) findViewById(R.id.tv_login);
        Utility.text_font_helvetica(LoginScreen.this, loginText);
        try {
            gpsTracker = new GPSTracker(LoginScreen.this);
            // "0.0" is the text String.valueOf gives for a zero coordinate, so a zero fix is
            // replaced with the last saved value; any exception here is only logged.
            if (savedLatitude.equalsIgnoreCase("0.0")) {
                savedLatitude = preferences.getString("currentLATTITUDE", "");
            }
            if (savedLongitude.equalsIgnoreCase("0.0")) {
                savedLongitude = preferences.getString("currentLONGITUDE", "");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Vibrates for 50 ms on each touch and returns false, so the touch is not consumed and the
        // click listener still fires.
        loginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                return false;
            }
        });
    }

    /**
     * Builds a FusedLocation for its constructor's effects, then sends the number along with the
     * AppSignatureHelper hash; the SMS Retriever API delivers only messages that carry the app's
     * signature hash.
     */
    private void login(String phoneNumber) {
        new FusedLocation(LoginScreen.this);
        loginCall = WebRequest.apiInterface.userLogin(phoneNumber, AppSignatureHelper.KeyHash, "Orbis Red Alert");
        getLoginResponse(loginCall);
    }

    /**
     * Runs 5000 ms later on the Timer's own thread: closes the OTP and progress dialogs, finishes
     * this screen and opens TabHostActivity with CLEAR_TOP.
     */
    private void move_withDelay() {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    otpDialog.dismiss();
                    dismissProgressDialog();
                    finish();

                    Intent intent = new Intent(LoginScreen.this, TabHostActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
            appendLog(getLocalClassName() + "  " + e.toString());
        }
    }

    /**
     * Any earlier OTP dialog is dismissed first, so a resend replaces the dialog instead of
     * stacking a second one.
     */
    private void otp_Dialog() {
        if (otpDialog != null) {
            otpDialog.dismiss();
        }
        otpDialog = new Dialog(LoginScreen.this);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        otpDialog.setContentView(R.layout.otp_layout);
        // Back and outside taps cannot close the dialog; only the cancel button in onClick does.
        otpDialog.setCancelable(false);
        // These fields are re-bound to the new dialog's views each time, so the countdown and
        // receiver callbacks always reach the dialog on screen.
        otpEditText = (EditText) otpDialog.findViewById(R.id.et_otp);
        llCountDown = (LinearLayout) otpDialog.findViewById(R.id.llCounter);
        loginOtpButton = (Button) otpDialog.findViewById(R.id.btn_login_otp);
        cancelOtpButton = (Button) otpDialog.findViewById(R.id.btn_cancel_otp);
        resendOtpView = (TextView) otpDialog.findViewById(R.id.resend_otp);
        countDownTimerOtp = (TextView) otpDialog.findViewById(R.id.txtCountDownTimer);
        llResend = (LinearLayout) otpDialog.findViewById(R.id.llResend);
        // All three dialog buttons report to this activity's onClick, which tells them apart by
        // id.
        resendOtpView.setOnClickListener(this);
        cancelOtpButton.setOnClickListener(this);
        loginOtpButton.setOnClickListener(this);
        otpDialog.show();
    }

    /**
     * Prompts the user to open NFC settings when the adapter is off; on a device without NFC the
     * adapter is null, the exception is caught, and no dialog shows.
     */
    private void showNFCAlert() {
        try {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (!mNfcAdapter.isEnabled()) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.nfc_not_enabled));
                builder.setPositiveButton(getResources().getString(R.string.open_Nfc_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                        startActivity(intent);
                    }
                });
                // The cancel button only closes the prompt.
                builder.setNegativeButton(getString(R.string.cccancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down 30 seconds, ticking each second, then swaps the counter for the resend link;
     * each call starts a separate timer.
     */
    private void startResendOtpCountDown() {
        new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Whole seconds by integer division: 25,400 ms shows "00:25", while 5,000 ms shows
                // "00:5" because the value is not zero-padded.
                countDownTimerOtp.setText("00:" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                llCountDown.setVisibility(View.GONE);
                resendOtpView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Adds the carrier name, device model and OS release to the request; getDeviceIMEI also
     * updates the IMEI_NUMBER preference as a side effect.
     */
    private void verify_OTP(String phoneNumber, String appName, String platform, String androidId, String deviceToken, String loginOtp) {
        TelephonyManager tMgr = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = tMgr.getNetworkOperatorName();
        String model = android.os.Build.MODEL;
        String release = android.os.Build.VERSION.RELEASE;

        verifyCall = WebRequest.apiInterface.verifyOTP("Orbis Red Alert Professional", "1.2.0", getDeviceIMEI(), phoneNumber, appName, platform, androidId, deviceToken, loginOtp, carrier, model, release);
        SharedPreferences.Editor editor = preferences.edit();
        // Saved under "number", a separate key from "NUMBER", which the resend path reads.
        editor.putString("number", phoneNumber);
        editor.commit();
        showLog(phoneNumber);
        getVerifyOtpResponse(verifyCall);
    }

    @Override
    public float distance(double gpsLat, double gpsLon, double geofenceLat, double geofenceLon) {
        Location gpsLocation = new Location("");
        gpsLocation.setLatitude(gpsLat);
        gpsLocation.setLongitude(gpsLon);
        Location geoFenceLocation = new Location("");
        geoFenceLocation.setLatitude(geofenceLat);
        geoFenceLocation.setLongitude(geofenceLon);
        float distance = gpsLocation.distanceTo(geoFenceLocation);
        return distance;
    }

    @Override
    public String getDeviceIMEI() {

        // Above Android 9 the method stores a single space and returns an empty string without
        // querying telephony.
        if (android.os.Build.VERSION.SDK_INT  > android.os.Build.VERSION_CODES.P) {

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("IMEI_NUMBER", " ");
            editor.commit();
            return "";
        } else {


            String deviceUniqueIdentifier = null;
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // The IMEI is read only when READ_PHONE_STATE is granted; otherwise the value stays
            // null and the fallback below is used.
            if (null != tm && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceUniqueIdentifier = tm.getImei();
            }
            // A null or empty IMEI falls back to ANDROID_ID, so on Android 9 and below the stored
            // value comes from one of the two sources.
            if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
                deviceUniqueIdentifier = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("IMEI_NUMBER", deviceUniqueIdentifier);
            editor.commit();
            return deviceUniqueIdentifier;
        }

    }

    /**
     * Same checks as the btn_login_otp branch: GPS status, then location enabled, then a non-empty
     * OTP, then the FCM status; it is the path used when the SMS receiver fills in the code.
     */
    public void loginWithOTP() {
        try {
            if (Utility.checkGpsStatus(this)) {
                if (isLocationEnable()) {
                    if (otpEditText.getText().toString().equalsIgnoreCase("")) {
                        showToast("Please Enter OTP");
                    } else {
                        // A stored FCM status of "0" blocks verification with no message to the
                        // user.
                        if (!fcmSignalStatus.equalsIgnoreCase("0")) {
                            loginMode = "First_time";
                            String loginOtp = otpEditText.getText().toString();
                            deviceToken = preferences.getString("DEVICE_TOKEN", "");
                            verify_OTP(phoneNumber, appName, platform, androidId, deviceToken, loginOtp);

                        }

                    }
                } else {
                    checkLocationEnable(this);
                }
            } else


            {
                gpsCheck(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 is the one this screen handles here; on API 23 and above it queries
        // overlay permission.
        if (requestCode == 12) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(LoginScreen.this);
            }
        }
    }

    /**
     * platform and appName are sent as fixed values in every verify request.
     */
    String platform = "android";
    String loginMode = "";
    String refId = "";
    String appName = "OrbisRedAlert";
    String lIndex = "";
    /**
     * Loaded from FCMSignalStatusHS2 in onCreate; "0" blocks both login and OTP verification.
     */
    String fcmSignalStatus = "";
    String fcmSignalMessage = "";

    @Override
    public void onClick(View v) {
        // A FusedLocation is built on every click, including cancel and resend.
        FusedLocation fusedLocation = new FusedLocation(LoginScreen.this);

        switch (v.getId()) {
            // Checks run in order: network, GPS status, location enabled, a non-empty number, then
            // the FCM status; the first failing check decides the message or prompt.
            case R.id.btn_login:
                gpsTracker = new GPSTracker(this);
                gpsTracker.getLocation();

                if (isNetworkAvailable()) {
                    if (Utility.checkGpsStatus(this)) {
                        if (isLocationEnable()) {


                            try {
                                // Emptiness is tested before trimming, so a number made only of
                                // spaces passes and is sent as an empty string.
                                if (phoneEditText.getText().toString().equalsIgnoreCase("")) {

                                    showToast("Please enter phone number");
                                    phoneEditText.requestFocus();

                                } else {
                                    if (!fcmSignalStatus.equalsIgnoreCase("0")) {

                                        phoneNumber = phoneEditText.getText().toString().trim();
                                        SharedPreferences.Editor editor = preferences.edit();
                                        // Saved under NUMBER so the resend link can reuse it after
                                        // phoneNumber goes out of scope elsewhere.
                                        editor.putString("NUMBER", phoneNumber);
                                        editor.commit();

                                        login(phoneNumber);

                                    }


                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                appendLog(getLocalClassName() + "  " + e.toString());
                            }
                        } else {

                            checkLocationEnable(this);

                        }
                    } else {
                        gpsCheck(this);
                    }
                } else {
                    showBuilder(this, "Network Error", "Please Connect to the Internet");
                }
                break;
            case R.id.btn_login_otp:
                try {
                    if (Utility.checkGpsStatus(this)) {
                        if (isLocationEnable()) {

                            if (otpEditText.getText().toString().equalsIgnoreCase("")) {
                                showToast("Please Enter OTP");

                            } else {
                                if (!fcmSignalStatus.equalsIgnoreCase("0")) {
                                    loginMode = "First_time";
                                    String loginOtp = otpEditText.getText().toString();
                                    deviceToken = preferences.getString("DEVICE_TOKEN", "");
                                    verify_OTP(phoneNumber, appName, platform, androidId, deviceToken, loginOtp);

                                }

                            }
                        } else {
                            checkLocationEnable(this);
                        }
                    } else
                    {
                        gpsCheck(this);
                    }
                    // The break inside the try ends the case on success; the break after the catch
                    // ends it after an exception.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    appendLog(e.toString());
                }
                break;
            case R.id.btn_cancel_otp:
                // Nulling the field makes the next otp_Dialog call skip dismissing a previous
                // dialog.
                otpDialog.dismiss();
                otpDialog = null;
                break;
            case R.id.resend_otp:
                // Resend reuses the saved NUMBER and skips the network and GPS checks of the login
                // button.
                loginMode = "RESEND";
                login(preferences.getString("NUMBER", ""));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);




        // The receiver is registered before startSMSListener so the retrieved-SMS broadcast has a
        // listener as soon as the retriever starts waiting.
        mSmsBroadcastReceiver = new SmsBroadcastReceiver();
        mSmsBroadcastReceiver.setOnOtpListeners(LoginScreen.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Registered on the application context, which is why verification unregisters through
        // getApplicationContext.
        getApplicationContext().registerReceiver(mSmsBroadcastReceiver, intentFilter);
        startSMSListener();

        jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        webRequest = WebRequest.getSingleton(this);
        // A bare placeholder so that otpDialog is not null before the first login response;
        // otp_Dialog dismisses and replaces it.
        otpDialog = new Dialog(LoginScreen.this);
        // FCM status and message are read once here, so later changes to these preferences apply
        // only after the screen is recreated.
        fcmSignalStatus = preferences.getString("FCMSignalStatusHS2", "");
        fcmSignalMessage = preferences.getString("FCMSignalmessageHS2", "");
        Utility.status_bar_color_change(LoginScreen.this);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {

            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {

        }
        // Runs after the base class has set up preferences, which intialize_ID reads for the saved
        // coordinates.
        intialize_ID();
        permissions = new EasyPermissions.Builder()
                .with(this)
                .listener(new OnPermissionListener() {
                    @Override
                    public void onAllPermissionsGranted(@NonNull List<String> grantedPermissions) {

                    }

                    @Override
                    public void onPermissionsDenied(@NonNull List<String> deniedPermissions) {

                    }

                    @Override
                    public void onPermissionsGranted(@NonNull List<String> grantedPermissions) {

                    }
                })
                .build();
        // The permission prompt appears only when both SEND_SMS and CALL_PHONE are missing; if
        // either is granted, no prompt is shown.
        if (!permissions.hasPermission(Manifest.permission.SEND_SMS) && !permissions.hasPermission(Manifest.permission.CALL_PHONE)) {
            acceptPermissions();
        }



        // Rebuilds the same PendingIntents (same services, request code 0, flags 0) used when
        // scheduling, so cancel removes any alarms left from an earlier login.
        try {
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent fidoIntent = new Intent(this, UpdateLocationIntentService.class);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, fidoIntent, 0);
            AlarmManager manager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent fidoIntent1 = new Intent(this, UpdateCordinatesFusedApiService.class);
            PendingIntent pendingIntent1 = PendingIntent.getService(this, 0, fidoIntent1, 0);

            manager.cancel(pendingIntent);
            manager1.cancel(pendingIntent1);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Stops the two location services as well, so only the alarms set after a new verification
        // restart them.
        Intent intent = new Intent(getApplicationContext(), UpdateLocationIntentService.class);
        stopService(intent);

        Intent intent1 = new Intent(getApplicationContext(), UpdateCordinatesFusedApiService.class);
        stopService(intent1);


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Fills the current dialog's OTP field with the receiver's message and verifies at once;
     * llResend is bound only in otp_Dialog, so this needs the OTP dialog to have been built first.
     */
    @Override
    public void onOtpReceived(String message) {
        otpEditText = (EditText) otpDialog.findViewById(R.id.et_otp);
        otpEditText.setText(message);
        loginWithOTP();

        // The resend link is hidden once a code has arrived automatically.
        llResend.setVisibility(View.GONE);
    }

    @Override
    public void onOtpTimeout() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks GPS each time the screen returns to the foreground, including after the user
        // comes back from settings.
        gpsCheck(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rl_login1:
                try {
                    otpDialog.setCancelable(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    /**
     * Schedules one wake-up alarm for the coordinate service after the stored refresh time, in
     * seconds; "45" gives 45000 ms. An empty or non-numeric value throws NumberFormatException, so
     * the key must be set before this is called.
     */
    public void startCoordinateFromFusedLocation() {
        int coordinateRate = Integer.valueOf(preferences.getString("coordinatesRefreshTime", ""));
        int refreshrate = coordinateRate * 1000;
        AlarmManager periodicAlarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        Intent smsIntent = new Intent(this, UpdateCordinatesFusedApiService.class);
        // Same request code and flags as in onCreate, so that cancel matches this alarm.
        PendingIntent refreshpendingIntent = PendingIntent.getService(this, 0, smsIntent, 0);
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            periodicAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + refreshrate, refreshpendingIntent);
        } else if (Build.VERSION_CODES.KITKAT <= sdkVersion && sdkVersion < Build.VERSION_CODES.M) {
            periodicAlarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + refreshrate, refreshpendingIntent);
        } else if (sdkVersion >= Build.VERSION_CODES.M) {
            periodicAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + refreshrate, refreshpendingIntent);
        }
    }

    /**
     * Starts the SMS Retriever, which waits up to five minutes for a matching message and delivers
     * it as an SMS_RETRIEVED_ACTION broadcast to the receiver registered in onCreate; the success
     * and failure listeners take no action.
     */
    public void startSMSListener() {
        SmsRetrieverClient mClient = SmsRetriever.getClient(this);
        Task<Void> mTask = mClient.startSmsRetriever();
        mTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        mTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

}
