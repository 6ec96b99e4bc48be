/*
 * Runs an amber countdown screen: the user picks hours and minutes on two wheels, CounterClass
 * counts down, and timerTask, reposted every second while a time is reported, mirrors that time
 * into the view and, at "00:00:00", sends an AMEXP signal and opens RedAlertActivate. Start,
 * extend and stop report AMST, AMEX or AMSP through Retrofit when online, else as a database row
 * or an MD5-suffixed text handed to Session. State is shared through static fields such as
 * select_hours and interval, and through preference keys such as "timerrunning", which onCreate
 * reads to resume a countdown. Session holds this activity as listener for stop, extend and
 * SIP-dialog requests.
 */
package com.torlenix.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipSession;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenix.OrbisRedAlert;
import com.torlenix.R;
import com.torlenix.Util.CounterClass;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.MyService;
import com.torlenix.Util.ServiceCall;
import com.torlenix.Util.Session;
import com.torlenix.Util.UpdateWidgetService;
import com.torlenix.Util.Utility;
import com.torlenix.interfaces.OnAmberExtendListener;
import com.torlenix.interfaces.OnAmberStopListener;
import com.torlenix.interfaces.OnSipDialogShowService;
import com.torlenix.model.AllSignalModel;
import com.torlenix.model.SignalBeans;
import com.torlenix.net.AmberIntentService;
import com.torlenix.net.AmberService;
import com.torlenix.net.Test;
import com.torlenix.net.TriggerSignal;
import com.torlenix.net.WebRequest;
import com.torlenix.reciever.IncomingCallReceiver;
import com.torlenix.reciever.NotificationReceiver;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetAmberScreen extends OrbisActivity implements  OnSipDialogShowService,View.OnClickListener, OnAmberStopListener, OnAmberExtendListener {
    /**
     * Rows read from the local signal table in onCreate; the code here only logs them.
     */
    private List<AllSignalModel> allSignals;
    public  SipAudioCall call;
    int sendCount =0;
    public  SipProfile sipProfile;
    public DatabaseHelper databaseHelper;
    public IncomingCallReceiver callReceiver;
    public SipManager sipManager;
    /**
     * messageType holds the code of the event last handled: "EMG" at creation, then "AMST",
     * "AMEX", "AMSP" or "AMEXP". The reply handlers read this field when a reply arrives, not when
     * the call was made, so a later action changes how an earlier reply is treated.
     */
    private String messageType, imei, number, lat, lng, date, time, speed, postype, datetime, posdatatime;
    /**
     * value names the action behind the pending signal ("start", "extend", "stop" or
     * "startexpire"); only "startexpire" changes how a reply is handled. prt is the first field of
     * every composed text message.
     */
    private String status = "", value = "", checksum = "", prt = "PRT", messagesend = "", messagechck = "";
    TextView countText;
    LinearLayout timerLayout;
    ImageView backImage;
    private BroadcastReceiver broadcastReceiver;
    private static final String CALL_ACTION = "android.SIPSample.INCOMING_CALL";
    private static final String TAG = "SipCallDemo";
    private TextView txtHangUp;
    private TextView txtCallState;
    private Dialog dialog;
    private static final int INTERVAL_update = 10000;
    /**
     * STATE_CONNECTED is passed to updateStatus, whose case-insensitive check for "connected"
     * matches it and sets the call-state label.
     */
    public static final String STATE_CALLING = "Calling...";
    public static final String STATE_CONNECTED = "Connected";
    public static final String STATE_CONNECTED_FAILURE = "Register failed, try to refresh";
    public static final String STATE_CONNECTING = "Connecting...";
    Calendar calendar;
    SimpleDateFormat dateFormat;
    Date startDate, nowDate;
    TextView titleText;
    Intent callIntent;
    /**
     * The current wheel selection, kept static so it outlives this activity instance; start and
     * extend turn it into milliseconds and into interval, and the stop button resets it to zero
     * after use.
     */
    public static int select_hours = 0;
    public static int select_min = 0;
    LoopView hourLoop, minuteLoop;
    ArrayList<String> minuteItems;
    ArrayList<String> hourItems;
    private Session mSession;
    /**
     * startNotifications reads this flag to choose between starting the notification loop and
     * clearing it.
     */
    boolean running = false;
    boolean ready = true;
    /**
     * Total selected minutes as text, e.g. 1 h 30 min gives "90"; every signal and composed text
     * carries it, and the start, extend and expiry paths also store it under "interval".
     */
    static String interval = "5";
    /**
     * Both handlers come from Test; mainHandler carries notifyRunnable and subHandler carries
     * timerTask, so removing callbacks on one handler leaves the other loop running.
     */
    static Handler mainHandler;
    Handler subHandler;
    public static Runnable timerTask;
    TextView amberTitleText;
    CounterClass counter;
    WebRequest webRequest;
    Call<SignalBeans> signalCall;
    SignalBeans signalBeans;
    /**
     * Shows the alert notification and reposts itself on mainHandler, so once run it repeats every
     * 10,000 ms until the callbacks on mainHandler are removed.
     */
    Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            showNotification();
            mainHandler.postDelayed(notifyRunnable, 10000);
        }
    };
    /**
     * Upper bounds for the wheels, derived from "fixedambertime" in onCreate; 0 means the default
     * wheel range applies.
     */
    int maxHours, maxMinutes;
    TelephonyManager telephonyManager;
    /**
     * remainingTime1 holds the visible countdown text saved when leaving the screen; savedHours
     * and savedMinutes are read in onCreate and at expiry, and only when they are not null.
     */
    static String remainingTime1, savedHours, savedMinutes, savedRemaining;
    /**
     * redalertsmsnumber is where a failed expiry report is texted; fcmstatus "0" blocks the
     * network sends from this screen and shows a dialog instead.
     */
    private String redalertsmsnumber = "", fcmstatus = "", fcmmessage = "";
    private String amber_hour = "", amber_min = "";
    private String date_time;
    private String sipEnable = "";
    private String amberalertnumber = "";
    Button startButton, stopButton, extendButton;
    private Toast toast;
    /**
     * Two-digit pre-alert minutes and seconds, compared by timerTask with the countdown text as
     * "00:" + minutes + ":" + seconds.
     */
    private String amberPreAlertMinutes = "";
    private String amberPreAlertSeconds = "";

    /**
     * Listener for the SIP call placed from the dialog: busy and ended reports dismiss the call
     * dialog, and a connected call plays its audio on the loudspeaker.
     */
    private SipAudioCall.Listener audioCallListener = new SipAudioCall.Listener() {

        @Override
        public void onCallBusy(SipAudioCall call) {
            super.onCallBusy(call);
            updateStatus("call busy");
            dialog.dismiss();
        }

        @Override
        public void onCallEnded(SipAudioCall call) {
            super.onCallEnded(call);
            updateStatus("Call disconnect");
            dialog.dismiss();
        }

        @Override
        public void onCallEstablished(SipAudioCall call) {
            // Audio starts only once the call is established.
            updateStatus(STATE_CONNECTED);
            call.startAudio();
            call.setSpeakerMode(true);
            // toggleMute flips the current state, so a call that onCalling muted is unmuted here
            // once it connects.
            call.toggleMute();
        }

        @Override
        public void onCalling(SipAudioCall call) {
            // Forces the outgoing call to start muted; the toggle in onCallEstablished reverses
            // it.
            if (!call.isMuted()) {
                call.toggleMute();
            }
            txtCallState.setText(STATE_CALLING);
            updateStatus("Calling... " + call.getPeerProfile().getUserName());
        }

        @Override
        public void onRinging(SipAudioCall call, SipProfile caller) {
            super.onRinging(call, caller);
        }
    };

    /**
     * Builds the screen in order: reads preferences and limits, registers with Session, lays out
     * the wheels, defines timerTask and, when "timerrunning" is "1", runs it at once to resume a
     * countdown.
     */
    @Override
    @SuppressLint("MissingPermission")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_amber_screen);

        databaseHelper = new DatabaseHelper(this);
        mSession = new Session(this);
        DashboardScreen.messageStatus = " ";
        // Registers this activity so Session can reach showDialogView.
        Session.setOnSipDialogShowService(this);
        allSignals = databaseHelper.getAllSignals();
        Log.d("quee list", allSignals.toString());
        // Shared handler instances; resetHandlers clears Test's copies, so fresh ones are fetched
        // wherever a loop is restarted.
        subHandler = Test.getSubInstance();
        mainHandler = Test.getMainInstance();
        Utility.status_bar_color_change(this);

        minuteItems = new ArrayList<String>();
        hourItems = new ArrayList<String>();

        webRequest = WebRequest.getSingleton(this);
        date = get_current_date();
        time = get_current_time();
        telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        imei = preferences.getString("IMEI_NUMBER", "");
        number = preferences.getString("number", "");
        messageType = "EMG";

        amber_hour = preferences.getString("AMBERTIME", "");
        amber_min = preferences.getString("AMBERTIME_min", "");
        amber_min = preferences.getString("AMBERTIME_min", "");
        savedRemaining = preferences.getString("remainingTime", "");
        fcmstatus = preferences.getString("FCMSignalStatus", "");

        fcmmessage = preferences.getString("FCMSignalmessage", "");
        sipEnable = preferences.getString("SipCall", "");

        // Pads single digits to match the countdown format, e.g. "5" becomes "05"; an empty
        // preference stays empty.
        amberPreAlertMinutes = checkLength(preferences.getString("AmberTimerPreAlertMinutes", ""));
        amberPreAlertSeconds = checkLength(preferences.getString("AmberTimerPreAlertSecond", ""));


        // Hands this activity to Session as the stop and extend listener; sotpAmberTime and
        // extendAmberTime are the methods that implement those interfaces.
        Session mSession = new Session(OrbisRedAlert.getAppContext());
        Session.setAmberStop(this);
        Session.setAmberExtend(this);
        try {
            // Null or "0.0" coordinates fall back to the last stored position; both fields are
            // still null at this point, so the stored values are what get used.
            if (lat == null || lat.equalsIgnoreCase("0.0")) {
                lat = preferences.getString("currentLATTITUDE", "");
            }
            if (lng == null || lng.equalsIgnoreCase("0.0")) {
                lng = preferences.getString("currentLONGITUDE", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A null saved value leaves the static selection as it was; text that is not a number
            // is logged and also leaves it unchanged.
            if (savedHours != null)
                select_hours = Integer.parseInt(savedHours);
            if (savedMinutes != null)
                select_min = Integer.parseInt(savedMinutes);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            redalertsmsnumber = preferences.getString("redalertsmsnumber", "");
            // Empty settings fall back to built-in numbers, so the expiry text and the status code
            // below always have a value to use.
            if (redalertsmsnumber.equalsIgnoreCase("")) {
                redalertsmsnumber = "07700900123";
            }
            amberalertnumber = preferences.getString("amberalertnumber", "");
            if (amberalertnumber.equalsIgnoreCase("")) {
                amberalertnumber = "*31#01632960123";
            }
            // "fixedambertime" is divided by 60 to get minutes. Above 59 minutes only maxHours is
            // set, e.g. "7200" gives 120 and maxHours 2; otherwise only maxMinutes, e.g. "1800"
            // gives 30. An empty or non-numeric value throws, is logged, and both stay 0, so the
            // wheels keep their default ranges.
            int temp = Integer.parseInt(preferences.getString("fixedambertime", "")) / 60;
            if (temp > 59) {
                maxHours = temp / 60;
            } else {
                maxMinutes = temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        posdatatime = preferences.getString("posdatatime", "");
        // postype and speed are fixed fields carried by every signal and text sent from this
        // screen.
        postype = "GPS";
        speed = "v1.2.0";
        date = get_current_date();
        time = get_current_time();

        // The plain message is the comma-joined fields. The sent form appends the MD5 of that text
        // as a final field, so the field order here must match what the receiver hashes. Each
        // text sent later appends the MD5 of its own fields the same way.
        messagechck = prt + "," + datetime + "," + imei + "," + number + "," + messageType + "," + lat + "," + lng + "," + date + time + "," + postype + "," + status + "," + interval + "," + speed;
        checksum = md5(messagechck);
        messagesend = prt + "," + datetime + "," + imei + "," + number + "," + messageType + "," + lat + "," + lng + "," + date + time + "," + postype + "," + status + "," + interval + "," + speed + "," + checksum;

        // Must follow the maxHours and maxMinutes calculation, which sizes the wheels, and precede
        // timerTask, which writes to the views looked up there.
        intialize_ID();
        try {
            // Picks up a countdown that may already be running; a failure is logged and counter
            // stays null.
            counter = CounterClass.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // timer update and amber expiry
        timerTask = new Runnable() {

            @Override
            @SuppressLint({"NewApi", "LongLogTag"})
            public void run() {
                // Each pass reposts itself after 1000 ms, but only while CounterClass reports a
                // time; a null time or any exception ends the loop until something posts timerTask
                // again.
                try {
                    Log.e("CounterClass.getFormatedTime():", CounterClass.getFormatedTime() + "");

                    // Re-read every pass, so a changed pre-alert setting applies to the countdown
                    // already running.
                    amberPreAlertMinutes = checkLength(preferences.getString("AmberTimerPreAlertMinutes", ""));
                    amberPreAlertSeconds = checkLength(preferences.getString("AmberTimerPreAlertSecond", ""));

                    // Matches exact text, so only the tick showing, say, "00:02:30" for pre-alert
                    // "2" and "30" starts the notifications, and only when no hours remain; an
                    // empty pre-alert setting gives "00::", which no time matches.
                    if (CounterClass.getFormatedTime() != null && CounterClass.getFormatedTime().equalsIgnoreCase("00:"+ amberPreAlertMinutes +":"+ amberPreAlertSeconds)) {

                        startNotifications();
                    }
                    // Each pass forces the running layout: the countdown text replaces the wheels,
                    // start is disabled and stop and extend are enabled.
                    if (CounterClass.getFormatedTime() != null) {
                        countText.setVisibility(View.VISIBLE);
                        timerLayout.setVisibility(View.INVISIBLE);
                        startButton.setEnabled(false);
                        startButton.setBackground(getResources().getDrawable(R.drawable.ic_buttonpurplebackground));
                        stopButton.setEnabled(true);
                        stopButton.setBackground(getResources().getDrawable(R.drawable.amber_button_drawable));
                        extendButton.setEnabled(true);
                        extendButton.setBackground(getResources().getDrawable(R.drawable.amber_button_drawable));
                        countText.setText(CounterClass.getFormatedTime());
                        // The widget shows the same time; at "00:00:00" it shows Amber Start again.
                        Session.getAmberStartWidget();
                        // Expects "HH:MM:SS"; text without two colons throws here, the catch logs
                        // it and the loop stops. The seconds part is not used below.
                        String[] unitHourSecond = CounterClass.getFormatedTime().split(":");
                        String hour = unitHourSecond[0];
                        String minute = unitHourSecond[1];
                        String second = unitHourSecond[2];
                        calendar = Calendar.getInstance();
                        dateFormat = new SimpleDateFormat("HH:mm:ss");
                        date_time = dateFormat.format(calendar.getTime());

                        startDate = dateFormat.parse(dateFormat.format(calendar.getTime()));
                        nowDate = dateFormat.parse(date_time);

                        // startDate and nowDate parse the same formatted clock time, so difference
                        // is 0 and countDownInterval equals hoursPlusMinutes.
                        long difference = startDate.getTime() - nowDate.getTime();

                        // Seconds are dropped: "01:30:15" gives hourMillis 3,600,000 and
                        // minuteMillis 1,800,000, so total is 5,400,000, while hoursPlusMinutes
                        // and countDownInterval are both 31.
                        int hourMillis = Integer.valueOf(hour) * 60 * 60 * 1000;
                        int minuteMillis = Integer.valueOf(minute) * 60 * 1000;

                        int hoursPlusMinutes = Integer.valueOf(hour) + Integer.valueOf(minute);

                        int total = hourMillis + minuteMillis;
                        int countDownInterval = (int) (hoursPlusMinutes - difference);

                        // Stored as text through commit, which writes synchronously, so later
                        // readers of "millisInFuture" see this tick's value.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("millisInFuture", String.valueOf(total));
                        editor.putString("countDownInterval", String.valueOf(countDownInterval));
                        editor.commit();

                        // One line per pass is appended to the external log file while the
                        // countdown runs.
                        appendLogAmberTime("Amber timer running. Current time: " + CounterClass.getFormatedTime() + "");
                        // Expiry: the block below runs on the tick whose text is zero.
                        if (CounterClass.getFormatedTime().equalsIgnoreCase("00:00:00")) {
                            Log.e("time over:", CounterClass.getFormatedTime() + "");
                            // Pending timer and notification callbacks are dropped before the
                            // expiry report, so no pre-alert notification follows it.
                            subHandler.removeCallbacks(timerTask);
                            subHandler.removeCallbacksAndMessages(null);
                            mainHandler.removeCallbacksAndMessages(null);
                            mainHandler.removeCallbacksAndMessages(notifyRunnable);
                            resetHandlers();
                            try {
                                // With no saved values, interval comes from the current selection,
                                // e.g. 0 h 45 min gives "45".
                                if (savedMinutes == null && savedHours == null) {
                                    interval = String.valueOf(select_hours * 60 + select_min);
                                } else {
                                    interval = String.valueOf(Integer.parseInt(savedHours) * 60 + savedMinutes);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Removes the stored selection keys, as the stop button also does.
                            SharedPreferences.Editor selectionEditor = preferences.edit();
                            selectionEditor.remove("selectedHours");
                            selectionEditor.remove("selectedMinutes");
                            selectionEditor.apply();
                            // Stops AmberService and cancels any alarm for it; the PendingIntent
                            // matches the one built by startAmberServiceByAlarm (same service
                            // intent, request code 0), so cancel finds that alarm.
                            Intent serviceIntent = new Intent(getApplicationContext(), AmberService.class);
                            stopService(serviceIntent);

                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            Intent i = new Intent(getApplicationContext(), AmberService.class);
                            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, i, 0);
                            alarmManager.cancel(pendingIntent);
                            // value "startexpire" tells getSignalResponse that a reply with status
                            // "1" should open RedAlertActivate.
                            messageType = "AMEXP";
                            value = "startexpire";

                            date = get_current_date();
                            time = get_current_time();
                            // With fcmstatus "0" only the dialog appears: no signal, text or
                            // screen change on this path, though the expiry notification below
                            // still fires.
                            if (fcmstatus.equalsIgnoreCase("0")) {
                                showBuilder(SetAmberScreen.this, "Request Failed", "Your data requests are restricted. Please contact Northwind");
                            } else {
                                try {
                                    date = get_current_date();
                                    time = get_current_time();
                                } catch (Exception e) {
                                    time = get_current_time();
                                    Toast.makeText(SetAmberScreen.this, "Time Carsh", Toast.LENGTH_LONG).show();
                                }


                                // Online, the screen change waits for the reply, which
                                // getSignalResponse handles.
                                if (isNetworkAvailable()) {
                                    signal_Send(date + time, imei, number, "AMEXP", lat, lng, date + time, postype, status, interval, speed);
                                } else {
                                    // Offline, a "sms" setting other than "1" stores the event in
                                    // the database, while "1" composes a text instead; either way
                                    // RedAlertActivate opens one second later.
                                    if (!preferences.getString("sms", "").equalsIgnoreCase("1")) {
                                        messageType = "AMEXP";

                                        AllSignalModel allSignalModel = new AllSignalModel();
                                        allSignalModel.setSpeed(speed);
                                        allSignalModel.setImei(imei);
                                        allSignalModel.setInterval(interval);
                                        // A non-empty DashboardScreen.eventStatus replaces status,
                                        // the same choice signal_Send_stop makes.
                                        allSignalModel.setStatusType(DashboardScreen.eventStatus.equalsIgnoreCase("") ? status : DashboardScreen.eventStatus);
                                        allSignalModel.setPostType(postype);
                                        allSignalModel.setPostDateTime(getCurrentDate() + getCurrentTimeDB());
                                        // When gpsPosition is not "1", the stored record takes lat
                                        // and lng; otherwise blanks.
                                        if (!DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                                            allSignalModel.setCurrentLng(lng);
                                            allSignalModel.setCurrentLat(lat);
                                        } else {
                                            allSignalModel.setCurrentLng(" ");
                                            allSignalModel.setCurrentLat(" ");
                                        }
                                        allSignalModel.setMessageType(messageType);
                                        allSignalModel.setNumber(number);
                                        allSignalModel.setDate(getCurrentDate());
                                        allSignalModel.setTime(getCurrentTimeDB());
                                        // Writes the event to the local database so the offline
                                        // expiry is kept.
                                        databaseHelper.createProductTable(allSignalModel);

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                // The preferences are committed before
                                                // RedAlertActivate starts; "redalert" "2" and
                                                // "Triggerfrom" "Amber" are the same values the
                                                // online reply path writes.
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putString("redalert", "2");
                                                editor.putString("Triggerfrom", "Amber");
                                                editor.putString("interval", interval);
                                                editor.commit();
                                                Intent intent = new Intent(SetAmberScreen.this, RedAlertActivate.class);
                                                // CLEAR_TOP removes the activities above an existing
                                                // RedAlertActivate instead of stacking another one,
                                                // and finish closes this screen.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }, 1000);
                                    } else {
                                        messageType = "AMEXP";
                                        Session mSession = new Session(SetAmberScreen.this);

                                        // With gpsPosition "1" the two coordinate fields are left
                                        // blank; otherwise the latitude comes from the stored
                                        // position.
                                        if (!DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                                            messagesend = prt + "," + date + time + "," + imei + "," + number + "," + messageType + "," + preferences.getString("currentLATTITUDE", "") + "," + lng + "," + date + time + "," + postype + "," + status + "," + interval + "," + speed;
                                        } else {
                                            messagesend = prt + "," + date + time + "," + imei + "," + number + "," + messageType + ", ," + " ," + date + time + "," + postype + "," + status + "," + interval + "," + speed;
                                        }

                                        // The hash covers the whole text built above and is
                                        // appended as its last field.
                                        messagesend = messagesend + "," + md5(messagesend);
                                        // The finished text is left in
                                        // DashboardScreen.sMessageType and Session.getSmsCallBack
                                        // receives the message type; this method does not send the
                                        // text itself.
                                        DashboardScreen.sMessageType = messagesend;
                                        Session.getSmsCallBack(messageType);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putString("redalert", "2");
                                                editor.putString("Triggerfrom", "Amber");
                                                editor.putString("interval", interval);
                                                editor.commit();
                                                Intent intent = new Intent(SetAmberScreen.this, RedAlertActivate.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }, 1000);

                                    }
                                }
                            }
                            // Android O and later post the notification at once; older versions
                            // schedule it 2000 ms ahead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                notification("Amber Exceed");
                            } else {
                                scheduleNotification(getNotification(SetAmberScreen.this, "Amber Exceed"), 2000);
                            }

                            // Clearing "millisInFuture" records that no countdown remains.
                            SharedPreferences.Editor editor1 = preferences.edit();
                            editor1.putString("millisInFuture", "");
                            editor1.commit();
                        }
                        // Schedules the next pass; it sits after the expiry block, so it runs on
                        // that tick too.
                        subHandler.postDelayed(this, 1000);
                    }
                } catch (Exception e) {
                    // Only logged; skipping the repost above is what stops the loop.
                    Log.e("Exception", e + "");
                    e.printStackTrace();
                }
            }
        };
        // Resumes after re-creation: stale posts are removed first so a single loop runs, then the
        // first pass runs at once.
        if (preferences.getString("timerrunning", "").equals("1")) {
            subHandler.removeCallbacks(timerTask);
            subHandler.removeCallbacksAndMessages(null);
            subHandler.postDelayed(timerTask, 0);
        }
    }

    /**
     * Appends a timestamped line to a text file in a folder on external storage, named with the
     * "number" preference and the Android release. Every failure is caught and logged or ignored,
     * so logging cannot interrupt the countdown.
     */
    public void appendLogAmberTime(String text) {
        try {
            Date now = Calendar.getInstance().getTime();
            String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OrbisRedAletProLog/";
            File logDirectory = new File(logPath);
            if (!logDirectory.exists()) {
                logDirectory.mkdirs();
            }

            File logFile = new File(logPath + "amber_timer_log" + preferences.getString("number", "")  + "_Android"+ Build.VERSION.RELEASE + ".txt");
            // An existing file is opened in append mode; an IOException there is ignored.
            if (logFile.exists()) {
                try {
                    FileWriter fileWriter = new FileWriter(logFile, true);
                    fileWriter.write(now.toString() + " => " + text);
                    // Each entry ends with "\n\r".
                    fileWriter.append("\n\r");
                    fileWriter.close();
                } catch (IOException e) {
                }

            } else {

                // A new file is created and then written from the start.
                logFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(logFile);
                fOut.flush();
                fOut.close();

                FileWriter fileWriter = new FileWriter(logFile);
                fileWriter.append(now.toString() + " => " + text);
                fileWriter.append("\n\r");
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pads a one-character string with a leading zero, e.g. "7" gives "07"; empty and longer
     * strings are returned as they are, and null would throw.
     */
    private String checkLength(String str) {
        if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }


    /**
     * Toasts the seconds left of a 30-second countdown each second and starts a new one when it
     * finishes, so once called it keeps repeating.
     */
    private void countDownTimer() {
        new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Toast.makeText(getApplicationContext(), "seconds remaining: " + millisUntilFinished / 1000, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_SHORT).show();
                countDownTimer();
            }
        }.start();
    }

    /**
     * Handles the response to a start, extend or expiry signal. A successful expiry (status "1"
     * while value is "startexpire") moves on to the red alert screen; an expiry that fails or is
     * not stored is texted and moves on too. Start and extend responses are only stored, and a
     * start or extend that fails is kept for the offline queue.
     */
    private void getSignalResponse(Call<SignalBeans> signalCall) {
        signalCall.enqueue(new Callback<SignalBeans>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<SignalBeans> call, Response<SignalBeans> response) {
                if (response.isSuccessful()) {
                    signalBeans = response.body();
                    // An expiry reply marks ready whatever its status.
                    if (messageType.equals("AMEXP")) {

                        ready = true;
                    }

                    // A status "1" reply to an expiry commits the red-alert preferences and opens
                    // RedAlertActivate, logging before and after the start.
                    if (signalBeans.getStatus().equalsIgnoreCase("1") && value.equalsIgnoreCase("startexpire")) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("redalert", "2");
                        editor.putString("Triggerfrom", "Amber");
                        editor.putString("interval", interval);
                        editor.commit();
                        appendLogAmberTime("Amber expired and trying to start activity");
                        Intent intent = new Intent(SetAmberScreen.this, RedAlertActivate.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        appendLogAmberTime("Amber expired Started Red alert activity");
                        finish();
                    } else if (value.equalsIgnoreCase("startexpire")) {
                        // An expiry the server did not store takes the failure's way below.
                        onFailure(call, new IOException("status " + signalBeans.getStatus()));
                    }
                } else {
                    // A non-2xx reply is treated like a network failure.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<SignalBeans> call, Throwable t) {
                t.printStackTrace();

                // messageType is read at failure time, so it reflects the latest action rather
                // than the call that failed.
                if (messageType.equals("AMEXP")) {
                    date = get_current_date();
                    time = get_current_time();
                    // fcmstatus "0" shows the dialog and nothing else: no text and no screen
                    // change.
                    if (fcmstatus.equalsIgnoreCase("0")) {
                        showBuilder(SetAmberScreen.this, "Request Failed", "Your data requests are restricted. Please contact Northwind");
                    } else {
                        messageType = "AMEXP";
                        date = get_current_date();
                        time = get_current_time();
                        // The text is sent straight through SmsManager to redalertsmsnumber with
                        // no sent or delivery callbacks.
                        messagesend = prt + "," + date + time + "," + imei + "," + number + "," + messageType + "," + lat + "," + lng + "," + date + time + "," + postype + "," + status + "," + interval + "," + speed;
                        messagesend = messagesend + "," + md5(messagesend);
                        SmsManager sms = SmsManager.getDefault();
                        sms.sendTextMessage(redalertsmsnumber, null, messagesend, null, null);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("redalert", "2");
                        editor.putString("Triggerfrom", "Amber");
                        // "timerrunning" "0" keeps onCreate from resuming the countdown later.
                        editor.putString("timerrunning", "0");
                        editor.commit();
                        Intent intent = new Intent(SetAmberScreen.this, RedAlertActivate.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        ready = true;
                    }
                    ready = true;
                } else {
                    // Start and extend failures hand the failed call to ServiceCall.queueSignal.
                    ServiceCall.queueSignal(databaseHelper, call);
                }
            }
        });
    }

    /**
     * Handles the reply to a stop signal. The reply is only stored and no screen change follows;
     * a stop that fails is kept for the offline queue.
     */
    private void getStopSignalResponse(Call<SignalBeans> signalCall) {


        signalCall.enqueue(new Callback<SignalBeans>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<SignalBeans> call, Response<SignalBeans> response) {
                if (response.isSuccessful()) {
                    signalBeans = response.body();
                } else {
                    // A non-2xx stop reply is queued like a network failure.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<SignalBeans> call, Throwable t) {
                t.printStackTrace();
                ServiceCall.queueSignal(databaseHelper, call);
            }
        });
    }

    // initializing ID and setting initial values
    private void intialize_ID() {
        hourLoop = (LoopView) findViewById(R.id.loopView_hour);

        minuteLoop = (LoopView) findViewById(R.id.loopView_mint);
        // Hour items run 0 to maxHours inclusive, or 0 to 12 (13 items) without a limit; index and
        // value coincide, so the index the listener receives is the hour.
        if (maxHours != 0) {
            for (int i = 0; i <= maxHours; i++) {
                hourItems.add("" + i);
            }
        } else {
            for (int i = 0; i <= 12; i++) {
                hourItems.add("" + i);
            }
        }
        hourLoop.setCenterTextColor(getResources().getColor(R.color.white));
        minuteLoop.setCenterTextColor(getResources().getColor(R.color.white));

        hourLoop.setDividerColor(getResources().getColor(R.color.white));
        minuteLoop.setDividerColor(getResources().getColor(R.color.white));

        // listener on select hour
        hourLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                // The choice is saved only while toast is null, then read back so select_hours
                // equals the stored value.
                if (toast == null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("select_hours_preferences", i);
                    editor.commit();
                    select_hours = preferences.getInt("select_hours_preferences", 0);
                }
            }
        });
        hourLoop.setItems(hourItems);
        hourLoop.setInitPosition(0);

        // Minute items run 0 to maxMinutes − 1, or 0 to 58 without a limit, e.g. maxMinutes 30
        // gives 0 to 29; here too the index equals the minute.
        if (maxMinutes != 0) {
            for (int i = 0; i < maxMinutes; i++) {
                minuteItems.add("" + i);
            }
        } else {
            for (int i = 0; i < 59; i++) {
                minuteItems.add("" + i);
            }
        }

        //  listener on select min
        minuteLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {

                if (toast == null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("select_min_preferences", i);
                    editor.commit();
                    select_min = preferences.getInt("select_min_preferences", 0);
                }
            }
        });

        minuteLoop.setItems(minuteItems);

        countText = (TextView) findViewById(R.id.tv_count);
        Utility.text_font_helvetica(this, countText);
        titleText = (TextView) findViewById(R.id.tv_Title);

        amberTitleText = (TextView) findViewById(R.id.amber_title);


        Utility.text_font_helvetica(this, titleText);
        backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setPadding(10, 10, 10, 10);
        backImage.setOnClickListener(this);
        timerLayout = (LinearLayout) findViewById(R.id.rl_timmer);

        countText = (TextView) findViewById(R.id.tv_count);
        countText.setOnClickListener(this);
        startButton = (Button) findViewById(R.id.rl_start);
        startButton.setOnClickListener(this);
        extendButton = (Button) findViewById(R.id.rl_extend);
        extendButton.setEnabled(false);
        extendButton.setOnClickListener(this);

        stopButton = (Button) findViewById(R.id.rl_stop);
        stopButton.setEnabled(true);
        stopButton.setOnClickListener(this);

        // vibration on button click on start button
        startButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(50);
                // Returning false leaves the touch unconsumed, so after the 50 ms buzz the click
                // still reaches onClick.
                return false;
            }
        });
        // vibration on button click on extend button
        extendButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(50);
                return false;
            }
        });

        // vibration on button click on stop button
        stopButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(50);
                return false;
            }
        });

        // With no saved selection the wheels start at the configured minimum: "minambertimerhours"
        // positions the hour wheel and is stored; without it the minute wheel starts at 5 and
        // hours are 0.
        if (preferences.getInt("select_hours_preferences", 0) == 0 && preferences.getInt("select_min_preferences", 0) == 0) {

            if (!preferences.getString("minambertimerhours", "").isEmpty()) {
                hourLoop.setInitPosition(Integer.valueOf(preferences.getString("minambertimerhours", "")));
                // Inside this block the saved hour is 0, so this branch stores the minimum hour.
                if (preferences.getInt("select_hours_preferences", 0) == 0) {
                    select_hours = Integer.valueOf(preferences.getString("minambertimerhours", ""));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("select_hours_preferences", select_hours);
                    editor.commit();
                } else {
                    select_hours = preferences.getInt("select_hours_preferences", 0);
                }
            } else {
                minuteLoop.setInitPosition(5);
                if (minuteLoop.getSelectedItem()== 5) {
                    select_hours = 0;
                }
            }


            // A minimum-minute setting positions the minute wheel and is stored when the wheel
            // reports that position; without it the wheel starts at 5 and select_min is 5, so no
            // limits give 0 h 5 min.
            if (!preferences.getString("minambertimerminutes", "").isEmpty()) {
                minuteLoop.setInitPosition(Integer.valueOf(preferences.getString("minambertimerminutes", "")));
                if (minuteLoop.getSelectedItem() == Integer.valueOf(preferences.getString("minambertimerminutes", ""))) {
                    select_min = Integer.valueOf(preferences.getString("minambertimerminutes", ""));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("select_min_preferences", select_min);
                    editor.commit();
                }
            } else {
                minuteLoop.setInitPosition(5);
                if (minuteLoop.getSelectedItem() == 5) {
                    select_min = 5;
                }
            }


        }
        // If a selection was saved, it replaces the defaults, and the wheels show it.
        if (preferences.getInt("select_hours_preferences", 0) != 0) {
            select_hours = preferences.getInt("select_hours_preferences", 0);
            select_min = preferences.getInt("select_min_preferences", 0);
            hourLoop.setInitPosition(select_hours);
            minuteLoop.setInitPosition(select_min);
        }
        // Covers a saved selection of 0 hours with some minutes, which the check above does not
        // catch.
        if (preferences.getInt("select_min_preferences", 0) != 0) {
            select_hours = preferences.getInt("select_hours_preferences", 0);
            select_min = preferences.getInt("select_min_preferences", 0);
            hourLoop.setInitPosition(select_hours);
            minuteLoop.setInitPosition(select_min);
        }
    }

    /**
     * Places a SIP audio call from sender to recipient: a SipAudioCall whose listener adds no
     * behaviour, a session created by sipManager and registered for 30 seconds, then makeCall with
     * the given timeout in seconds.
     */
    private SipAudioCall myMakeAudioCall(Context context, SipProfile sender, SipProfile recipient, int timout) throws SipException {
        SipAudioCall.Listener listener = new SipAudioCall.Listener() {

            @Override
            public void onCalling(SipAudioCall call) {
                super.onCalling(call);
            }

            @Override
            public void onRinging(SipAudioCall call, SipProfile caller) {
                super.onRinging(call, caller);
            }

            @Override
            public void onRingingBack(SipAudioCall call) {
                super.onRingingBack(call);
            }

            @Override
            public void onCallEstablished(SipAudioCall call) {
            }

            @Override
            public void onCallEnded(SipAudioCall call) {
                super.onCallEnded(call);
            }

            @Override
            public void onCallBusy(SipAudioCall call) {
                super.onCallBusy(call);
            }

            @Override
            public void onCallHeld(SipAudioCall call) {
                super.onCallHeld(call);
            }

            @Override
            public void onChanged(SipAudioCall call) {
                super.onChanged(call);
            }

            @Override
            public void onError(SipAudioCall call, int errorCode, String errorMessage) {
                super.onError(call, errorCode, errorMessage);
            }

            @Override
            public void onReadyToCall(SipAudioCall call) {
                super.onReadyToCall(call);
            }
        };

        SipAudioCall audioCall = new SipAudioCall(context, sender);
        audioCall.setListener(listener);

        // create a new SIP session
        SipSession.Listener sessionListener = new SipSession.Listener() {
            @Override
            public void onCalling(SipSession session) {
                String id = session.getCallId();
                Log.d(TAG, "onCalling. call ID: " + id);
            }

            @Override
            public void onRinging(SipSession session, SipProfile sender, String sessionDescription) {
                super.onRinging(session, sender, sessionDescription);
            }

            @Override
            public void onCallBusy(SipSession session) {
                super.onCallBusy(session);
            }

            @Override
            public void onCallEnded(SipSession session) {
                super.onCallEnded(session);
            }

            @Override
            public void onCallEstablished(SipSession session, String sessionDescription) {
                super.onCallEstablished(session, sessionDescription);
            }


        };
        SipSession session = this.sipManager.createSipSession(sender, sessionListener);

        // A null session means the manager could not create one, reported as SipException.
        if (session == null)
            throw new SipException("Failed to create SipSession; Network available?");
        else {
            session.register(30);

            // The listener is set again after register, before the call starts on this session.
            session.setListener(sessionListener);
            audioCall.makeCall(recipient, session, timout);
            Log.d(TAG, "iD: " + session.getCallId());

            return audioCall;
        }
    }

    /**
     * When running is false the notifications start at once and then repeat every 10 s through
     * notifyRunnable's own repost; otherwise pending notification posts are cleared.
     */
    void startNotifications() {
        if (!running) {
            mainHandler = Test.getMainInstance();
            notifyRunnable.run();
        } else {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.removeCallbacks(notifyRunnable);
        }
    }

    // clears pending callbacks and the shared handler instances
    void resetHandlers() {
        // The current instances are fetched first so the removals below reach them;
        // Test.clearInstance then drops Test's copies while these fields still refer to the old
        // handlers.
        mainHandler = Test.getMainInstance();
        subHandler = Test.getSubInstance();
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacks(notifyRunnable);
        subHandler.removeCallbacks(null);
        Test.clearInstance();
    }

    /**
     * Posts the "Amber Alert" notification. On Android O and later it vibrates, creates channel
     * "my_channel_01" at maximum importance with sound, red light and vibration, and posts id 1;
     * older versions post id 101 with default sound, vibration and lights. Tapping either opens
     * this screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager;
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mNotificationManager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);

            PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, SetAmberScreen.class), 0);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Waits 1000 ms, then vibrates, pauses and vibrates again for 1000 ms each; -1 plays
            // the pattern once.
            long[] pattern = {1000, 1000, 1000, 1000, 1000};
            v.vibrate(pattern, -1);
            // The Stop and Extend actions share request code 0 but differ in action, so they are
            // separate PendingIntents for NotificationReceiver.
            Notification.Builder builder = new Notification.Builder(this, "my_channel_01")
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle("Amber Alert")
                    .setContentText("Amber Alert")
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pIntent)
                    .addAction(R.drawable.app_icon, "Stop", PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class).setAction("stop"), 0))
                    .addAction(R.drawable.app_icon, "Extend", PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class).setAction("extend"), 0));
            String CHANNEL_ID = "my_channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_MAX);

            notificationChannel.setSound(soundUri, audioAttributes);
            notificationChannel.setDescription("Amber Alert");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.shouldVibrate();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(pattern);
            notificationChannel.enableVibration(true);

            // Creating a channel whose id already exists is allowed, so each repeat notification
            // reuses it.
            mNotificationManager.createNotificationChannel(notificationChannel);
            mNotificationManager.notify(1, builder.build());
        } else {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);

            mBuilder.setContentTitle("Amber Alert");
            mBuilder.setTicker("Amber Alert");
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mBuilder.setSmallIcon(R.drawable.app_icon);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(this, 0,
                            new Intent(this, SetAmberScreen.class), 0);
            mBuilder.setContentIntent(contentIntent);
            int i = 101;
            mNotificationManager.notify(i, mBuilder.build());
        }
    }

    /**
     * Builds the signal call and hands it to getSignalResponse. IMEI and coordinates are read from
     * preferences rather than from the matching parameters; gpsPosition "1" blanks the
     * coordinates, and a non-empty eventStatus replaces statusType.
     */
    private void signal_Send(String signalDateTime, String signalImei, String signalNumber, String signalType, String signalLat, String signalLng, String postDateTime, String postType, String statusType, String signalInterval, String signalSpeed) {
        Call<SignalBeans> call;
        // coordinates are sent empty when gpsPosition is "1"
        if (!DashboardScreen.gpsPosition.isEmpty() && DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
            // Both branches of this conditional test the same thing, so only eventStatus decides
            // which status is sent. The latitude value is still parsed first (a missing one reads
            // as 0), and a non-numeric stored latitude throws at this point.
            if (Double.valueOf(preferences.getString("currentLATTITUDE", "0")) != 0.0 && new Utility().checkGpsStatusT(this)
                    ? !DashboardScreen.eventStatus.equalsIgnoreCase("")
                    : !DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                call = WebRequest.apiInterface.signal(signalDateTime, preferences.getString("IMEI_NUMBER", ""), signalNumber, signalType, "", "", postDateTime, postType, DashboardScreen.eventStatus, signalInterval, signalSpeed);
            } else {
                call = WebRequest.apiInterface.signal(signalDateTime, preferences.getString("IMEI_NUMBER", ""), signalNumber, signalType, "", "", postDateTime, postType, statusType, signalInterval, signalSpeed);
            }
        } else if (Double.valueOf(preferences.getString("currentLATTITUDE", "0")) != 0.0 && new Utility().checkGpsStatusT(this)
                ? !DashboardScreen.eventStatus.equalsIgnoreCase("")
                : !DashboardScreen.eventStatus.equalsIgnoreCase("")) {
            // Same status choice as above, now with the stored latitude and longitude.
            call = WebRequest.apiInterface.signal(signalDateTime, preferences.getString("IMEI_NUMBER", ""), signalNumber, signalType, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), postDateTime, postType, DashboardScreen.eventStatus, signalInterval, signalSpeed);
        } else {
            call = WebRequest.apiInterface.signal(signalDateTime, preferences.getString("IMEI_NUMBER", ""), signalNumber, signalType, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), postDateTime, postType, statusType, signalInterval, signalSpeed);
        }
        // Kept in signalCall, the field the stop path also writes.
        signalCall = call;
        getSignalResponse(signalCall);
    }

    /**
     * Same choice as signal_Send without the GPS-status test; the reply goes to
     * getStopSignalResponse, which stores or queues it but opens no screen.
     */
    private void signal_Send_stop(String signalDateTime, String signalImei, String signalNumber, String signalType, String signalLat, String signalLng, String postDateTime, String postType, String statusType, String signalInterval, String signalSpeed) {
        Call<SignalBeans> call;
        // coordinates are sent empty when gpsPosition is "1"
        if (!DashboardScreen.gpsPosition.isEmpty() && DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
            if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                call = WebRequest.apiInterface.signal(signalDateTime, preferences.getString("IMEI_NUMBER", ""), signalNumber, signalType, "", "", postDateTime, postType, statusType, signalInterval, signalSpeed);
            } else {
                call = WebRequest.apiInterface.signal(signalDateTime, preferences.getString("IMEI_NUMBER", ""), signalNumber, signalType, "", "", postDateTime, postType, DashboardScreen.eventStatus, signalInterval, signalSpeed);
            }
        } else if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
            call = WebRequest.apiInterface.signal(signalDateTime, preferences.getString("IMEI_NUMBER", ""), signalNumber, signalType, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), postDateTime, postType, statusType, signalInterval, signalSpeed);
        } else {
            call = WebRequest.apiInterface.signal(signalDateTime, preferences.getString("IMEI_NUMBER", ""), signalNumber, signalType, preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), postDateTime, postType, DashboardScreen.eventStatus, signalInterval, signalSpeed);
        }
        signalCall = call;
        getStopSignalResponse(signalCall);
    }

    /**
     * Resets the display only when CounterClass reports no time; with a countdown running it
     * changes nothing.
     */
    private void stopCountdown() {
        if (CounterClass.getFormatedTime() == null) {
            counter = null;
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("selectedHours");
            editor.remove("selectedMinutes");
            editor.apply();
            // Uses the spaced form "00 : 00 : 00", unlike the "HH:MM:SS" text timerTask writes.
            countText.setText("00 : 00 : 00");
            timerLayout.setVisibility(View.VISIBLE);
            countText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restarts the countdown with the current selection as its full length, replacing whatever
     * remained, e.g. 0 h 20 min gives 1,200,000 ms. Online, the extension is reported as AMEX
     * unless fcmstatus is "0".
     */
    @Override
    public void extendAmberTime() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification("Amber Timer Extended");
            }
            Calendar now = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            date_time = format.format(now.getTime());
            startDate = format.parse(format.format(now.getTime()));
            resetHandlers();
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.removeCallbacksAndMessages(notifyRunnable);
            nowDate = format.parse(date_time);

            long difference = startDate.getTime() - nowDate.getTime();

            int hourMillis = select_hours * 60 * 60 * 1000;
            int minuteMillis = select_min * 60 * 1000;
            // difference is 0 again, so 1 h 30 min gives 31.
            int countDownInterval = (int) (select_min + select_hours - difference);
            try {
                interval = String.valueOf(select_hours * 60 + select_min);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // If counter is null this throws into the outer catch and nothing after it runs;
            // otherwise the old countdown stops before a new one replaces it.
            counter.cancel();
            SharedPreferences.Editor editor = preferences.edit();
            // Committed before the trigger signal, which receives the same interval.
            editor.putString("timerrunning", "1");
            editor.putString("Triggerfrom", "AmberExtend");
            editor.putString("interval", interval);
            editor.commit();
            TriggerSignal.sendTriggerSignal(this, "", interval);
            // Fetched again after resetHandlers cleared Test's instances.
            mainHandler = Test.getMainInstance();
            counter = CounterClass.extendinitInstance(hourMillis + minuteMillis, countDownInterval);
            counter.start();
            // Without a network this method does not report the extension.
            if (isNetworkAvailable()) {
                messageType = "AMEX";
                value = "extend";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification("Amber Timer Extended");
                } else {
                    scheduleNotification(getNotification(this, "Amber Timer Extended"), 2000);
                }
                if (fcmstatus.equalsIgnoreCase("0")) {
                    showBuilder(this, "Request Failed", "Your data requests are restricted. Please contact Northwind");
                } else {
                    date = get_current_date();
                    time = get_current_time();
                    if (interval.equalsIgnoreCase("")) {
                        try {
                            interval = String.valueOf(select_hours * 60 + select_min);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    signal_Send(date + time, imei, number, "AMEX", lat, lng, date + time, postype, status, interval, speed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves the visible countdown text under "remainingTime", which onCreate reads back into
     * savedRemaining.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            remainingTime1 = countText.getText().toString();
            if (CounterClass.getFormatedTime() != "00:00:00") {
                preferences.edit().commit();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("remainingTime", remainingTime1);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Dispatches on the clicked view id: back, start, extend and stop.
     */
    @SuppressLint({"LongLogTag", "NewApi"})
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Back saves the visible countdown as onBackPressed does, opens TabHostActivity with a
            // slide animation and finishes.
            case R.id.iv_back:
                DashboardScreen.onbackPressForFingerPrint = true;
                remainingTime1 = countText.getText().toString();
                if (CounterClass.getFormatedTime() != "00:00:00") {
                    preferences.edit().commit();
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("remainingTime", remainingTime1);
                editor.commit();
                startActivity(new Intent(SetAmberScreen.this, TabHostActivity.class));
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                finish();
                break;


            // Timer Start Button
            case R.id.rl_start:


                // Start needs both GPS status and location enabled; failing either shows the
                // matching prompt.
                if (Utility.checkGpsStatus(this)) {
                    if (isLocationEnable()) {
                        // Compared with "00 : 00 " exactly, so other spacings pass this check.
                        if (countText.getText().toString().equalsIgnoreCase("00 : 00 ")) {
                            showBuilder(this, "Error", "Please select time to start timer");
                        } else if (CounterClass.getFormatedTime() == null) {
                            // Starting happens only when no countdown is running; with one running
                            // the final else calls stopCountdown.
                            int min = minuteLoop.getSelectedItem();

                            // select_min is set to match the wheel only when the wheel sits on the
                            // default position: the configured minimum, or 5 without one.
                            if (!preferences.getString("minambertimerminutes", "").isEmpty()) {
                                if (min == Integer.valueOf(preferences.getString("minambertimerminutes", ""))) {
                                    select_min = Integer.valueOf(preferences.getString("minambertimerminutes", ""));

                                }
                            } else {
                                if (min == 5) {
                                    select_min = 5;
                                }
                            }
                            int totalMinTimer = select_hours * 60 + select_min;
                            int mintoalMinTimer = 0;
                            int maxtoalMinTimer = 0;

                            // With a minimum-minute setting the bounds are total minutes, e.g.
                            // minimum 0 h 10 and maximum 2 h 0 give 10 and 120; all four settings
                            // must then hold integers, or Integer.valueOf throws.
                            if (!preferences.getString("minambertimerminutes", "").isEmpty()) {
                                mintoalMinTimer = Integer.valueOf(preferences.getString("minambertimerminutes", "")) + Integer.valueOf(preferences.getString("minambertimerhours", "")) * 60;
                                maxtoalMinTimer = Integer.valueOf(preferences.getString("maxambertimerminutes", "")) + Integer.valueOf(preferences.getString("maxambertimerhours", "")) * 60;
                            }

                            // Accepted when within the configured bounds, or at least 5 minutes
                            // when none are set: with bounds 10 to 120, 90 starts while 5 or 150
                            // is rejected.
                            if ((!preferences.getString("minambertimerminutes", "").isEmpty() && (totalMinTimer >= mintoalMinTimer) && (totalMinTimer <= maxtoalMinTimer)) || (preferences.getString("minambertimerminutes", "").isEmpty() && totalMinTimer >= 5)) {
                                countText.setVisibility(View.VISIBLE);
                                timerLayout.setVisibility(View.INVISIBLE);

                                try {
                                    interval = String.valueOf(select_hours * 60 + select_min);
                                } catch (NumberFormatException e1) {
                                    e1.printStackTrace();
                                }
                                // AMBERTIME holds the hours and AMBERTIME_min the minutes;
                                // "timerrunning" "1" lets onCreate resume the loop.
                                SharedPreferences.Editor startEditor = preferences.edit();
                                startEditor.putString("selectedstartmin", String.valueOf(select_hours));
                                startEditor.putString("AMBERTIME", String.valueOf(select_hours));
                                startEditor.putString("AMBERTIME_min", String.valueOf(select_min));
                                startEditor.putString("timerrunning", "1");
                                startEditor.putString("interval", interval);
                                startEditor.putString("Triggerfrom", "AmberStart");
                                startEditor.commit();
                                TriggerSignal.sendTriggerSignal(this, "", interval);
                                date = get_current_date();
                                time = get_current_time();
                                // Online: notify, then call (the SIP dialog when "SipCall" is "1",
                                // else a phone call) and send AMST; fcmstatus "0" skips both the
                                // call and the signal.
                                if (isNetworkAvailable()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        String message = "Amber timer activated!";
                                        notification(message);
                                    } else {
                                        scheduleNotification(getNotification(this, "Amber timer activated!"), 2000);
                                    }
                                    messageType = "AMST";
                                    value = "start";
                                    if (fcmstatus.equalsIgnoreCase("0")) {
                                        showBuilder(SetAmberScreen.this, "Request Failed", "Your data requests are restricted. Please contact Northwind");
                                    } else {
                                        if (interval.equalsIgnoreCase("")) {
                                            try {
                                                interval = String.valueOf(select_hours * 60 + select_min);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (sipEnable.equalsIgnoreCase("1")) {
                                            showDialogForSip(SetAmberScreen.this);
                                        } else {
                                            // Encoding keeps characters such as # from being
                                            // parsed as a URI fragment; an empty
                                            // "AmberAlertNumber" falls back to a built-in number.
                                            String uri = "tel:" + URLEncoder.encode(preferences.getString("AmberAlertNumber", "").equalsIgnoreCase("") ? "01632960123" : preferences.getString("AmberAlertNumber", ""));
                                            callIntent = new Intent(Intent.ACTION_CALL);
                                            callIntent.setData(Uri.parse(uri));
                                            startActivity(callIntent);
                                        }
                                        signal_Send(date + time, imei, number, messageType, lat, lng, date + time, postype, status, interval, speed);

                                    }
                                } else {
                                    // Offline the phone call still happens; the event is stored in
                                    // the database or, when "sms" is "1", composed as a text for
                                    // Session.
                                    if (!preferences.getString("sms", "").equalsIgnoreCase("1")) {
                                        messageType = "AMST";
                                        AllSignalModel allSignalModel = new AllSignalModel();
                                        allSignalModel.setSpeed(speed);
                                        allSignalModel.setImei(imei);
                                        allSignalModel.setInterval(interval);
                                        allSignalModel.setStatusType(DashboardScreen.eventStatus.equalsIgnoreCase("") ? status : DashboardScreen.eventStatus);
                                        allSignalModel.setPostType(postype);
                                        allSignalModel.setPostDateTime(getCurrentDate() + getCurrentTimeDB());
                                        if (!DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                                            allSignalModel.setCurrentLng(lng);
                                            allSignalModel.setCurrentLat(lat);
                                        } else {
                                            allSignalModel.setCurrentLng(" ");
                                            allSignalModel.setCurrentLat(" ");
                                        }
                                        allSignalModel.setMessageType(messageType);
                                        allSignalModel.setNumber(number);
                                        allSignalModel.setDate(getCurrentDate());
                                        allSignalModel.setTime(getCurrentTimeDB());
                                        databaseHelper.createProductTable(allSignalModel);
                                        String uri = "tel:" + URLEncoder.encode(preferences.getString("AmberAlertNumber", "").equalsIgnoreCase("") ? "01632960123" : preferences.getString("AmberAlertNumber", ""));
                                        callIntent = new Intent(Intent.ACTION_CALL);
                                        callIntent.setData(Uri.parse(uri));
                                        startActivity(callIntent);
                                    } else {
                                        messageType = "AMST";
                                        if (!DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                                            messagesend = prt + "," + date + time + "," + imei + "," + number + "," + messageType + "," + preferences.getString("currentLATTITUDE", "") + "," + preferences.getString("currentLONGITUDE", "") + "," + date + time + "," + postype + "," + status + "," + interval + "," + speed;
                                        } else {
                                            messagesend = prt + "," + date + time + "," + imei + "," + number + "," + messageType + ", , ," + date + time + "," + postype + "," + status + "," + interval + "," + speed;

                                        }
                                        messagesend = messagesend + "," + md5(messagesend);
                                        DashboardScreen.sMessageType = messagesend;
                                        Session mSession = new Session(this);
                                        Session.getSmsCallBack(messageType);
                                        String uri = "tel:" + URLEncoder.encode(preferences.getString("AmberAlertNumber", "").equalsIgnoreCase("") ? "01632960123" : preferences.getString("AmberAlertNumber", ""));
                                        callIntent = new Intent(Intent.ACTION_CALL);
                                        callIntent.setData(Uri.parse(uri));
                                        startActivity(callIntent);
                                    }
                                }
                                // The running layout is set here at once rather than waiting for
                                // the first timerTask pass.
                                amberTitleText.setVisibility(View.INVISIBLE);
                                startButton.setEnabled(false);
                                startButton.setBackground(getResources().getDrawable(R.drawable.ic_buttonpurplebackground));
                                stopButton.setEnabled(true);
                                stopButton.setBackground(getResources().getDrawable(R.drawable.amber_button_drawable));
                                extendButton.setEnabled(true);
                                extendButton.setBackground(getResources().getDrawable(R.drawable.amber_button_drawable));


                                // Any earlier loop is removed so a single timerTask runs.
                                subHandler.removeCallbacks(timerTask);
                                subHandler.removeCallbacksAndMessages(null);
                                try {
                                    calendar = Calendar.getInstance();
                                    dateFormat = new SimpleDateFormat("HH:mm:ss");
                                    date_time = dateFormat.format(calendar.getTime());
                                    startDate = dateFormat.parse(dateFormat.format(calendar.getTime()));
                                    nowDate = dateFormat.parse(date_time);

                                    long difference = startDate.getTime() - nowDate.getTime();

                                    int hourMillis = select_hours * 60 * 60 * 1000;
                                    int minuteMillis = select_min * 60 * 1000;

                                    int hoursPlusMinutes = select_hours + select_min;
                                    int total = hourMillis + minuteMillis;
                                    // difference is 0, so for 1 h 30 min total is 5,400,000 ms and
                                    // countDownInterval 31.
                                    int countDownInterval = (int) (hoursPlusMinutes - difference);
                                    // Both services start before the countdown; the first
                                    // timerTask pass follows 64 ms later.
                                    startService(new Intent(getApplicationContext(), AmberService.class));
                                    startService(new Intent(getApplicationContext(), AmberIntentService.class));
                                    // Handlers are fetched again if subHandler is null.
                                    if (subHandler == null) {
                                        subHandler = Test.getSubInstance();
                                        mainHandler = Test.getMainInstance();
                                    }
                                    // initInstance creates the countdown for total milliseconds;
                                    // timerTask reads its formatted time on each pass.
                                    counter = CounterClass.initInstance(total, countDownInterval);
                                    counter.start();
                                    subHandler.postDelayed(timerTask, 64);
                                } catch (Exception e) {
                                }
                                messageType = "AMST";
                            } else {
                                // Explains the rejection: above the maximum, 150 reads "2 hours 30
                                // minutes", 60 reads "1 hour", 45 reads "45 minutes"; below the
                                // minimum it names hours when the minimum minutes are "0", else
                                // minutes; without limits it names 5 minutes.
                                String title = "Error";
                                String message = "";
                                if (!preferences.getString("minambertimerminutes", "").isEmpty()) {
                                    if (totalMinTimer >= mintoalMinTimer) {
                                        if (totalMinTimer >= maxtoalMinTimer) {
                                            if (maxtoalMinTimer > 60) {
                                                int hr = maxtoalMinTimer / 60;
                                                int min2 = maxtoalMinTimer % 60;
                                                message = "Maximum time allowed " + String.valueOf(hr) + " hours " + String.valueOf(min2) + " minutes";
                                            } else if (maxtoalMinTimer == 60) {
                                                message = "Maximum time allowed " + String.valueOf(1) + " hour";
                                            } else {
                                                message = "Maximum time allowed " + String.valueOf(maxtoalMinTimer) + " minutes";
                                            }
                                            showBuilder(this, title, message);
                                        }
                                    } else {
                                        if (preferences.getString("minambertimerminutes", "").equalsIgnoreCase("0")) {
                                            message = "Amber timer must not be less than " + preferences.getString("minambertimerhours", "") + " hour";
                                        } else {
                                            message = "Amber timer must not be less than " + preferences.getString("minambertimerminutes", "") + " minutes";
                                        }
                                        showBuilder(this, title, message);
                                    }
                                } else {
                                    message = "Amber timer must not be less than 5 minutes";
                                    showBuilder(this, title, message);
                                }
                                // The wheels stay visible so another duration can be picked.
                                countText.setVisibility(View.INVISIBLE);
                                timerLayout.setVisibility(View.VISIBLE);
                            }
                        } else {

                            stopCountdown();
                        }
                    } else {
                        checkLocationEnable(this);
                    }
                } else {
                    gpsCheck(this);
                }

                break;

            // Extend replaces the countdown with one as long as the current selection, then
            // reports AMEX online, or stores or composes it offline. A null counter throws at
            // cancel into the catch, so no new countdown starts, but the report below still
            // follows.
            case R.id.rl_extend:
                if (Utility.checkGpsStatus(this)) {
                    if (isLocationEnable()) {

                        amberTitleText.setVisibility(View.INVISIBLE);

                        extendButton.setEnabled(true);
                        if (countText.getText().toString().equalsIgnoreCase("00 : 00 ")) {
                            showBuilder(this, "Error", "Please select time to start timer");
                        } else {
                            countText.setVisibility(View.VISIBLE);
                            timerLayout.setVisibility(View.INVISIBLE);
                            value = "extend";

                            try {
                                calendar = Calendar.getInstance();
                                dateFormat = new SimpleDateFormat("HH:mm:ss");
                                date_time = dateFormat.format(calendar.getTime());
                                startDate = dateFormat.parse(dateFormat.format(calendar.getTime()));
                                resetHandlers();
                                mainHandler.removeCallbacksAndMessages(null);
                                mainHandler.removeCallbacksAndMessages(notifyRunnable);
                                nowDate = dateFormat.parse(date_time);

                                long difference = startDate.getTime() - nowDate.getTime();

                                int hourMillis = select_hours * 60 * 60 * 1000;
                                int minuteMillis = select_min * 60 * 1000;

                                int hoursPlusMinutes = select_hours + select_min;

                                int total = hourMillis + minuteMillis;
                                int countDownInterval = (int) (hoursPlusMinutes - difference);

                                try {
                                    interval = String.valueOf(select_hours * 60 + select_min);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                // Cancelled before extendinitInstance replaces counter, so the old
                                // and new countdowns do not run together.
                                counter.cancel();
                                SharedPreferences.Editor extendEditor = preferences.edit();
                                extendEditor.putString("timerrunning", "1");
                                extendEditor.putString("Triggerfrom", "AmberExtend");
                                extendEditor.putString("interval", interval);
                                extendEditor.commit();
                                TriggerSignal.sendTriggerSignal(this, "", interval);
                                mainHandler = Test.getMainInstance();
                                counter = CounterClass.extendinitInstance(total, countDownInterval);
                                counter.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Network condition Start
                            if (isNetworkAvailable()) {
                                messageType = "AMEX";
                                value = "extend";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    notification("Amber Timer Extended");
                                } else {
                                    scheduleNotification(getNotification(this, "Amber Timer Extended"), 2000);
                                }
                                if (fcmstatus.equalsIgnoreCase("0")) {
                                    showBuilder(SetAmberScreen.this, "Request Failed", "Your data requests are restricted. Please contact Northwind");
                                } else {
                                    date = get_current_date();
                                    time = get_current_time();

                                    if (interval.equalsIgnoreCase("")) {

                                        try {
                                            interval = String.valueOf(select_hours * 60 + select_min);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }

                                    }


                                    signal_Send(date + time, imei, number, messageType, lat, lng, date + time, postype, status, interval, speed);

                                }
                            } else {
                                if (!preferences.getString("sms", "").equalsIgnoreCase("1")) {

                                    messageType = "AMEX";
                                    AllSignalModel allSignalModel = new AllSignalModel();
                                    allSignalModel.setSpeed(speed);
                                    allSignalModel.setImei(imei);
                                    allSignalModel.setInterval(interval);
                                    allSignalModel.setStatusType(DashboardScreen.eventStatus.equalsIgnoreCase("") ? status : DashboardScreen.eventStatus);
                                    allSignalModel.setPostType(postype);
                                    allSignalModel.setPostDateTime(getCurrentDate() + getCurrentTimeDB());
                                    if (!DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                                        allSignalModel.setCurrentLng(lng);
                                        allSignalModel.setCurrentLat(lat);
                                    } else {
                                        allSignalModel.setCurrentLng(" ");
                                        allSignalModel.setCurrentLat(" ");
                                    }
                                    allSignalModel.setMessageType(messageType);
                                    allSignalModel.setNumber(number);
                                    allSignalModel.setDate(getCurrentDate());
                                    allSignalModel.setTime(getCurrentTimeDB());
                                    databaseHelper.createProductTable(allSignalModel);
                                } else {
                                    messageType = "AMEX";
                                    if (!DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                                        messagesend = prt + "," + date + time + "," + imei + "," + number + "," + messageType + "," + lat + "," + lng + "," + date + time + "," + postype + "," + status + "," + interval + "," + speed;
                                    } else {
                                        messagesend = prt + "," + date + time + "," + imei + "," + number + "," + messageType + ", , ," + date + time + "," + postype + "," + status + "," + interval + "," + speed;
                                    }
                                    messagesend = messagesend + "," + md5(messagesend);
                                    DashboardScreen.sMessageType = messagesend;
                                    Session mSession = new Session(this);
                                    Session.getSmsCallBack(messageType);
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
            // Timer Stop Button
            case R.id.rl_stop:
                // Stop cancels and clears the countdown, resets the wheels, handlers, buttons and
                // preferences, stops AmberService, then reports AMSP online or stores or composes
                // it offline.
                if (Utility.checkGpsStatus(this)) {
                    if (isLocationEnable()) {
                        if (countText.getText().toString().equalsIgnoreCase("00 : 00")) {
                            showBuilder(this, "Error", "Please select time to start timer");
                        } else {


                            // Read before CounterClass is reset, so the cancel notification
                            // further down knows whether a countdown was showing.
                            String stoppedTime = CounterClass.getFormatedTime();
                            try {
                                counter = CounterClass.getInstance();
                                CounterClass.setFormatedTime();
                                counter.cancel();
                                counter.clear();
                                counter = null;
                                Session.getAmberStartWidget();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Wheels return to 0 hours and the default minute: the configured
                            // minimum, or 5 without one.
                            hourLoop.setCurrentPosition(0);
                            minuteLoop.setCurrentPosition(0);

                            minuteLoop.setItems(minuteItems);
                            if (!preferences.getString("minambertimerminutes", "").isEmpty()) {
                                minuteLoop.setInitPosition(Integer.valueOf(preferences.getString("minambertimerminutes", "")));
                            } else {
                                minuteLoop.setInitPosition(5);
                            }
                            hourLoop.setItems(hourItems);
                            hourLoop.setInitPosition(0);
                            resetHandlers();
                            mainHandler.removeCallbacksAndMessages(null);
                            mainHandler.removeCallbacksAndMessages(notifyRunnable);

                            countText.setVisibility(View.INVISIBLE);
                            timerLayout.setVisibility(View.VISIBLE);
                            startButton.setEnabled(true);
                            startButton.setBackground(getResources().getDrawable(R.drawable.amber_button_drawable));

                            stopButton.setEnabled(false);
                            stopButton.setBackground(getResources().getDrawable(R.drawable.ic_buttonbackground));

                            extendButton.setEnabled(false);
                            extendButton.setBackground(getResources().getDrawable(R.drawable.ic_buttonbackground));


                            try {
                                resetHandlers();
                                SharedPreferences.Editor stopEditor = preferences.edit();
                                stopEditor.remove("selectedHours");
                                stopEditor.remove("selectedMinutes");
                                stopEditor.remove("timerrunning");
                                stopEditor.remove("millisInFuture");

                                // The removals are applied first; the values written next go out
                                // in a separate commit, leaving "timerrunning" as "0".
                                stopEditor.apply();
                                stopEditor.putString("timerrunning", "0");
                                stopEditor.putString("Triggerfrom", "AmberStop");
                                stopEditor.putInt("select_min_preferences", 0);
                                stopEditor.putInt("select_hours_preferences", 0);
                                stopEditor.commit();
                                stopService(new Intent(getApplicationContext(), AmberService.class));
                                try {
                                    // Computed before the selection is zeroed below, so the stop
                                    // signal carries the stopped duration.
                                    interval = String.valueOf(select_hours * 60 + select_min);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                TriggerSignal.sendTriggerSignal(this, "", interval);

                                // The cancel notification is shown only if CounterClass
                                // reported a time before the reset above.
                                if (stoppedTime != null) {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        String message = "Amber timer cancelled";
                                        notification(message);
                                    } else {
                                        scheduleNotification(getNotification(this, "Amber timer cancelled"), 2000);
                                    }
                                }


                                // The selection is zeroed last, after interval and the
                                // notification have used it.
                                select_min = 0;
                                select_hours = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Network condition Start
                            if (isNetworkAvailable()) {
                                value = "stop";
                                messageType = "AMSP";
                                if (fcmstatus.equalsIgnoreCase("0")) {
                                    showBuilder(SetAmberScreen.this, "Request Failed", "Your data requests are restricted. Please contact Northwind");
                                } else {
                                    date = get_current_date();
                                    time = get_current_time();
                                    // Stop replies go to getStopSignalResponse, which opens no
                                    // screen.
                                    signal_Send_stop(date + time, imei, number, messageType, lat, lng, date + time, postype, status, interval, speed);
                                }
                            } else {
                                if (!preferences.getString("sms", "").equalsIgnoreCase("1")) {
                                    messageType = "AMSP";
                                    AllSignalModel allSignalModel = new AllSignalModel();
                                    allSignalModel.setSpeed(speed);
                                    allSignalModel.setImei(imei);
                                    allSignalModel.setInterval(interval);
                                    allSignalModel.setStatusType(DashboardScreen.eventStatus.equalsIgnoreCase("") ? status : DashboardScreen.eventStatus);
                                    allSignalModel.setPostType(postype);
                                    allSignalModel.setPostDateTime(getCurrentDate() + getCurrentTimeDB());
                                    if (!DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                                        allSignalModel.setCurrentLng(lng);
                                        allSignalModel.setCurrentLat(lat);
                                    } else {
                                        allSignalModel.setCurrentLng(" ");
                                        allSignalModel.setCurrentLat(" ");
                                    }
                                    allSignalModel.setMessageType(messageType);
                                    allSignalModel.setNumber(number);
                                    allSignalModel.setDate(getCurrentDate());
                                    allSignalModel.setTime(getCurrentTimeDB());
                                    databaseHelper.createProductTable(allSignalModel);
                                } else {
                                    messageType = "AMSP";
                                    if (!DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                                        messagesend = prt + "," + date + time + "," + imei + "," + number + "," + messageType + "," + preferences.getString("currentLATTITUDE", "") + "," + preferences.getString("currentLONGITUDE", "") + "," + date + time + "," + postype + "," + status + "," + interval + "," + speed;
                                    } else {
                                        messagesend = prt + "," + date + time + "," + imei + "," + number + "," + messageType + ", , ," + date + time + "," + postype + "," + status + "," + interval + "," + speed;
                                    }
                                    messagesend = messagesend + "," + md5(messagesend);
                                    DashboardScreen.sMessageType = messagesend;
                                    Session mSession = new Session(this);
                                    Session.getSmsCallBack(messageType);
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
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        // Each resume prompts again for GPS and location and stops MyService.
        super.onResume();
        gpsCheck(this);
        checkLocationEnable(this);
        try {
            stopService(new Intent(getApplicationContext(), MyService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When the app is in the background it is brought forward and "SIPDIALOG" is set to "1";
     * otherwise the SIP dialog shows at once.
     */
    @Override
    public void showDialogView() {
        if (isAppIsInBackground(this)) {
            launchAppByPackage("com.orbisalertNew", this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("SIPDIALOG", "1");
            editor.commit();
        } else {
            showDialogForSip(this);
        }
    }

    /**
     * Stop requested through Session: preferences are reloaded from the application context and,
     * when "STATUS" is "1" and a countdown object exists, the stop-button reset runs, the widget
     * and both amber services stop, the phone vibrates for one second and AMSP is sent through
     * signal_Send. Without "STATUS" "1" a login toast appears.
     */
    @Override
    public void sotpAmberTime() {
        try {

            preferences = OrbisRedAlert.getAppContext().getSharedPreferences(GlobalConstants.PREF_NAME, 0);
            if (preferences.getString("STATUS", "").equalsIgnoreCase("1")) {

                try {
                    counter = CounterClass.getInstance();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With no countdown object nothing is reset or sent.
                if (counter != null) {


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String message = "Amber timer cancelled";
                        notification(message);
                    }

                    hourLoop.setCurrentPosition(0);
                    minuteLoop.setCurrentPosition(0);

                    minuteLoop.setItems(minuteItems);
                    if (!preferences.getString("minambertimerminutes", "").isEmpty()) {
                        minuteLoop.setInitPosition(Integer.valueOf(preferences.getString("minambertimerminutes", "")));
                    } else {
                        minuteLoop.setInitPosition(5);
                    }
                    hourLoop.setItems(hourItems);
                    hourLoop.setInitPosition(0);
                    resetHandlers();

                    countText.setVisibility(View.INVISIBLE);
                    timerLayout.setVisibility(View.VISIBLE);
                    startButton.setEnabled(true);
                    startButton.setBackground(getResources().getDrawable(R.drawable.amber_button_drawable));
                    stopButton.setEnabled(false);
                    stopButton.setBackground(getResources().getDrawable(R.drawable.ic_buttonbackground));
                    extendButton.setEnabled(false);
                    extendButton.setBackground(getResources().getDrawable(R.drawable.ic_buttonbackground));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("amberRunning", "");
                    editor.putString("amberTimerRunning", "0");
                    editor.commit();
                    resetHandlers();


                    Intent widgetServiceIntent = new Intent(OrbisRedAlert.getAppContext(), UpdateWidgetService.class);
                    OrbisRedAlert.getAppContext().stopService(widgetServiceIntent);
                    Intent amberIntentServiceIntent = new Intent(OrbisRedAlert.getAppContext(), AmberIntentService.class);
                    OrbisRedAlert.getAppContext().stopService(amberIntentServiceIntent);

                    Intent amberService = new Intent(OrbisRedAlert.getAppContext(), AmberService.class);
                    OrbisRedAlert.getAppContext().stopService(amberService);
                    Vibrator v = (Vibrator) OrbisRedAlert.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 1000 milliseconds
                    v.vibrate(1000);

                    try {
                        counter = CounterClass.getInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Both loops are cleared: notifications on mainHandler and timer passes on
                    // subHandler.
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.removeCallbacksAndMessages(notifyRunnable);

                    subHandler.removeCallbacksAndMessages(null);
                    SharedPreferences.Editor editor1 = preferences.edit();
                    editor1.remove("selectedHours");
                    editor1.remove("selectedMinutes");
                    editor1.remove("timerrunning");
                    editor1.remove("selectedMinutes");
                    editor1.remove("millisInFuture");

                    // As in the stop button, the removals are applied before the new values are
                    // committed.
                    editor1.apply();
                    editor1.putString("timerrunning", "0");
                    editor1.putString("Triggerfrom", "AmberStop");
                    editor1.putInt("select_min_preferences", 0);
                    editor1.putInt("select_hours_preferences", 0);
                    editor1.commit();

                    CounterClass.setFormatedTime();
                    counter.cancel();
                    counter.clear();
                    counter = null;
                    Session.getAmberStartWidget();
                    date = get_current_date();
                    time = get_current_time();
                    // The values come from preferences rather than fields, the interval sent is
                    // the "minambertimerminutes" setting, and the reply goes to getSignalResponse.
                    signal_Send(date + time, preferences.getString("IMEI_NUMBER", ""), preferences.getString("number", ""), "AMSP", preferences.getString("currentLATTITUDE", ""), preferences.getString("currentLONGITUDE", ""), date + time, "GPS", "", preferences.getString("minambertimerminutes", ""), "v1.2.0");


                }


            } else

            {
                Toast.makeText(OrbisRedAlert.getAppContext(), "Please Login First", Toast.LENGTH_SHORT).show();

            }

        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Schedules AmberService 5 seconds ahead with a wake-up alarm suited to the API level: set
     * before KitKat, setExact on KitKat and Lollipop, setExactAndAllowWhileIdle from Marshmallow
     * on.
     */
    public void startAmberServiceByAlarm() {
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AmberService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        if (apiVersion < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, pendingIntent);
        } else if (Build.VERSION_CODES.KITKAT <= apiVersion && apiVersion < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, pendingIntent);
        } else if (apiVersion >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, pendingIntent);
        }
    }

    /**
     * SIP callbacks may arrive off the main thread, so the toast and the label update go through
     * runOnUiThread; "connected" matches STATE_CONNECTED regardless of case.
     */
    @Override
    public void updateStatus(final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SetAmberScreen.this, "" + message, Toast.LENGTH_SHORT).show();
                if (message.equalsIgnoreCase("connected")) {
                    if (txtCallState != null) {
                        txtCallState.setText("Connected");
                    }

                }
            }
        });
    }

}
