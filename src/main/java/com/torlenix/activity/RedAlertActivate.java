/*
 * Runs the red-alert screen. Once created, it reads stored identity, location and settings. Unless
 * FCMSignalStatus is "0", it places a call or opens the SIP dialog. It sends a "redstart" signal
 * over the network, by SMS or to the local database, but only when the stored "redalert" value is
 * "2". While the screen is in front the phone vibrates. A three-second hold runs deactivateTask,
 * which sends "redcancel" the same three ways, resets the stored alert state and opens
 * TabHostActivity or LoginScreen. Network sends go through signal_Send and then getSignalResponse,
 * which share the action field.
 */
package com.torlenix.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.MyService;
import com.torlenix.Util.SOSService;
import com.torlenix.Util.ServiceCall;
import com.torlenix.Util.Session;
import com.torlenix.Util.Utility;
import com.torlenix.model.AllSignalModel;
import com.torlenix.model.SignalBeans;
import com.torlenix.net.TriggerSignal;
import com.torlenix.net.WebRequest;
import com.skyfishjy.library.RippleBackground;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Relies on inherited members such as preferences, startupDone, isNetworkAvailable, showBuilder
 * and the date helpers. It implements OnClickListener only for the back icon.
 */
public class RedAlertActivate extends OrbisActivity implements View.OnClickListener {
    TelephonyManager telephonyManager;
    WebRequest webRequest;
    Intent callIntent;
    String currentDate;
    String currentTime;
    String imei;
    String timeStamp;
    String phoneNumber;
    String emergencyType;
    String longitude;
    String latitude;
    ImageView alertIcon;
    /**
     * Set to the body of each successful signal response in getSignalResponse.
     */
    SignalBeans lastSignal;
    private BroadcastReceiver broadcastReceiver;
    View tabMainView;
    ImageView backButton;
    Vibrator vibrator;
    private DatabaseHelper databaseHelper;
    RelativeLayout mainLayout;
    RelativeLayout alertLayout;
    RippleBackground rippleBackground;
    RelativeLayout deactiveButton;
    /**
     * Wall-clock time of the ACTION_DOWN that began the current hold. Both touch listeners share
     * it, together with isPressing.
     */
    private long startClickTime;
    /**
     * Created while the activity is constructed on the main thread, so deactivateTask runs on the
     * main looper. There it can stop the ripple and start activities.
     */
    Handler handler = new Handler();
    /**
     * Copy of the "redalert" preference read in onCreate. A cancel writes "2", and only "2" makes
     * onCreate send a start signal.
     */
    String redAlertState = "";
    /**
     * Holds the "STATUS" preference. In deactivateTask a value of "1" picks TabHostActivity over
     * LoginScreen. The local variables named status in the no-network branches hide this field and
     * hold the "sms" preference instead.
     */
    String status = "";
    /**
     * Either "redstart" or "redcancel". getSignalResponse reads it when the response arrives, not
     * when the call was made, so it reflects the last value set before that moment.
     */
    String action = "";
    String statusType = "";
    String hash = "";
    /**
     * First field of rawMessage and of every SMS message built here.
     */
    String messagePrefix = "PRT";
    String amberTime = "";
    String amberTimeMin = "";
    /**
     * Comma-separated signal text that ends in its MD5 hash. It is rebuilt before each SMS
     * hand-off, with that moment's date, time and message type.
     */
    String message = "";
    String rawMessage = "";
    String alertKey;
    String triggerFrom = "";
    String fcmSignalStatus = "";
    String fcmSignalMessage = "";
    String redAlertNumber = "";
    String redAlertSmsNumber = "";
    String messageType = "";
    String messageType1 = "";
    String signalMessageType = "";

    /**
     * True from an accepted ACTION_DOWN until the next ACTION_UP, or until a move one second into
     * the hold clears it. While it is true, a further ACTION_DOWN posts no second task.
     */
    boolean isPressing = false;

    String sosDetected = "";
    Call<SignalBeans> signalCall;

    /**
     * onCreate sets these to "", "v1.2.0" and "GPS". They travel as the last fields of every
     * signal, stored row and SMS.
     */
    String interval,speed,postType;

    /**
     * Left empty, so the back key never closes the alert. Leaving the screen takes the
     * three-second hold that runs deactivateTask.
     */
    @Override
    public void onBackPressed() {
    }

    // Holding the button for three seconds runs the deactivation task
    private View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only DOWN, UP and MOVE are handled. Any other action, such as ACTION_CANCEL, leaves
            // a posted task scheduled and still returns true.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isPressing) {
                        isPressing = true;
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        // The 3000 ms delay is the hold length. A press at t=0 runs deactivateTask
                        // at t=3000 unless ACTION_UP arrives first.
                        handler.postDelayed(deactivateTask, 3000);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    isPressing = false;
                    handler.removeCallbacks(deactivateTask);
                    // Clears every pending runnable and message on this handler, not just
                    // deactivateTask.
                    handler.removeCallbacksAndMessages(null);
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (isPressing) {
                        long currentClickTime = Calendar.getInstance().getTimeInMillis();
                        long clickDuration = currentClickTime - startClickTime;
                        // Clearing the flag here does not remove the posted task; only ACTION_UP
                        // does. Example: DOWN at 0 ms, then a MOVE at 1200 ms clears isPressing,
                        // and the task still runs at 3000 ms if the finger stays down.
                        if (clickDuration >= 1000) {
                            isPressing = false;
                        }
                    }
                    break;
            }

            // returning true means you have handled the event
            return true;
        }
    };

    /**
     * Same hold logic as speakTouchListener, attached to the whole alert layout. Both listeners
     * share isPressing, startClickTime and handler, so a hold on either view counts and only one
     * task is posted per press.
     */
    private View.OnTouchListener speakTouchListener1 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isPressing) {
                        isPressing = true;
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        handler.postDelayed(deactivateTask, 3000);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    isPressing = false;
                    handler.removeCallbacks(deactivateTask);
                    handler.removeCallbacksAndMessages(null);
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (isPressing) {
                        long currentClickTime = Calendar.getInstance().getTimeInMillis();
                        long clickDuration = currentClickTime - startClickTime;
                        if (clickDuration >= 1000) {
                            isPressing = false;
                        }
                    }
                    break;
            }

            // returning true means you have handled the event
            return true;
        }
    };

    /**
     * Enqueues the call asynchronously and, on success, records the response in lastSignal before
     * checking its status; a call that fails or gets an HTTP error is stored for the offline
     * queue.
     */
    private void getSignalResponse(Call<SignalBeans> signalCall) {

        signalCall.enqueue(new retrofit2.Callback<SignalBeans>() {
            @Override
            public void onResponse(Call<SignalBeans> call, Response<SignalBeans> response) {
                if (response.isSuccessful()) {
                    lastSignal = response.body();
                    // Only a status of "1" counts; the "redalert" flag is written for redcancel
                    // ("2", as deactivateTask left it, so the next alert sends its start) and
                    // redstart ("1"), and any other action returns without touching it.
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        if (action.equalsIgnoreCase("redcancel")) {
                            // vibrator is the field that startVibrate assigns in onResume, so this
                            // branch relies on onResume having run before the reply arrives.
                            vibrator.cancel();
                        } else if (action.equalsIgnoreCase("redstart")) {

                        } else {
                            return;
                        }
                        SharedPreferences.Editor editor4 = preferences.edit();
                        editor4.putString("redalert", action.equalsIgnoreCase("redcancel") ? "2" : "1");
                        editor4.commit();
                    }
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<SignalBeans> call, Throwable t) {
                t.printStackTrace();
                // A start or cancel that did not reach the server is stored for the offline
                // queue, as without a network, with the fields it was sent with.
                ServiceCall.queueSignal(databaseHelper, call);
            }
        });
    }

    /**
     * Must run in onCreate before anything uses rippleBackground. deactivateTask stops that ripple
     * at its end.
     */
    private void intialize_ID() {
        tabMainView = findViewById(R.id.tabmain);
        alertIcon = (ImageView) tabMainView.findViewById(R.id.iv_alert1);
        alertIcon.setBackground(getResources().getDrawable(R.drawable.ic_red_off));
        mainLayout=(RelativeLayout)findViewById(R.id.rl_main);
        rippleBackground=(RippleBackground)findViewById(R.id.content);
        deactiveButton=(RelativeLayout)findViewById(R.id.rl_deactive_button);

        rippleBackground.startRippleAnimation();
        deactiveButton.setOnTouchListener(speakTouchListener);

        alertLayout= (RelativeLayout) findViewById(R.id.rl_main_alert);
        alertLayout.setOnTouchListener(speakTouchListener1);


        backButton = (ImageView) findViewById(R.id.iv_back);

        // onClick has an empty case for this id, so tapping the back icon does nothing.
        backButton.setOnClickListener(this);
    }

    /**
     * setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
     * FLAG_TRANSLUCENT_STATUS cleared, so both flags are adjusted first. Below Lollipop the bar
     * keeps its default color.
     */
    private void status_bar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color_red_alert));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_alert_activate);

        // permitAll turns off StrictMode thread checks for this thread, so disk or network work on
        // the main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // Used by both offline paths to store a signal row when there is no network and the "sms"
        // preference is not "1".
        databaseHelper = new DatabaseHelper(RedAlertActivate.this);
        DashboardScreen.messageStatus = " ";
        // The activation notice is posted only when a network is available. From Android O the
        // inherited notification helper builds it; below O it is built here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isNetworkAvailable()) {
                notification("Red alert activated!");
            }
        } else {
            if (isNetworkAvailable()) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(RedAlertActivate.this)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("Red alert activated!").setContentText("").setAutoCancel(true);
                Intent resultIntent = new Intent(RedAlertActivate.this, RedAlertActivate.class);
                // Tapping the notice reopens this activity. FLAG_CANCEL_CURRENT cancels any
                // matching PendingIntent before this one is created.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(RedAlertActivate.this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                // A fixed id of 0 makes each new activation notice replace the previous one
                // instead of stacking.
                int mNotificationId = 0;
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                mNotifyMgr.notify(mNotificationId, mBuilder.build());
            }
        }
        status_bar();

        intialize_ID();

        webRequest = WebRequest.getSingleton(this);

        currentDate = get_current_date();
        currentTime = get_current_time();


        try {

            telephonyManager = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // timeStamp, like alertKey below, is the date string and time string joined with no
            // separator.
            timeStamp = currentDate + currentTime;

            imei = preferences.getString("IMEI_NUMBER", "");
            latitude = preferences.getString("currentLATTITUDE", "");
            longitude = preferences.getString("currentLONGITUDE", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        phoneNumber = preferences.getString("number", "");
        sipEnable = preferences.getString("SipCall", "");
        emergencyType = "EMG";
        amberTime = preferences.getString("AMBERTIME", "");
        amberTimeMin = preferences.getString("AMBERTIME_min", "");
        alertKey = currentDate + currentTime;
        fcmSignalStatus = preferences.getString("FCMSignalStatus", "");
        fcmSignalMessage = preferences.getString("FCMSignalmessage", "");
        redAlertNumber = preferences.getString("redalertnumber", "");
        redAlertSmsNumber = preferences.getString("redalertsmsnumber", "");
        triggerFrom = preferences.getString("Triggerfrom", "");
        messageType = preferences.getString("msgtype", "");
        sosDetected = preferences.getString("SOSDetected", "");
        // commit writes synchronously, so "redalertActivated" is "1" as soon as the screen is up.
        // deactivateTask sets it back to "0".
        SharedPreferences.Editor editor4 = preferences.edit();
        editor4.putString("redalertActivated", "1");
        editor4.commit();
        // SOSService is stopped while the alert is active. deactivateTask starts it again only
        // when STATUS is "1" and SOSDetected is not "0".
        Intent serviceIntent = new Intent(RedAlertActivate.this, SOSService.class);
        stopService(serviceIntent);

        if (triggerFrom != "")
            TriggerSignal.sendTriggerSignal(this, "", "");

        // An empty stored SMS number or call number falls back to a fixed default, so neither is
        // empty afterwards.
        if(redAlertSmsNumber.equalsIgnoreCase("")){
            redAlertSmsNumber="07700900000";
        }

        if(redAlertNumber.equalsIgnoreCase("")){
            redAlertNumber="01632960000";
        }
        postType = "GPS";
       interval = "";
        speed = "v1.2.0";
        status = preferences.getString("STATUS", "");
        // statusType is not yet set here, so it enters the string as "". For example the field
        // order is prefix, timestamp, imei, number, type, lon, lat, date+time, postType,
        // statusType, interval, speed.
        rawMessage = messagePrefix + "," + timeStamp + "," + imei + "," + phoneNumber + "," + emergencyType + "," + longitude + "," + latitude + "," + currentDate + currentTime + "," +
                postType + "," + statusType + "," + interval  + "," + speed;

        // The hash covers rawMessage, so message below is the same twelve fields with the hash
        // added as a thirteenth.
        hash = OrbisActivity.md5(rawMessage);
        speed = "v1.2.0";
        message = messagePrefix + "," + timeStamp + "," + imei + "," + phoneNumber + "," + emergencyType + "," + longitude + "," + latitude + "," +currentDate + currentTime + ","  + postType + ","
                + statusType + "," +interval + "," + speed + "," + hash;


        // Stops any vibration before the call starts. onResume restarts it through startVibrate.
        Vibrator vibrator2 = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator2.cancel();
        // FCMSignalStatus "0" skips the call here and also blocks the start signal further down.
        if(!fcmSignalStatus.equalsIgnoreCase("0")) {

            if(isNetworkAvailable()) {
                // With a network and SipCall "1" the SIP dialog replaces the phone call. Without a
                // network the phone call is made whatever SipCall holds.
                if (sipEnable.equalsIgnoreCase("1")) {
                    showDialogForSip(RedAlertActivate.this);
                } else {

                    // URLEncoder percent-encodes characters such as '+' and '#' before the number
                    // goes into the tel: URI. ACTION_CALL dials at once instead of opening the
                    // dialer.
                    String uri = "tel:" + URLEncoder.encode(redAlertNumber);
                    callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(uri));

                    startActivity(callIntent);
                }
            }else {
                String uri = "tel:" + URLEncoder.encode(redAlertNumber);
                callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(uri));

                startActivity(callIntent);
            }

        }
        // Only "2" sends a start signal. Any other value, including the empty default when nothing
        // is stored, takes the toast branch at the end.
        redAlertState = preferences.getString("redalert", "");

        if (redAlertState.equalsIgnoreCase("2")) {
            currentDate = get_current_date();
            currentTime = get_current_time();
            if (isNetworkAvailable()) {


                // Set before the send so that getSignalResponse treats the reply as a start.
                action = "redstart";


                if (fcmSignalStatus.equalsIgnoreCase("0")) {
                    showBuilder(this, "Request Failed", "Your data requests are restricted. Please contact Northwind Safety");
                } else {

                    // A stored msgtype is sent as the message type; otherwise "EMG" is used.
                    if (messageType != "") {
                        signalMessageType = messageType;
                    } else {
                        signalMessageType = "EMG";
                    }

                    if (alertKey.equalsIgnoreCase("")) {
                        alertKey = currentDate + currentTime;
                    }
                    speed = "v1.2.0";
                    // Called just before signal_Send so that timeStamp matches the date and time
                    // taken above.
                    getLocation();

                    // startupDone is cleared at the end of onCreate and set again in onDestroy.
                    // The start signal therefore goes out only when the flag was already set when
                    // this onCreate began.
                    if (startupDone) {
                        signal_Send(currentDate+currentTime, imei, phoneNumber, signalMessageType, longitude, latitude, currentDate + currentTime,
                                postType, statusType,interval,speed);
                    }
                }
            } else {
                // This local status holds the "sms" preference. Any value but "1" stores the
                // signal as a database row; "1" hands it to the SMS path.
                String status = preferences.getString("sms", "");
                if (!status.equalsIgnoreCase("1")) {
                    action = "redstart";
                    currentDate = get_current_date();
                    currentTime = get_current_time();
                    showLog(message);
                    if (messageType != "") {
                        signalMessageType = messageType;
                    } else {
                        signalMessageType = "EMG";
                    }

                    if (alertKey.equalsIgnoreCase("")) {
                        alertKey = currentDate + currentTime;
                    }
                    speed = "v1.2.0";

                    // Without a network the signal is stored locally
                    AllSignalModel signalModel = new AllSignalModel();
                    signalModel.setSpeed(speed);
                    signalModel.setImei(imei);
                    signalModel.setInterval(interval);
                    // A non-empty DashboardScreen.eventStatus overrides statusType, the same
                    // choice signal_Send makes online.
                    String eStatus = DashboardScreen.eventStatus.equalsIgnoreCase("") ? statusType : DashboardScreen.eventStatus;
                    signalModel.setStatusType(eStatus);
                    signalModel.setPostType(postType);
                    signalModel.setPostDateTime(currentDate+currentTime);
                    signalModel.setCurrentLng(longitude);
                    signalModel.setCurrentLat(latitude);
                    signalModel.setMessageType(signalMessageType);
                    signalModel.setNumber(phoneNumber);

                    signalModel.setDate(getCurrentDate());
                    signalModel.setTime(getCurrentTimeDB());
                    // Saves the offline start as a row through databaseHelper, with the date and
                    // time kept in their own columns as well as in postDateTime.
                    databaseHelper.createProductTable(signalModel);
                } else {
                    action = "redstart";
                    currentDate = get_current_date();
                    currentTime = get_current_time();
                    showLog(message);
                    if (messageType != "") {
                        signalMessageType = messageType;
                    } else {
                        signalMessageType = "EMG";
                    }

                    if (alertKey.equalsIgnoreCase("")) {
                        alertKey = currentDate + currentTime;
                    }

                    speed = "v1.2.0";
                    // message is rebuilt with the SMS type and this time, and the hash is taken
                    // over these fields.
                    message = messagePrefix + "," + currentDate + currentTime + "," + imei + "," + phoneNumber + "," + signalMessageType + "," + longitude + "," + latitude + "," + currentDate + currentTime + "," +
                            postType + "," + statusType + "," + interval + "," + speed;
                    message = message + "," + OrbisActivity.md5(message);

                    if (fcmSignalStatus.equalsIgnoreCase("0")) {
                        showBuilder(this, "Request Failed", "Your data requests are restricted. Please contact Northwind Safety");
                    } else {
                        if (startupDone) {
                            // The SMS text goes through the static DashboardScreen.sMessageType.
                            // The type given to getSmsCallBack is the literal "EMG", whatever
                            // signalMessageType holds.
                            DashboardScreen.sMessageType = message;
                            Session session = new Session(this);
                            session.getSmsCallBack("EMG");

                        }
                    }
                }

            }

        }
        else {
            Toast.makeText(this, "Network issue", Toast.LENGTH_SHORT).show();
        }
        startupDone = false;
    } // end of onCreate()


    /**
     * Picks one of six argument sets for the Retrofit signal call, then enqueues it. Stored
     * coordinates are sent only when the stored latitude parses to a nonzero number and GPS is on.
     * A non-empty DashboardScreen.eventStatus replaces statusType as the status field.
     */
    private void signal_Send(String signalId, String imei, String number, String messageType, String gpsLon, String gpsLat,
                             String postDateTime, String postType, String statusType,String interval,String speed) {
            // The stored position is only sent when GPS is on and a latitude is known
            if (Double.valueOf(preferences.getString("currentLATTITUDE", "0"))!=0 && Utility.checkGpsStatus(this)) {
                if(! DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                    // With gpsPosition "1" and type "EMGUC", both coordinates go out empty.
                    // Example: a cancel with GPS on and a stored latitude of 51.5 still sends ""
                    // for latitude and longitude.
                    if (!DashboardScreen.gpsPosition.isEmpty() && DashboardScreen.gpsPosition.equalsIgnoreCase("1") && messageType.equalsIgnoreCase("EMGUC")) {
                        signalCall = WebRequest.apiInterface.signal( signalId, preferences.getString("IMEI_NUMBER", ""), number, messageType, "", "", postDateTime, postType, DashboardScreen.eventStatus, interval, speed);
                    } else {
                        // The stored latitude goes in the fifth argument and the stored longitude
                        // in the sixth. The IMEI is read from preferences, not taken from the imei
                        // argument.
                        signalCall = WebRequest.apiInterface.signal( signalId, preferences.getString("IMEI_NUMBER", ""), number, messageType, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), postDateTime, postType, DashboardScreen.eventStatus, interval, speed);
                    }
                }
                else {
                    if (!DashboardScreen.gpsPosition.isEmpty() && DashboardScreen.gpsPosition.equalsIgnoreCase("1") && messageType.equalsIgnoreCase("EMGUC")) {
                        signalCall = WebRequest.apiInterface.signal(  signalId, preferences.getString("IMEI_NUMBER", ""), number, messageType, "", "", postDateTime, postType, statusType, interval, speed);
                    } else {
                        signalCall = WebRequest.apiInterface.signal( signalId, preferences.getString("IMEI_NUMBER", ""), number,messageType, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), postDateTime, postType, statusType,interval,speed);
                    }
                }
            }
            else if(!DashboardScreen.eventStatus.equalsIgnoreCase("")){
                // Without a usable GPS fix, each coordinate is sent as a single space rather than
                // an empty string.
                signalCall = WebRequest.apiInterface.signal( signalId, imei, number, messageType, " ", " ",postDateTime,postType,DashboardScreen.eventStatus,interval,speed);
            }
            else {
                signalCall = WebRequest.apiInterface.signal(signalId, imei, number, messageType, " ", " ", postDateTime, postType, statusType, interval, speed);
            }

            // Every branch above assigns signalCall, so exactly one call is enqueued per send.
            getSignalResponse(signalCall);
    }

    // Deactivates the red alert, reports the cancel and leaves the screen
    Runnable deactivateTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread through handler. It uses the vibrator field assigned by
            // startVibrate.
            vibrator.cancel();
            SharedPreferences.Editor edit1;
            // A stored msgtype marks the cancel's trigger as TAGUC, otherwise as EMGUC. commit
            // stores it synchronously before sendTriggerSignal runs.
            if(messageType!="") {
                edit1 = preferences.edit();
                edit1.putString("Triggerfrom", "TAGUC");
            }
            else {
                edit1 = preferences.edit();
                edit1.putString("Triggerfrom", "EMGUC");
            }
            edit1.commit();
            TriggerSignal.sendTriggerSignal(RedAlertActivate.this, "", "");


            if (isNetworkAvailable()) {

                action = "redcancel";
                currentDate = get_current_date();
                currentTime = get_current_time();
                // With FCMSignalStatus "0" no cancel goes out online, but the rest of the task
                // still runs and the alert still closes locally.
                if (fcmSignalStatus.equalsIgnoreCase("0")) {
                } else {
                    if (messageType != "") {
                        signalMessageType = messageType;
                    } else {
                        signalMessageType = "EMGUC";
                    }
                    if (alertKey.equalsIgnoreCase("")) {
                        alertKey = currentDate + currentTime;
                    }
                    speed = "v1.2.0";
                    getLocation();

                    // Unlike the start in onCreate, the cancel is sent without a startupDone
                    // check.
                    signal_Send(currentDate + currentTime, imei, phoneNumber, signalMessageType, longitude, latitude, currentDate + currentTime,
                            postType, statusType, interval, speed);

                }
            } else {
                // This local status again holds the "sms" preference. The status checked at the
                // end of this task is the field, which holds STATUS.
                String status = preferences.getString("sms", "");
                if (!status.equalsIgnoreCase("1")) {
                    currentDate = get_current_date();
                    currentTime = get_current_time();
                    action = "redcancel";
                    if (messageType != "") {
                        signalMessageType = messageType;
                    } else {
                        signalMessageType = "EMGUC";
                    }
                    showLog(message);
                    if (alertKey.equalsIgnoreCase("")) {
                        alertKey = currentDate + currentTime;
                    }
                    AllSignalModel signalModel = new AllSignalModel();
                    // Mirrors the offline start row except for the cancel message type. speed
                    // still holds the "v1.2.0" set in onCreate.
                    signalModel.setSpeed(speed);
                    signalModel.setImei(imei);
                    signalModel.setInterval(interval);
                    String eStatus = DashboardScreen.eventStatus.equalsIgnoreCase("") ? statusType : DashboardScreen.eventStatus;
                    signalModel.setStatusType(eStatus);
                    signalModel.setPostType(postType);
                    signalModel.setPostDateTime(currentDate+currentTime);
                    signalModel.setCurrentLng(longitude);
                    signalModel.setCurrentLat(latitude);
                    signalModel.setMessageType(signalMessageType);
                    signalModel.setNumber(phoneNumber);
                    signalModel.setDate(getCurrentDate());
                    signalModel.setTime(getCurrentTimeDB());
                    databaseHelper.createProductTable(signalModel);
                } else {
                    currentDate = get_current_date();
                    currentTime = get_current_time();
                    action = "redcancel";
                    if (messageType != "") {
                        signalMessageType = messageType;
                    } else {
                        signalMessageType = "EMGUC";
                    }
                    showLog(message);
                    if (alertKey.equalsIgnoreCase("")) {
                        alertKey = currentDate + currentTime;
                    }
                    message = messagePrefix + "," + currentDate + currentTime + "," + imei + "," + phoneNumber + "," + signalMessageType + "," + longitude + "," + latitude + "," + currentDate + currentTime + "," +
                            postType + "," + statusType + "," + interval + "," + speed;
                    message = message + "," + OrbisActivity.md5(message);

                    // As online, FCMSignalStatus "0" skips the hand-off. The SMS type passed below
                    // is the literal "EMGUC".
                    if(fcmSignalStatus.equalsIgnoreCase("0")){

                    }
                    else {
                        DashboardScreen.sMessageType = message;
                        Session session = new Session(RedAlertActivate.this);
                        session.getSmsCallBack("EMGUC");
                    }
                }
            }
            // The cleanup from here on runs whichever branch was taken above, and it does not wait
            // for any server reply.
            rippleBackground.stopRippleAnimation();
            SharedPreferences.Editor editor5 = preferences.edit();
            // Writing "2" lets the next red alert send its start signal; a successful cancel reply
            // writes the same value. commit makes both keys durable before the screen closes.
            editor5.putString("redalert", "2");
            editor5.putString("redalertActivated", "0");
            editor5.commit();
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.cancel();
            Intent intent;
            // STATUS "1" clears the stored types, restores SOSService, posts the deactivated
            // notice and returns to TabHostActivity. Any other value opens LoginScreen with
            // FLAG_ACTIVITY_CLEAR_TOP.
            if (status.equalsIgnoreCase("1")) {
                SharedPreferences.Editor nTypeeditor = preferences.edit();
                nTypeeditor.remove("msgtype");
                nTypeeditor.remove("statustype");
                // apply writes in the background, unlike the commits above. The two removed keys
                // are not read again in this task.
                nTypeeditor.apply();
                // SOSService starts unless SOSDetected is "0", undoing the stop made in onCreate.
                if (sosDetected.equalsIgnoreCase("0")) {
                    Intent sosService = new Intent(RedAlertActivate.this, SOSService.class);
                    stopService(sosService);
                }else{
                    Intent sosService = new Intent(RedAlertActivate.this, SOSService.class);
                    startService(sosService);
                }

                if(isNetworkAvailable()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notification("Red alert deactivated!");
                    } else {
                        // Below Android O the notice comes from getNotification and is scheduled
                        // for 2000 ms later. The notice is posted only when a network is
                        // available.
                        scheduleNotification(getNotification(RedAlertActivate.this,"Red alert deactivated!"), 2000);
                    }
                }
                intent = new Intent(RedAlertActivate.this, TabHostActivity.class);
            } else {
                intent = new Intent(RedAlertActivate.this, LoginScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
            // finish follows startActivity, so the alert screen is removed once the next screen is
            // launched.
            finish();
        }
    };

    /**
     * Assigns the vibrator field that deactivateTask and getSignalResponse cancel. The pattern
     * alternates off and on times, beginning with off: on 250 ms, off 350, on 450, off 550, on
     * 650, a 2250 ms cycle that plays until cancel.
     */
    private void startVibrate() {
        long[] pattern = {0, 250, 350, 450, 550, 650};
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Start the vibration, repeating from the start of the pattern
        vibrator.vibrate(pattern, 0);

    }

    /**
     * Cancelling here and in onStop, and restarting in onResume, keeps the phone vibrating only
     * while this screen is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Vibrator vibrator2 = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator2.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume restarts the vibration, runs the inherited location and GPS checks, and
        // stops MyService. The catch only logs a failure to stop it.
        startVibrate();
        checkLocationEnable(this);
        gpsCheck(this);
        try{

            stopService(new Intent(getApplicationContext(), MyService.class));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Setting the flag lets the next onCreate of this screen send its start signal.
        startupDone = true;

        Vibrator vibrator2 = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator2.cancel();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch absorbs it.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Schedules a broadcast to NotificationPublisher carrying the notification with id 1. The
     * alarm uses elapsed time since boot and wakes the device, so a delay of 2000 fires it about
     * two seconds after this call. Request code 0 with FLAG_UPDATE_CURRENT makes a repeat call
     * reuse the same PendingIntent with new extras, and the new alarm replaces the earlier one.
     */
    public void scheduleNotifications(Notification notification, int delay) {

        showLog( "NOTIFICATION");
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // From KitKat, set is inexact, so setExact is used up to Lollipop MR1 and
        // setExactAndAllowWhileIdle from Marshmallow, which also fires in Doze. The three branches
        // cover every API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        } else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,futureInMillis, pendingIntent);
        }
    }

    /**
     * Holds the SipCall preference read in onCreate. A value of "1" picks the SIP dialog when a
     * network is available.
     */
    private String sipEnable = "";

    @Override
    protected void onStop() {
        super.onStop();
        Vibrator vibrator2 = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator2.cancel();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:

                break;
        }
    }

    /**
     * Refreshes timeStamp from the current currentDate and currentTime and sets imei to an empty
     * string. No position is read here: coordinates passed to signal_Send still come from the
     * fields set in onCreate or, in its GPS branches, from preferences.
     */
    public void getLocation(){
        try {

            telephonyManager = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            timeStamp = currentDate + currentTime;

            imei = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
