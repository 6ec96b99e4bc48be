/*
 * Sends a status plus free text ("status:message", for example "Arrived:At gate") as an "STA"
 * signal carrying the device's stored IMEI, number and coordinates. A send needs GPS and location
 * on and a non-empty message, and it always fires a trigger signal first. After that one of three
 * routes runs. Online, signal_Send posts through the Retrofit API and getSignalResponse reports
 * the result. Offline with the "sms" preference not "1", an AllSignalModel row is handed to
 * DatabaseHelper. Otherwise a comma-separated "PRT" line with an MD5 checksum goes to the Session
 * SMS callback through DashboardScreen statics. onCreate must finish first, since it loads
 * identity, flags and coordinates and wires the views.
 */
package com.torlenix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.Session;
import com.torlenix.Util.Utility;
import com.torlenix.interfaces.OnSipDialogShowService;
import com.torlenix.model.AllSignalModel;
import com.torlenix.model.SignalBeans;
import com.torlenix.net.TriggerSignal;
import com.torlenix.net.WebRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageScreen extends OrbisActivity implements OnSipDialogShowService, View.OnClickListener, View.OnTouchListener {
    WebRequest webRequest;
    SignalBeans signalResponse;
    /**
     * Holds the Retrofit call that signal_Send built most recently. Each send replaces it.
     */
    Call<SignalBeans> pendingCall;
    EditText messageInput;
    Button sendButton;
    Spinner statusSpinner;
    TextView titleText, messageText;
    ImageView backButton;
    TextView currentStatusText;
    RelativeLayout rootLayout;
    /**
     * latitude and longitude start as "0.0". onCreate reads that value as no position and swaps in
     * the stored coordinates.
     */
    String statusMessage, currentDate, currentTime, postType, messageType, imei, longitude = "0.0", latitude = "0.0", phoneNumber, appVersion;
    TelephonyManager telephonyManager;
    String dateTimeStamp;

    /**
     * Set once in onCreate from the date and time. The sends below pass a freshly built date+time
     * key of their own.
     */
    String requestKey;
    /**
     * fcmSignalStatus and fcmSignalMessage are loaded from preferences in onCreate. A status of
     * "0" blocks both the API send and the SMS hand-off, but not the offline database route.
     */
    String smsRecipient = "07700900001", fcmSignalStatus = "", fcmSignalMessage = "";
    /**
     * checksum holds the MD5 of the last PRT line built in an offline branch. interval is set to
     * "" on every send route.
     */
    String checksum = "", interval;
    private DatabaseHelper databaseHelper;
    private com.torlenix.Util.Session mSession;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message__screen);
        webRequest = WebRequest.getSingleton(this);
        Utility.status_bar_color_change(MessageScreen.this);

        mSession = new Session(this);
        mSession.setOnSipDialogShowService(this);
        currentDate = get_current_date();
        currentTime = get_current_time();

        telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        dateTimeStamp = currentDate + currentTime;
        // 0 is PackageManager.PERMISSION_GRANTED. Without READ_PHONE_STATE, onCreate returns at
        // this point. No preferences are loaded, no databaseHelper is created and no listeners are
        // attached, so the screen shows its layout but cannot send.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != 0)
            return;

        imei = preferences.getString("IMEI_NUMBER", "");
        phoneNumber = preferences.getString("number", "");
        requestKey = currentDate + currentTime;
        fcmSignalStatus = preferences.getString("FCMSignalStatus", "");
        fcmSignalMessage = preferences.getString("FCMSignalmessage", "");
        // This version is sent with API signals and stored with offline rows. The online route
        // clears it before the send and sets it again.
        appVersion = "v1.2.0";

        databaseHelper = new DatabaseHelper(this);
        /** Fall back to the last stored coordinates when a position reads 0.0 */
        try {
            if (latitude.equalsIgnoreCase("0.0")) {
                latitude = preferences.getString("currentLATTITUDE", "");
            }
            if (longitude.equalsIgnoreCase("0.0")) {
                longitude = preferences.getString("currentLONGITUDE", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The views are wired only after identity and coordinates are loaded, so click handlers
        // always see those fields filled.
        intialize_ID();
    }

    /**
     * * Intialize all layout id and assign view
     */
    private void intialize_ID() {
        rootLayout = findViewById(R.id.rl);
        titleText = findViewById(R.id.tv_Title);
        Utility.text_font_helvetica(MessageScreen.this, titleText);
        messageText = findViewById(R.id.tv_message);
        currentStatusText = findViewById(R.id.txtCurrentStatus);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        statusSpinner = findViewById(R.id.sp_status);
        sendButton = findViewById(R.id.iv_send_message);
        sendButton.setOnClickListener(this);
        messageInput = findViewById(R.id.et_message);
        rootLayout.setOnTouchListener(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.array_current_status,
                R.layout.spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        statusSpinner.setAdapter(adapter);
        // Preselects "Arrived" when the screen opens. After a confirmed send or an SMS/offline
        // hand-off, the spinner is reset to position 0 instead.
        int defaultPosition = adapter.getPosition("Arrived");
        statusSpinner.setSelection(defaultPosition);
        showLog(String.valueOf(statusSpinner.getSelectedItem()));

        // Vibrates for 50 ms on each touch event the button receives, not just once per tap.
        // Returning false lets the click still reach onClick.
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v1.vibrate(50);

                return false;
            }
        });
    }

    /**
     * Requests the SMS send through the session's SMS callback.
     */
    private void sendSMS(String number, String msg) {
        // The new Session instance is not kept. The number and msg arguments are not passed on
        // either: the callback gets only "STA", and onClick places the full SMS text in
        // DashboardScreen statics before calling here.
        new Session(this);
        com.torlenix.Util.Session.getSmsCallBack("STA");
    }

    /**
     * Sends the message signal through the Retrofit API.
     */
    private void signal_Send(String requestKey, String imei, String simnumber, String messageType, String latitude, String longitude, String timeSynch,
                             String postType, String statusMessage, String interval, String appVersion) {

        // Each call below reads the IMEI and coordinates fresh from preferences instead of using
        // the imei, latitude and longitude arguments.
        preferences = getSharedPreferences(GlobalConstants.PREF_NAME, 0);
        // A DashboardScreen.gpsPosition of "1" sends the stored coordinates with the typed status
        // at once, skipping the checks below.
        if (!DashboardScreen.gpsPosition.isEmpty() && DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
            pendingCall = WebRequest.apiInterface.signal(requestKey, preferences.getString("IMEI_NUMBER", ""), simnumber,
                    messageType, preferences.getString("currentLATTITUDE", ""),
                    preferences.getString("currentLONGITUDE", ""), timeSynch,
                    postType, statusMessage, interval, appVersion);
            getSignalResponse(pendingCall);
        } else {
            // With no latitude stored yet, "0" reads as no position.
            if (Double.valueOf(preferences.getString("currentLATTITUDE", "0")) != 0
                    && Utility.checkGpsStatus(MessageScreen.this)) {
                // An empty DashboardScreen.eventStatus sends the typed "status:message". A
                // non-empty one is sent in its place. The no-GPS branch below follows the same
                // rule.
                if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                    // This check repeats the outer gpsPosition check, which was already false, so
                    // the empty-coordinate branch here never runs.
                    if (!DashboardScreen.gpsPosition.isEmpty() && DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                        pendingCall = WebRequest.apiInterface.signal(requestKey, preferences.getString("IMEI_NUMBER", ""), simnumber,
                                messageType, "",
                                "", timeSynch,
                                postType, statusMessage, interval, appVersion);
                        getSignalResponse(pendingCall);
                    } else {
                        pendingCall = WebRequest.apiInterface.signal(requestKey, preferences.getString("IMEI_NUMBER", ""), simnumber,
                                messageType, preferences.getString("currentLATTITUDE", ""),
                                preferences.getString("currentLONGITUDE", ""), timeSynch,
                                postType, statusMessage, interval, appVersion);
                        getSignalResponse(pendingCall);
                    }

                } else {
                    pendingCall = WebRequest.apiInterface.signal(requestKey, preferences.getString("IMEI_NUMBER", ""), simnumber,
                            messageType, preferences.getString("currentLATTITUDE", ""),
                            preferences.getString("currentLONGITUDE", ""), timeSynch,
                            postType, DashboardScreen.eventStatus, interval, appVersion);
                    getSignalResponse(pendingCall);
                }
            } else {
                // Reached when the stored latitude is zero or GPS is off. The stored coordinates
                // are still sent, and eventStatus wins over statusMessage as above.
                if (!DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                    pendingCall = WebRequest.apiInterface.signal(requestKey, preferences.getString("IMEI_NUMBER", ""), simnumber,
                            messageType, preferences.getString("currentLATTITUDE", ""),
                            preferences.getString("currentLONGITUDE", ""), timeSynch,
                            postType, DashboardScreen.eventStatus, interval, appVersion);
                    getSignalResponse(pendingCall);
                } else {
                    pendingCall = WebRequest.apiInterface.signal(requestKey, preferences.getString("IMEI_NUMBER", ""), simnumber,
                            messageType, preferences.getString("currentLATTITUDE", ""),
                            preferences.getString("currentLONGITUDE", ""), timeSynch,
                            postType, statusMessage, interval, appVersion);
                    getSignalResponse(pendingCall);
                }
            }
        }
    }

    /**
     * Handles the response of the submitted message signal.
     */
    private void getSignalResponse(Call<SignalBeans> call) {
        // enqueue runs the request off the main thread. On Android, Retrofit delivers both
        // callbacks on the main thread, so the view updates inside them are allowed.
        call.enqueue(new Callback<SignalBeans>() {
            @Override
            public void onResponse(Call<SignalBeans> call, Response<SignalBeans> response) {
                if (response.isSuccessful()) {
                    signalResponse = response.body();
                    // The server reports success as status "1". Any other value counts as a
                    // failure, as do non-2xx responses and network failures; the typed message
                    // stays in the input until the send succeeds.
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        showToast("message sent");
                        // API 26 and later post the notification directly. Older versions schedule
                        // a built notification with a delay of 500.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            notification("Status & message sent to ARC");
                        }else {
                            scheduleNotification(getNotification(MessageScreen.this, "Status & message sent to ARC"), 500);
                        }
                        // The spinner and the input are reset only after the server confirms, so a
                        // failed send leaves the text ready to retry.
                        statusSpinner.setSelection(0);
                        messageInput.setText("");
                    } else {
                        showToast("Message Sending Failed");
                    }
                } else {
                    showToast("Message Sending Failed");
                }
            }

            @Override
            public void onFailure(Call<SignalBeans> call, Throwable e) {
                // Called for network errors and for responses that cannot be converted to
                // SignalBeans.
                e.printStackTrace();
                showToast("Message Sending Failed");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_send_message:
                // Checks run in this order: GPS status (else gpsCheck), then location enabled
                // (else checkLocationEnable), then non-empty text. Only exactly "" counts as
                // empty, so whitespace-only text is sent.
                if (Utility.checkGpsStatus(this)) {
                    if (isLocationEnable()) {
                        if (messageInput.getText().toString().equalsIgnoreCase("")) {
                            showToast("Please enter message");
                            messageInput.requestFocus();
                            showLog(messageInput.getText().toString());
                        } else {
                            // Commas are removed, so the text cannot add fields to the
                            // comma-separated PRT line. For example, "Arrived" with "Late, 5 min"
                            // gives "Arrived:Late 5 min".
                            String messageString = messageInput.getText().toString().replace(",", "");
                            statusMessage = String.valueOf(statusSpinner.getSelectedItem()) + ":" + messageString;
                            // Written with commit, and so saved synchronously, before
                            // sendTriggerSignal is called with the same status text.
                            SharedPreferences.Editor pref1 = preferences.edit();
                            pref1.putString("messageStatus", String.valueOf(statusSpinner.getSelectedItem()));
                            pref1.putString("Triggerfrom", "Message");
                            pref1.commit();
                            // Fires on every valid send, whichever route runs next and whether or
                            // not the network is up.
                            TriggerSignal.sendTriggerSignal(MessageScreen.this, statusMessage, "");
                            currentDate = get_current_date();
                            currentTime = get_current_time();
                            if (isNetworkAvailable()) {
                                // appVersion is cleared here and restored only when
                                // fcmSignalStatus is not "0". If it is "0", appVersion stays ""
                                // for the next PRT line.
                                interval = "";
                                appVersion = "";
                                messageType = "STA";
                                postType = "GPS";
                                String messageBody = messageInput.getText().toString().replace(",", "");
                                statusMessage = String.valueOf(statusSpinner.getSelectedItem()) + ":" + messageBody;

                                if (requestKey == "") {
                                    requestKey = currentDate + currentTime;
                                }
                                // An FCM status of "0" suppresses the API call; the
                                // notification and the input reset come with the server's success.
                                if (!fcmSignalStatus.equalsIgnoreCase("0")) {
                                    appVersion = "v1.2.0";
                                    // The request key and the time-sync value are the same
                                    // date+time string taken at this click.
                                    signal_Send(currentDate + currentTime, imei, phoneNumber, messageType, latitude, longitude, currentDate + currentTime,
                                            postType, statusMessage, interval, appVersion);
                                }

                            } else if (!preferences.getString("sms", "").equalsIgnoreCase("1")) {
                                currentDate = get_current_date();
                                currentTime = get_current_time();
                                messageType = "STA";
                                postType = "GPS";
                                interval = "";
                                String messageBody = messageInput.getText().toString().replace(",", "");
                                statusMessage = String.valueOf(statusSpinner.getSelectedItem()) + ":" + messageBody;
                                String DatTime = currentDate + currentTime;
                                // The line has twelve fields: PRT, datetime, IMEI, number, STA,
                                // latitude, longitude, datetime, GPS, status:message, interval,
                                // version.
                                String message = "PRT," + DatTime + "," + imei + "," + phoneNumber + "," + messageType + "," + latitude + "," + longitude +
                                        "," + DatTime + "," + postType + "," + statusMessage + "," + interval + "," + appVersion;
                                checksum = md5(message);

                                currentDate = get_current_date();
                                currentTime = get_current_time();
                                if (requestKey == "") {
                                    requestKey = currentDate + currentTime;
                                }
                                appVersion = "v1.2.0";

                                // The input is cleared before the row is built. The typed text is
                                // already held in statusMessage.
                                statusSpinner.setSelection(0);
                                messageInput.setText("");
                                AllSignalModel allSignalModel = new AllSignalModel();
                                // Setters are used as named: the version goes into speed.
                                allSignalModel.setSpeed(appVersion);
                                allSignalModel.setImei(imei);
                                allSignalModel.setInterval(interval);
                                allSignalModel.setStatusType(statusMessage);
                                allSignalModel.setPostType(postType);
                                allSignalModel.setPostDateTime(currentDate + currentTime);
                                allSignalModel.setCurrentLat(latitude);
                                allSignalModel.setCurrentLng(longitude);
                                allSignalModel.setMessageType(String.valueOf(messageType));
                                allSignalModel.setNumber(phoneNumber);
                                // The date and the time are stored separately through
                                // getCurrentDate and getCurrentTimeDB, apart from the combined
                                // string in PostDateTime.
                                allSignalModel.setDate(getCurrentDate());
                                allSignalModel.setTime(getCurrentTimeDB());
                                // The row goes to the same DatabaseHelper class whose
                                // getAllSignals feeds the offline log list.
                                databaseHelper.createProductTable(allSignalModel);
                            } else {
                                // The SMS route, taken when offline and the "sms" preference is
                                // "1".
                                messageType = "STA";
                                currentDate = get_current_date();
                                currentTime = get_current_time();
                                messageType = "STA";
                                postType = "GPS";
                                interval = "";
                                String messageBody = messageInput.getText().toString().replace(",", "");
                                statusMessage = String.valueOf(statusSpinner.getSelectedItem()) + ":" + messageBody;
                                String DatTime = currentDate + currentTime;
                                String message = "PRT," + DatTime + "," + imei + "," + phoneNumber + "," + messageType + "," + latitude + "," + longitude +
                                        "," + DatTime + "," + postType + "," + statusMessage + "," + interval + "," + appVersion;
                                // The MD5 is taken before appVersion is reset below, so it
                                // covers whatever appVersion held then ("" after an online send).
                                checksum = md5(message);

                                currentDate = get_current_date();
                                currentTime = get_current_time();
                                if (requestKey == "") {
                                    requestKey = currentDate + currentTime;
                                }
                                appVersion = "v1.2.0";

                                statusSpinner.setSelection(0);
                                messageInput.setText("");

                                // The line is built from the re-read date and time, with the
                                // checksum as a thirteenth field after the same twelve fields as
                                // the hashed line.
                                String messageDetails = "PRT," + currentDate + currentTime + "," + imei + "," + phoneNumber + ","
                                        + "STA" + ","
                                        + latitude + "," + longitude + "," + currentDate + currentTime + "," + postType + "," + statusMessage + "," + interval + "," + appVersion + "," + checksum;

                                if (!fcmSignalStatus.equalsIgnoreCase("0")) {
                                    smsRecipient = "07700900002";
                                    // These statics are set before sendSMS, since the SMS callback
                                    // receives only "STA".
                                    DashboardScreen.sMessageType = messageDetails;
                                    DashboardScreen.messageStatus = statusMessage;
                                    sendSMS("07700900001", messageDetails);
                                }

                            }

                        }
                    } else {
                        checkLocationEnable(this);
                    }
                } else {
                    gpsCheck(this);
                }
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both checks run again on every return to the screen, GPS first, then location.
        gpsCheck(this);
        checkLocationEnable(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The touched layout's window is the screen's, so this holds when no view has focus too.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Returning true consumes touches on the root layout, so the tap only closes the keyboard.
        return true;
    }

    @Override
    public void showDialogView() {
        // When the app is in the background, it is brought forward and "SIPDIALOG" is stored as
        // "1" to mark the dialog as pending. In the foreground the dialog is shown at once.
        boolean isInBackground = isAppIsInBackground(this);
        if (isInBackground) {
            launchAppByPackage("com.orbisalertNew", this);
            SharedPreferences.Editor pref = preferences.edit();
            pref.putString("SIPDIALOG", "1");
            pref.commit();
        } else {
            showDialogForSip(this);
        }
    }
}
