/*
 * Lets the user switch fall detection on or off and run a no-movement countdown that sends an
 * alert signal and places a call each time it expires. onCreate loads saved choices from shared
 * preferences and builds the fixed message fields, then intialize_ID wires the switches, the
 * spinner and the minute and second wheels. Turning the move switch on goes through
 * disablePowerSaver (and onActivityResult when an exemption is requested) to startTimer, which
 * starts the SecondCounterClass countdown and the background services. counterRunnable polls that
 * counter every second and calls timerreste when it reads 00:00:00. Static fields such as
 * savedMinute, savedSecond, flag, counter, fallHandler, startDate, endDate and lastSignalTime
 * outlive any one instance of this screen.
 */
package com.torlenix.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.SwitchCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.MyService;
import com.torlenix.Util.NoMovementService;
import com.torlenix.Util.ServiceCall;
import com.torlenix.Util.Session;
import com.torlenix.Util.Utility;
import com.torlenix.interfaces.OnSipDialogShowService;
import com.torlenix.model.AllSignalModel;
import com.torlenix.model.SignalBeans;
import com.torlenix.net.AmberService;
import com.torlenix.net.FallHandler;
import com.torlenix.net.TriggerSignal;
import com.torlenix.net.WebRequest;
import com.torlenix.notifications.SecondCounterClass;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FallMoveDetectActivity extends OrbisActivity
        implements OnSipDialogShowService, View.OnClickListener {
    /**
     * Minutes and seconds picked on the wheels; onCreate restores them from preferences,
     * startTimer turns them into the countdown length, and stopCounter sets them back to 0.
     */
    static int savedMinute;
    static int savedSecond;
    /**
     * Arm flag for the fall switch: the touch listener sets it only when GPS and location checks
     * pass, and the checked-change listener acts only while it is true, clearing it first.
     */
    public static boolean isFallDetect = false;
    /**
     * Arm flag for the move switch, set on every touch and cleared by the checked-change listener
     * before it acts, so setChecked calls made by the code itself do nothing.
     */
    public static boolean isFallMovement = false;
    public static String fallDetected = "";
    Boolean secondLoopReady;
    Boolean minuteLoopReady;
    TextView timeText;
    TextView fallStatusText, moveStatusText;
    Calendar calendar;
    SimpleDateFormat timeFormat;
    String formattedTime;
    Toast toast;
    SwitchCompat fallDetectSwitch, moveSwitch;
    WebRequest webRequest;
    Call<SignalBeans> signalCall2;
    SignalBeans signalBeans;
    String statusTypeValue = "";
    String currentDate;
    String currentTime;
    String dateTime;
    String imei;
    String phoneNumber;
    String eventType;
    String latitude;
    String longitude;
    String timestamp;
    String postType;
    String statusType;
    String interval;
    String appVersion;
    TelephonyManager telephonyManager;
    /**
     * When this stored value is "0", sendMoveSignal sends or stores nothing and timerreste places
     * no call.
     */
    String fcmSignalStatus = "";
    String fcmSignalMessage = "";
    String redAlertSmsNumber = "";
    LinearLayout timerLayout;
    TextView countText;
    TextView noMoveText;
    /**
     * Static countdown that startTimer and timerreste replace and stopCounter ends;
     * counterRunnable reads its formatted time.
     */
    static SecondCounterClass counter;
    Intent callIntent;
    String sendLatitude;
    String sendLongitude;
    String savedMinuteText = "";
    String savedSecondText = "";
    LoopView minuteLoopView;
    LoopView secondLoopView;
    /**
     * A stored "0" means the no-movement countdown was running, so onCreate shows it as ON; any
     * other value resets it to OFF.
     */
    String savedMoveChecked = "";
    /**
     * When "0", intialize_ID attaches no checked-change listener to the fall switch and no
     * selection listener to the spinner; "1" keeps the spinner enabled in the configured branch.
     */
    String allowUser = "";
    String savedFallDetected = "";
    /**
     * Read from preferences in onCreate; it selects which setup branch intialize_ID uses and, when
     * set, is parsed into flag.
     */
    String fallDetectEnabled = "";
    Spinner fallStatusSpinner;
    /**
     * In the configured branch, intialize_ID selects this value minus one, so "3" selects spinner
     * index 2; the spinner listener writes the index itself back under this key.
     */
    String fallSensitivity = "";
    String fullMessage = "";
    String rawMessage = "";
    String messagePrefix = "PRT";
    /**
     * Set once in onCreate from md5(rawMessage); sendMoveSignal appends this same value to the
     * message it builds for a stored record, while a texted message carries the md5 of its own
     * fields.
     */
    String checksum = "";
    private DatabaseHelper databaseHelper;
    private BroadcastReceiver broadcastReceiver;
    /**
     * 1 while fall detection is on and 0 while it is off; the fall switch listener chooses which
     * way to toggle from this value, not from the switch state.
     */
    public static int flag = 0;
    /**
     * Handler that runs counterRunnable; it is static, so a new instance of this screen picks up
     * the one already in use.
     */
    static Handler fallHandler;
    Runnable counterRunnable;
    /**
     * Set to 0 when the countdown starts or restarts and to 1 when it is stopped or reset.
     */
    private int moveflag = 0;
    /**
     * Both set in startTimer and read again in timerreste to work out moveTimer.
     */
    static Date startDate;
    static Date endDate;
    String savedMoveDetection;
    private String sipEnable = "";
    private Session mSession;
    /**
     * Holds the last currentTime parsed as an int whenever a signal is sent or queued.
     */
    static int lastSignalTime;

    /**
     * Returns "" for null or empty input and otherwise upper-cases only the first character, so
     * "abc" gives "Abc" and "Abc" comes back unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Runs the request asynchronously and keeps the body in signalBeans only for a successful HTTP
     * status; a failure is only printed, with no retry and no message to the user.
     */
    private void getSignalResponse(Call<SignalBeans> signalCall) {
        signalCall.enqueue(new Callback<SignalBeans>() {
            @Override
            public void onResponse(Call<SignalBeans> call, Response<SignalBeans> response) {
                if (response.isSuccessful()) {
                    signalBeans = response.body();
                }
            }

            @Override
            public void onFailure(Call<SignalBeans> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Uses the fields onCreate reads from preferences (allowUser, savedFallDetected,
     * fallDetectEnabled, fallSensitivity), so onCreate must load them before calling this.
     */
    private void intialize_ID() {
        noMoveText = findViewById(R.id.tv_no_move);
        timerLayout = findViewById(R.id.rl_timmer);
        countText = findViewById(R.id.tv_count);
        fallStatusSpinner = findViewById(R.id.sp_fall_status);
        minuteLoopView = findViewById(R.id.fall_minloopView);
        secondLoopView = findViewById(R.id.fall_loopViewsec);
        // The minute wheel lists 0 to 58 and the second wheel 0 to 59; each index equals the
        // number shown, so the listeners store the index itself.
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < 59; i++) {
            items.add("" + i);
        }
        minuteLoopView.setCenterTextColor(getResources().getColor(R.color.white));
        secondLoopView.setCenterTextColor(getResources().getColor(R.color.white));
        minuteLoopView.setDividerColor(getResources().getColor(R.color.white));
        secondLoopView.setDividerColor(getResources().getColor(R.color.white));
        minuteLoopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The picked index is kept only while toast is null.
                if (toast == null) {
                    savedMinute = index;
                }
            }
        });
        minuteLoopView.setItems(items);
        minuteLoopView.setInitPosition(0);
        final List<String> items2 = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            items2.add("" + i);
        }
        secondLoopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (toast == null) {
                    savedSecond = index;
                }
            }
        });
        secondLoopView.setItems(items2);
        secondLoopView.setInitPosition(0);

        fallStatusText = (TextView) findViewById(R.id.tv_fall1);
        fallStatusText.setVisibility(View.VISIBLE);
        timeText = (TextView) findViewById(R.id.tv_time);
        moveStatusText = (TextView) findViewById(R.id.tv_mov1);
        moveStatusText.setVisibility(View.VISIBLE);
        timeText.setOnClickListener(this);
        moveSwitch = (SwitchCompat) findViewById(R.id.btn_fall_move);
        fallDetectSwitch = (SwitchCompat) findViewById(R.id.btn_fallDetect);
        secondLoopReady = true;
        minuteLoopReady = true;
        // Both branches install the same adapter. Here the selection comes from fallSensitivity
        // minus one and is locked unless allowUser is "1"; in the other branch the spinner starts
        // out enabled.
        if (fallDetectEnabled != "") {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter
                    .createFromResource(FallMoveDetectActivity.this,
                            R.array.array_fall_status, R.layout.spinner_item_fall);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fallStatusSpinner.setAdapter(adapter);
            if (!allowUser.equalsIgnoreCase("1")) {
                fallStatusSpinner.setSelection(Integer.parseInt(fallSensitivity) - 1);
                fallStatusSpinner.setEnabled(false);
            } else {
                fallStatusSpinner.setSelection(Integer.parseInt(fallSensitivity) - 1);
                fallStatusSpinner.setEnabled(true);
            }
        } else {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter
                    .createFromResource(FallMoveDetectActivity.this,
                            R.array.array_fall_status, R.layout.spinner_item_fall);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fallStatusSpinner.setAdapter(adapter);
            fallStatusSpinner.setEnabled(true);
        }
        // With no stored fallDetectEnabled, this screen also stops or restarts MyService to match
        // savedFallDetected. Otherwise only the views change. Every branch sets flag, replacing
        // the value onCreate parsed.
        if (fallDetectEnabled.equalsIgnoreCase("")) {
            if (savedFallDetected.equalsIgnoreCase("1")) {
                flag = 1;
                fallStatusText.setText("ON");
                fallDetectSwitch.setChecked(true);
                fallStatusSpinner.setEnabled(true);
                fallStatusSpinner.setAlpha(1f);
                Intent intent = new Intent(this, MyService.class);
                stopService(intent);
                // The service is stopped before it is started so that a copy already running
                // starts again from scratch.
                startService(intent);
            } else {
                flag = 0;
                fallStatusText.setText("OFF");
                fallDetectSwitch.setChecked(false);
                fallStatusSpinner.setEnabled(false);
                fallStatusSpinner.setAlpha(0.5f);
                stopService(new Intent(this, MyService.class));
            }
        } else {
            if (savedFallDetected.equalsIgnoreCase("1")) {
                flag = 1;
                fallStatusText.setText("ON");
                fallDetectSwitch.setChecked(true);
                fallStatusSpinner.setAlpha(1f);
            } else {
                flag = 0;
                fallStatusText.setText("OFF");
                fallDetectSwitch.setChecked(false);
                fallStatusSpinner.setAlpha(0.5f);
            }
        }
        // Runs before the switch handles the touch; returning false lets the toggle go ahead. When
        // GPS or location is off, the switch is made unclickable and the user is prompted instead.
        fallDetectSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (Utility.checkGpsStatus(FallMoveDetectActivity.this)) {
                    if (isLocationEnable()) {
                        isFallDetect = true;
                        fallDetectSwitch.setClickable(true);
                    } else {
                        checkLocationEnable(FallMoveDetectActivity.this);
                        fallDetectSwitch.setClickable(false);
                    }
                } else {
                    gpsCheck(FallMoveDetectActivity.this);
                    fallDetectSwitch.setClickable(false);
                }
                return false;
            }
        });
        if (!allowUser.equalsIgnoreCase("0")) {
            fallDetectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (Utility.checkGpsStatus(FallMoveDetectActivity.this)) {
                        if (isLocationEnable()) {
                            // The arm flag is cleared before the nested setChecked call, so the
                            // re-entry caused by that call finds it false and does nothing.
                            if (isFallDetect) {
                                isFallDetect = false;
                                if (flag == 1) {
                                    flag = 0;
                                    fallDetectSwitch.setChecked(false);
                                    fallDetected = "Deactivated";
                                    fallStatusSpinner.setAlpha(0.5f);
                                    // Both keys are written together with commit, which saves them
                                    // at once, before MyService is stopped.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("FallDetection", "Deactivated");
                                    editor.putString("fallDetected", "0");
                                    editor.commit();
                                    Intent intent = new Intent(FallMoveDetectActivity.this, MyService.class);
                                    stopService(intent);
                                    fallStatusText.setText("OFF");
                                    fallStatusSpinner.getSelectedView().setEnabled(false);
                                    fallStatusSpinner.setEnabled(false);
                                } else {
                                    flag = 1;
                                    fallStatusSpinner.setAlpha(1f);
                                    fallDetectSwitch.setChecked(true);
                                    fallDetected = "Activated";
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("FallDetection", "Activated");
                                    editor.putString("fallDetected", "1");
                                    editor.commit();
                                    fallStatusText.setText("ON");
                                    Intent intent = new Intent(FallMoveDetectActivity.this, MyService.class);
                                    // Stopping before starting restarts MyService even when it is
                                    // already running.
                                    stopService(intent);
                                    startService(intent);
                                    fallStatusSpinner.getSelectedView().setEnabled(true);
                                    fallStatusSpinner.setEnabled(true);

                                }
                            }
                        } else {
                            checkLocationEnable(FallMoveDetectActivity.this);
                        }
                    } else {
                        gpsCheck(FallMoveDetectActivity.this);
                    }
                }
            });
        }
        moveSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch arms the move listener; the GPS and location checks happen only in
                // onCheckedChanged.
                isFallMovement = true;
                return false;
            }
        });
        moveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (Utility.checkGpsStatus(FallMoveDetectActivity.this)) {
                    if (isLocationEnable()) {
                        if (isFallMovement) {
                            isFallMovement = false;
                            // A non-null formatted time means a countdown is running, so this
                            // toggle stops it; otherwise the start goes through the
                            // battery-optimisation check.
                            if (SecondCounterClass.getFFormatedTime() != null) {
                                stopCounter();
                            } else if (SecondCounterClass.getFFormatedTime() == null) {
                                disablePowerSaver();
                            }
                        }
                        // Returning here keeps whatever state the switch now has. Only when GPS or
                        // location is off does it fall through and force the switch back to OFF.
                        return;
                    } else {
                        checkLocationEnable(FallMoveDetectActivity.this);
                    }
                } else {
                    gpsCheck(FallMoveDetectActivity.this);
                }
                moveSwitch.setChecked(false);
                moveStatusText.setText("OFF");
            }
        });
        if (!allowUser.equalsIgnoreCase("0")) {
            fallStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // For the third item, i = 2 stores spinnerSelection 2, falldetectedsensitivity
                    // "2" and FallDetectSenstivityApi "3".
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("spinnerSelection", i);
                    editor.putString("falldetectedsensitivity", String.valueOf(i));
                    editor.putString("FallDetectSenstivityApi", String.valueOf(i + 1));
                    editor.commit();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // When nothing is saved, the third spinner item (index 2) is selected.
            fallStatusSpinner.setSelection(preferences.getInt("spinnerSelection", 2));
        }

    }

    /**
     * Sends one text message and reports the outcome through two receivers. For generic failure,
     * no service and radio off, it also stores the signal locally as a "MAND" record through
     * databaseHelper, so nothing is recorded for a null PDU.
     */
    private void sendSMS(final String destinationNumber, String message) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(DELIVERED), 0);

        // This delivery receiver is anonymous and kept in no field; only the sent-status receiver
        // below is stored.
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {

                    case Activity.RESULT_OK:

                        Toast.makeText(getBaseContext(), "SMS delivered",
                                Toast.LENGTH_SHORT).show();

                        break;

                    case Activity.RESULT_CANCELED:

                        Toast.makeText(getBaseContext(), "SMS not delivered",
                                Toast.LENGTH_SHORT).show();

                        break;

                }

            }

        }, new IntentFilter(DELIVERED));
        // Kept in a field so onDestroy can unregister it; onDestroy catches the
        // IllegalArgumentException thrown when it was never registered.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {

                    case Activity.RESULT_OK:

                        Toast.makeText(getBaseContext(), "SMS sent",
                                Toast.LENGTH_SHORT).show();

                        break;

                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

                        Toast.makeText(getBaseContext(), "Generic failure",
                                Toast.LENGTH_SHORT).show();
                        AllSignalModel allSignalModel1 = new AllSignalModel();
                        allSignalModel1.setSpeed(appVersion);
                        allSignalModel1.setImei(imei);
                        allSignalModel1.setInterval(interval);
                        // The generic-failure case takes its status from
                        // DashboardScreen.messageStatus, which onCreate sets to " ", while the
                        // no-service and radio-off cases use statusTypeValue.
                        if (DashboardScreen.messageStatus.equalsIgnoreCase(" ")) {
                            allSignalModel1.setStatusType(" ");
                        } else {
                            allSignalModel1.setStatusType(DashboardScreen.messageStatus);
                        }

                        allSignalModel1.setPostType(postType);
                        allSignalModel1.setPostDateTime(currentDate + currentTime);
                        // When gpsPosition is "1", both coordinates are stored as a single space
                        // instead of the fields.
                        if (DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                            allSignalModel1.setCurrentLng(" ");
                            allSignalModel1.setCurrentLat(" ");
                        } else {
                            allSignalModel1.setCurrentLng(latitude);
                            allSignalModel1.setCurrentLat(longitude);

                        }
                        allSignalModel1.setMessageType("MAND");
                        allSignalModel1.setNumber(phoneNumber);
                        allSignalModel1.setDate(getCurrentDate());
                        allSignalModel1.setTime(getCurrentTimeDB());
                        databaseHelper.createProductTable(allSignalModel1);
                        break;

                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(getBaseContext(), "No service",
                                Toast.LENGTH_SHORT).show();
                        AllSignalModel allSignalModel2 = new AllSignalModel();
                        allSignalModel2.setSpeed(appVersion);
                        allSignalModel2.setImei(imei);
                        allSignalModel2.setInterval(interval);
                        allSignalModel2.setStatusType(statusTypeValue);
                        allSignalModel2.setPostType(postType);
                        allSignalModel2.setPostDateTime(currentDate + currentTime);
                        if (DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                            allSignalModel2.setCurrentLng(" ");
                            allSignalModel2.setCurrentLat(" ");
                        } else {
                            allSignalModel2.setCurrentLng(longitude);
                            allSignalModel2.setCurrentLat(latitude);
                        }
                        allSignalModel2.setMessageType("MAND");
                        allSignalModel2.setNumber(phoneNumber);
                        allSignalModel2.setDate(getCurrentDate());
                        allSignalModel2.setTime(getCurrentTimeDB());
                        databaseHelper.createProductTable(allSignalModel2);

                        break;

                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(getBaseContext(), "Null PDU",
                                Toast.LENGTH_SHORT).show();


                        break;

                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(getBaseContext(), "Radio off",
                                Toast.LENGTH_SHORT).show();
                        AllSignalModel allSignalModel = new AllSignalModel();
                        allSignalModel.setSpeed(appVersion);
                        allSignalModel.setImei(imei);
                        allSignalModel.setInterval(interval);
                        allSignalModel.setStatusType(statusTypeValue);
                        allSignalModel.setPostType(postType);
                        allSignalModel.setPostDateTime(currentDate + currentTime);
                        allSignalModel.setCurrentLng(longitude);
                        allSignalModel.setCurrentLat(latitude);
                        allSignalModel.setMessageType("MAND");
                        allSignalModel.setNumber(phoneNumber);
                        allSignalModel.setDate(getCurrentDate());
                        allSignalModel.setTime(getCurrentTimeDB());
                        databaseHelper.createProductTable(allSignalModel);

                        break;


                }

            }

        };
        registerReceiver(broadcastReceiver, new IntentFilter(SENT));
        SmsManager smsManager = SmsManager.getDefault();
        // sentPI and deliveredPI broadcast SMS_SENT and SMS_DELIVERED, and the receivers
        // registered above read the result code from those broadcasts.
        smsManager.sendTextMessage(destinationNumber, null, message, sentPI,
                deliveredPI);

    }

    /**
     * Sends the move signal first and then shows a notification. From Android O the notification
     * uses channel "my_channel_01" with id 1 and opens SetAmberScreen; older versions use id 101
     * and open TabHostActivity.
     */
    private void showNotification() {
        sendMoveSignal();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Uri alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notif = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SetAmberScreen.class), 0);

            AudioAttributes attributess = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            // The first entry is the start delay and the rest alternate between vibrating and
            // pausing, in milliseconds; -1 plays the pattern once.
            long[] vibrationPattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
            v.vibrate(vibrationPattern, -1);
            Notification notification = new Notification.Builder(this, "my_channel_01")
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle("Man down activated!")
                    .setContentText("Signal sent")
                    .setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent).build();
            String CHANNEL_ID = "my_channel_01";
            String name = "My Notifications";
            // The channel is created before notify because Android O and later does not show
            // notifications posted to a channel that does not exist. After the first creation,
            // creating it again does not change its sound or vibration.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_MAX);
            mChannel.setSound(alarmSound, attributess);
            mChannel.setDescription("Signal sent");
            mChannel.enableLights(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.shouldShowLights();
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
            mChannel.enableVibration(true);
            notif.createNotificationChannel(mChannel);
            notif.notify(1, notification);

        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle("No Move Detected");
            builder.setContentText("Signal sent");
            builder.setTicker("New Message Alert!");
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(R.drawable.app_icon);
            Intent moveNotifyIntent = new Intent(this, TabHostActivity.class);
            PendingIntent pendingMoveNotifyIntent = PendingIntent.getActivity(this, 0, moveNotifyIntent, 0);
            builder.setContentIntent(pendingMoveNotifyIntent);
            Notification notificationCompat = builder.build();
            notificationManager.notify(101, notificationCompat);
        }


    }


    // Coordinates are only sent when a non-zero latitude is stored and GPS is on;
    // a pending event status replaces the given status type.
    private void signal_Send(String datetime, String imeistatus, String phoneNumber,
                             String messageType, String currentLat,
                             String currentLng, String postDateTime,
                             String postType, String statusType,
                             String interval, String speed) {
        // When gpsPosition is "1", no coordinates are sent even with a valid fix: a valid fix
        // sends empty strings and no fix sends single spaces. A missing currentLATTITUDE reads as 0,
        // no fix; Double.valueOf throws NumberFormatException when it is not a number, and nothing
        // here catches it.
        if (!DashboardScreen.gpsPosition.isEmpty() && DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
            if (Double.valueOf(preferences
                    .getString("currentLATTITUDE", "0")) != 0 && Utility.checkGpsStatus(this)) {
                if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                    // The IMEI comes from preferences, and every branch passes the result to
                    // getSignalResponse.
                    signalCall2 = WebRequest.apiInterface.signal(datetime, preferences
                                    .getString("IMEI_NUMBER", ""),
                            phoneNumber, messageType, "", "", postDateTime,
                            postType, statusType, interval, speed);
                    getSignalResponse(signalCall2);
                } else {
                    signalCall2 = WebRequest.apiInterface.signal(datetime, preferences
                                    .getString("IMEI_NUMBER", ""),
                            phoneNumber, messageType, "", "", postDateTime,
                            postType, DashboardScreen.eventStatus, interval, speed);
                    getSignalResponse(signalCall2);
                }
            } else {
                if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                    signalCall2 = WebRequest.apiInterface.signal(datetime, preferences
                                    .getString("IMEI_NUMBER", ""),
                            phoneNumber, messageType, " ", " ", postDateTime,
                            postType, statusType, interval, speed);
                    getSignalResponse(signalCall2);
                } else {
                    signalCall2 = WebRequest.apiInterface.signal(datetime, preferences
                                    .getString("IMEI_NUMBER", ""),
                            phoneNumber, messageType, " ", " ", postDateTime,
                            postType, DashboardScreen.eventStatus, interval, speed);
                    getSignalResponse(signalCall2);
                }
            }
        } else {
            // When gpsPosition is not "1" and the stored latitude is non-zero with GPS on, the
            // stored latitude and longitude strings go out as they are.
            if (Double.valueOf(preferences
                    .getString("currentLATTITUDE", "0")) != 0 && Utility.checkGpsStatus(this)) {
                if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                    signalCall2 = WebRequest.apiInterface.signal(datetime, preferences
                                    .getString("IMEI_NUMBER", ""),
                            phoneNumber, messageType, preferences
                                    .getString("currentLATTITUDE", ""), preferences
                                    .getString("currentLONGITUDE", ""), postDateTime,
                            postType, statusType, interval, speed);
                    getSignalResponse(signalCall2);
                } else {
                    signalCall2 = WebRequest.apiInterface.signal(datetime, preferences
                                    .getString("IMEI_NUMBER", ""),
                            phoneNumber, messageType, preferences
                                    .getString("currentLATTITUDE", ""), preferences
                                    .getString("currentLONGITUDE", ""), postDateTime,
                            postType, DashboardScreen.eventStatus, interval, speed);
                    getSignalResponse(signalCall2);
                }
            } else {
                if (DashboardScreen.eventStatus.equalsIgnoreCase("")) {
                    signalCall2 = WebRequest.apiInterface.signal(datetime, preferences
                                    .getString("IMEI_NUMBER", ""),
                            phoneNumber, messageType, " ", " ", postDateTime,
                            postType, statusType, interval, speed);
                    getSignalResponse(signalCall2);
                } else {
                    signalCall2 = WebRequest.apiInterface.signal(datetime, preferences
                                    .getString("IMEI_NUMBER", ""),
                            phoneNumber, messageType, " ", " ", postDateTime,
                            postType, DashboardScreen.eventStatus, interval, speed);
                    getSignalResponse(signalCall2);
                }

            }
        }
    }

    /**
     * Unless the device name contains the manufacturer string checked here, the app must be exempt
     * from battery optimisation first. If it already is, the timer starts; if not, the system
     * request opens with code 1 and onActivityResult starts the timer. Any exception is swallowed,
     * so the timer just does not start.
     */
    public void disablePowerSaver() {
        try {
            if (!getDeviceName().contains("Samsung")) {
                PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    startTimer();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1);
                }
            } else {
                startTimer();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Clears everything queued on the current FallHandler instance, calls clearInstance and blanks
     * the countdown text; the static fallHandler still points to the handler that was cleared.
     */
    void resetFallHandler() {
        fallHandler = FallHandler.getSubFallInstance();
        fallHandler.removeCallbacksAndMessages(null);
        fallHandler.removeCallbacks(null);
        FallHandler.clearInstance();
        countText.setText(" ");
    }

    /**
     * Uses the model alone when it already begins with the manufacturer (ignoring case). Otherwise
     * it joins the capitalised manufacturer and the model, so "abc" with "X1" gives "Abc X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only the battery-optimisation request from disablePowerSaver uses code 1; the timer
        // starts only if the user granted the exemption.
        if (requestCode == 1) {
            if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                startTimer();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // timeText sends its clicks here, but only iv_back is matched, and it does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fall_detect_screen);
        // The handler is static, so a new screen reuses the one a countdown may already be posting
        // to.
        if (fallHandler == null) {
            fallHandler = FallHandler.getSubFallInstance();
        }
        // Resets the shared status that the SMS-failure and offline-record paths copy into stored
        // signals.
        DashboardScreen.messageStatus = " ";
        Utility.status_bar_color_change(this);
        webRequest = WebRequest.getSingleton(FallMoveDetectActivity.this);
        currentDate = get_current_date();
        currentTime = get_current_time();
        telephonyManager = (TelephonyManager) (getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE));
        dateTime = currentDate + currentTime;
        imei = preferences
                .getString("IMEI_NUMBER", "");
        mSession = new Session(this);
        Session.setOnSipDialogShowService(this);
        phoneNumber = preferences.getString("number",
                "");
        eventType = "FDA";
        databaseHelper = new DatabaseHelper(FallMoveDetectActivity.this);
        fcmSignalStatus = preferences.getString("FCMSignalStatus",
                "");
        fcmSignalMessage = preferences.getString("FCMSignalmessage",
                "");
        redAlertSmsNumber = preferences.getString("redalertsmsnumber",
                "");

        sipEnable = preferences.getString("SipCall",
                "");
        if (redAlertSmsNumber.equalsIgnoreCase("")) {
            redAlertSmsNumber = "07700900123";
        }
        savedMinuteText = preferences.getString("selectedminute",
                "");
        savedSecondText = preferences.getString("selectedsecond",
                "");
        savedMoveChecked = preferences.getString("moveChecked",
                "");
        allowUser = preferences.getString("allow_user",
                "");
        savedFallDetected = preferences.getString("fallDetected",
                "");

        fallDetectEnabled = preferences.getString("falldetectenabled",
                "");
        fallSensitivity = preferences.getString("falldetectedsensitivity",
                "");
        // This parse is overwritten, because intialize_ID sets flag again in every branch.
        if (fallDetectEnabled != "") {
            flag = Integer.parseInt(fallDetectEnabled);
        }
        // An empty stored value makes parseInt throw. Because both parses share one try block, a
        // failed minute also skips the second, and savedMinute or savedSecond keeps whatever
        // static value it already had.
        try {
            if (savedMinuteText != null) {
                savedMinute = Integer.parseInt(savedMinuteText);
            }
            if (savedSecondText != null) {
                savedSecond = Integer.parseInt(savedSecondText);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        interval = "";
        timestamp = currentDate + currentTime;
        if (timestamp == null) {
            timestamp = currentDate + currentTime;
        }
        postType = "GPS";
        appVersion = "v1.2.0";
        // Comma-joined fields starting with messagePrefix; the checksum below is computed over
        // this string and appended to form fullMessage.
        rawMessage = messagePrefix + "," + dateTime + "," + imei + ","
                + phoneNumber + "," + eventType + "," + latitude + "," + longitude
                + "," + timestamp + "," + postType + "," + statusTypeValue + "," + interval
                + "," + appVersion;
        checksum = md5(rawMessage);
        fullMessage = messagePrefix + "," + dateTime + "," + imei + ","
                + phoneNumber + "," + eventType + "," + latitude + "," + longitude
                + "," + timestamp + "," + postType + "," + statusTypeValue + "," + interval
                + "," + appVersion + "," + checksum;
        savedMoveDetection = preferences.getString("MoveDetection", "");
        // Runs after all preference reads, because the view setup depends on those fields.
        intialize_ID();
        try {
            counter = SecondCounterClass.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fallHandler == null) {
            fallHandler = new Handler();
        }
        // Every second this copies the counter's formatted time into countText. At "00:00:00" it
        // removes its pending post and calls timerreste, but the postDelayed at the end posts it
        // again, so polling carries on and shows the restarted countdown. Exceptions are caught so
        // that the repost always happens.
        counterRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (counter != null && SecondCounterClass.getFFormatedTime() != null) {
                        countText.setText(SecondCounterClass.getFFormatedTime());
                        if (SecondCounterClass.getFFormatedTime().equalsIgnoreCase(
                                "00:00:00")) {
                            fallHandler.removeCallbacks(counterRunnable);
                            timerreste();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fallHandler.postDelayed(this, 1000);
            }
        };
        // A running countdown is shown again here. The queue is cleared before posting so that
        // only one copy of counterRunnable polls.
        if (savedMoveChecked.equalsIgnoreCase("0")) {
            moveStatusText.setText("ON");
            moveflag = 0;
            moveSwitch.setChecked(true);
            noMoveText.setTextColor(getResources().getColor(R.color.white));
            countText.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.INVISIBLE);
            fallHandler.removeCallbacks(counterRunnable);
            fallHandler.removeCallbacksAndMessages(null);
            fallHandler.postDelayed(counterRunnable, 0);
        } else {
            moveflag = 1;
            moveStatusText.setText("OFF");
            moveSwitch.setChecked(false);
            noMoveText.setTextColor(getResources().getColor(
                    R.color.light_grey_fall));
            countText.setVisibility(View.INVISIBLE);
            timerLayout.setVisibility(View.VISIBLE);
            savedMinute = 0;
            savedSecond = 0;
            // Otherwise the saved wheel values are removed and the move state is stored as off;
            // putString with null removes "moveminutes".
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("selectedminute");
            editor.remove("selectedsecond");
            editor.apply();
            SharedPreferences.Editor editors = preferences.edit();
            editors.putString("MoveDetection", "Deactivated");
            editors.putString("moveChecked", "1");
            editors.putString("moveminutes", null);
            editors.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Only the sent-status receiver is unregistered; the exception covers the case where
            // sendSMS never ran.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops both background services when the stored MoveDetection value is "1".
        if (savedMoveDetection.equalsIgnoreCase("1")) {
            stopService(new Intent(FallMoveDetectActivity.this,
                    NoMovementService.class));
            stopService(new Intent(
                    getApplicationContext(), AmberService.class));
        }
        gpsCheck(this);
        checkLocationEnable(this);
        try {
            // Fails and is caught when that receiver is not registered.
            unregisterReceiver(ServiceCall.broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always stores Triggerfrom as NoMovement and fires TriggerSignal. Online, the signal goes
     * through signal_Send. Offline with sms not "1", a local record is stored; offline with sms
     * "1", the text message is handed to Session. fcmSignalStatus "0" skips all three.
     */
    public void sendMoveSignal() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Triggerfrom", "NoMovement");
        editor.commit();
        TriggerSignal.sendTriggerSignal(this, "", "");
        // The stored position goes into the stored record and the texted message.
        latitude = preferences.getString("currentLATTITUDE", "");
        longitude = preferences.getString("currentLONGITUDE", "");
        sendLatitude = latitude;
        sendLongitude = longitude;
        if (isNetworkAvailable()) {
            currentDate = get_current_date();
            currentTime = get_current_time();
            dateTime = currentDate + currentTime;
            // Only whole minutes are reported: 10 minutes 30 seconds gives interval "10".
            interval = String.valueOf(savedMinute);
            if (!fcmSignalStatus.equalsIgnoreCase("0")) {
                // lastSignalTime takes currentTime parsed as an int, so a time string that is not
                // all digits throws here.
                lastSignalTime = Integer.parseInt(currentTime);
                signal_Send(currentDate + currentTime, imei, phoneNumber,
                        "MAND", sendLatitude, sendLongitude,
                        currentDate + currentTime, postType, statusTypeValue, interval,
                        "v1.2.0");
                showToast("Signal Sent");
            }

        } else {
            if (!preferences.getString("sms", "").equalsIgnoreCase("1")) {
                // dateTime is set before currentDate and currentTime are refreshed, so it holds
                // the earlier values.
                dateTime = currentDate + currentTime;
                currentDate = get_current_date();
                currentTime = get_current_time();
                interval = String.valueOf(savedMinute);
                if (!DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                    fullMessage = messagePrefix + "," + currentDate + currentTime + ","
                            + imei + "," + phoneNumber + "," + "MAND" + ","
                            + sendLatitude + "," + sendLongitude + ","
                            + currentDate + currentTime + "," + postType + ","
                            + statusTypeValue + "," + interval + "," + "v1.2.0" + ","
                            + checksum;
                } else {
                    // When gpsPosition is "1", the two coordinate fields become single spaces, so
                    // the field positions stay the same as in the other format.
                    fullMessage = messagePrefix + "," + currentDate + currentTime + ","
                            + imei + "," + phoneNumber + "," + "MAND" + ", , ,"
                            + currentDate + currentTime + "," + postType + ","
                            + statusTypeValue + "," + interval + "," + "v1.2.0" + ","
                            + checksum;
                }
                if (!fcmSignalStatus.equalsIgnoreCase("0")) {
                    lastSignalTime = Integer.parseInt(currentTime);
                    AllSignalModel allSignalModel2 = new AllSignalModel();
                    allSignalModel2.setSpeed(appVersion);
                    allSignalModel2.setImei(imei);
                    allSignalModel2.setInterval(interval);
                    if (DashboardScreen.messageStatus.equalsIgnoreCase(" ")) {
                        allSignalModel2.setStatusType(" ");
                    } else {
                        allSignalModel2.setStatusType(DashboardScreen.messageStatus);
                    }
                    allSignalModel2.setPostType(postType);
                    allSignalModel2.setPostDateTime(currentDate + currentTime);
                    // Coordinates in the stored record are blank spaces when gpsPosition is "1".
                    if (DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                        allSignalModel2.setCurrentLng(" ");
                        allSignalModel2.setCurrentLat(" ");
                    } else {
                        allSignalModel2.setCurrentLng(longitude);
                        allSignalModel2.setCurrentLat(latitude);
                    }
                    allSignalModel2.setMessageType("MAND");
                    allSignalModel2.setNumber(phoneNumber);
                    allSignalModel2.setDate(getCurrentDate());
                    allSignalModel2.setTime(getCurrentTimeDB());
                    databaseHelper.createProductTable(allSignalModel2);
                }
            } else {
                dateTime = currentDate + currentTime;
                currentDate = get_current_date();
                currentTime = get_current_time();
                interval = String.valueOf(savedMinute);
                if (!DashboardScreen.gpsPosition.equalsIgnoreCase("1")) {
                    fullMessage = messagePrefix + "," + currentDate + currentTime + ","
                            + imei + "," + phoneNumber + "," + "MAND" + ","
                            + sendLatitude + "," + sendLongitude + ","
                            + currentDate + currentTime + "," + postType + ","
                            + statusTypeValue + "," + interval + "," + "v1.2.0";
                } else {
                    fullMessage = messagePrefix + "," + currentDate + currentTime + ","
                            + imei + "," + phoneNumber + "," + "MAND" + ", , ,"
                            + currentDate + currentTime + "," + postType + ","
                            + statusTypeValue + "," + interval + "," + "v1.2.0";
                }
                fullMessage = fullMessage + "," + md5(fullMessage);
                if (!fcmSignalStatus.equalsIgnoreCase("0")) {
                    lastSignalTime = Integer.parseInt(currentTime);
                    // The message is placed in the static sMessageType before getSmsCallBack is
                    // called with "MAND".
                    DashboardScreen.sMessageType = fullMessage;
                    new Session(FallMoveDetectActivity.this);
                    Session.getSmsCallBack("MAND");
                }
            }
        }

    }

    @Override
    public void showDialogView() {
        // In the foreground the SIP dialog is shown at once; in the background the app is launched
        // by package and SIPDIALOG is set to "1" so the dialog can be shown later.
        if (!isAppIsInBackground(this)) {
            showDialogForSip(this);
        } else
            {
            launchAppByPackage("com.orbisalertNew", this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("SIPDIALOG", "1");
            editor.commit();

        }
    }

    public void startTimer() {
        // The countdown length in milliseconds is minutes times 60000 plus seconds times 1000, so
        // 10 minutes 30 seconds gives 630000.
        int minMillis = savedMinute * 60 * 1000;
        int minTime = 0;
        // The limits come from preferences, defaulting to 5 and 59 minutes; an entry that is not a
        // number makes parseInt throw.
        if (!preferences.getString("minmandowntimerminutes", "").isEmpty()) {
            minTime = Integer.parseInt(preferences.getString(
                    "minmandowntimerminutes", ""));
        } else {
            minTime = 5;
        }
        int maxTime = 0;
        if (!preferences.getString("maxmandowntimerminutes", "").isEmpty()) {
            maxTime = Integer.parseInt(preferences.getString(
                    "maxmandowntimerminutes", ""));
        } else {
            maxTime = 59;
        }
        // Only minutes are checked against the inclusive range. With the defaults, 3 minutes is
        // rejected and 10 is accepted, whatever the seconds.
        if (savedMinute >= minTime && savedMinute <= maxTime) {
            moveflag = 0;
            moveSwitch.setChecked(true);
            countText.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.INVISIBLE);
            noMoveText.setTextColor(getResources().getColor(R.color.white));
            // These keys let onCreate show the countdown as running again ("moveChecked" "0") and
            // restore the wheel values.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("MoveDetection", "Activated");
            editor.putString("moveChecked", "0");
            editor.putString("selectedminute", String.valueOf(savedMinute));
            editor.putString("selectedsecond", String.valueOf(savedSecond));
            editor.putString("falltimerrunning", "1");
            editor.putString("timerstatus", "active");
            editor.commit();
            moveStatusText.setText("ON");
            int secMillis = savedSecond * 1000;
            try {
                // Both dates are parsed from the same Calendar reading, so difference is 0 and
                // moveTimer is savedMinute + savedSecond: 10 and 30 give 40.
                calendar = Calendar.getInstance();
                timeFormat = new SimpleDateFormat("HH:mm:ss");
                formattedTime = timeFormat.format(calendar.getTime());
                startDate = timeFormat
                        .parse(timeFormat.format(calendar.getTime()));
                endDate = timeFormat.parse(formattedTime);
                long difference = startDate.getTime() - endDate.getTime();
                    int moveTimer = (int) (savedMinute + savedSecond - difference);
                startService(new Intent(
                        getApplicationContext(), AmberService.class));
                if (fallHandler == null) {
                    fallHandler = FallHandler.getSubFallInstance();
                }
                // The countdown is built from the total milliseconds and moveTimer, and display
                // polling starts 64 ms later.
                counter = SecondCounterClass.iinitInstance((minMillis + secMillis),
                       moveTimer);
                counter.start();
                fallHandler.postDelayed(counterRunnable, 64);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // NoMovementService is started after the try block, so it starts even if setting up
            // the countdown threw.
            startService(new Intent(FallMoveDetectActivity.this,
                    NoMovementService.class));
        } else {
            moveSwitch.setChecked(false);
            noMoveText.setTextColor(getResources().getColor(
                    R.color.light_grey_fall));
            // Since savedMinute is out of range, being at or above the minimum means it is above
            // the maximum.
            if (savedMinute >= minTime) {
                showBuilder(FallMoveDetectActivity.this, "Error",
                        "Please select maximum time " + maxTime + " minutes");
            } else {
                showBuilder(FallMoveDetectActivity.this, "Error",
                        "Please select at least " + minTime + " minutes");
            }
        }
    }

    /**
     * Ends the countdown and turns everything back to OFF: services stopped, counter finished and
     * dropped, handler queue cleared, wheels back to 0 and the OFF state saved in preferences.
     */
    public void stopCounter() {
        noMoveText.setTextColor(getResources().getColor(R.color.rectangle_color));
        savedMinute = 0;
        stopService(new Intent(FallMoveDetectActivity.this,
                NoMovementService.class));
        try {
            counter = SecondCounterClass.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The counter is finished, cleared, its formatted time reset and then cancelled, before
        // the field is set to null.
        counter.onFinish();
        counter.clear();
        SecondCounterClass.setFFormatedTime();
        counter.cancel();
        counter = null;
        countText.setVisibility(View.INVISIBLE);
        timerLayout.setVisibility(View.VISIBLE);
        // The move listener has already cleared isFallMovement, so this setChecked does not toggle
        // again.
        moveSwitch.setChecked(false);
        moveStatusText.setText("OFF");
        // resetFallHandler clears the current FallHandler instance, which the static field also
        // refers to, and the next two lines clear that handler again.
        resetFallHandler();
        fallHandler.removeCallbacksAndMessages(null);
        fallHandler.removeCallbacks(null);
        minuteLoopView.setCurrentPosition(0);
        secondLoopView.setCurrentPosition(0);
        // First the saved keys are removed and applied, then the OFF markers are written and
        // committed.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("selectedminute");
        editor.remove("selectedsecond");
        editor.remove("falltimerrunning");
        editor.apply();
        SharedPreferences.Editor editorss = preferences.edit();
        editorss.putString("falltimerrunning", "0");
        editorss.putString("MoveDetection", "Deactivated");
        editorss.putString("moveChecked", "1");
        editorss.putString("moveminutes", null);
        editorss.commit();
        savedMinute = 0;
        savedSecond = 0;
        moveflag = 1;
        stopService(new Intent(getApplicationContext(), AmberService.class));
    }

    /**
     * Called by counterRunnable at 00:00:00. It notifies and sends the signal at once, then after
     * 2000 ms restarts the countdown with the same saved values and, unless fcmSignalStatus is
     * "0", starts the call.
     */
    public void timerreste() {
        showNotification();
        final Handler handler = new Handler();
        // Restart the countdown, then place the emergency call
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    counter.cancel();
                    int minMillis = savedMinute * 60 * 1000;
                    int secMillis = savedSecond * 1000;
                    // startDate and endDate come from startTimer and are equal, so moveTimer is
                    // again savedMinute + savedSecond. If they are null, the exception is caught
                    // and the countdown is not restarted, but the call still goes ahead.
                    long difference = startDate.getTime() - endDate.getTime();
                    int moveTimer = (int) (savedMinute + savedSecond - difference);
                    moveflag = 0;
                    if (counter != null) {
                        counter.cancel();
                        counter = null;
                    }
                    fallHandler = FallHandler.getSubFallInstance();
                    counter = SecondCounterClass.iinitInstance((minMillis + secMillis), moveTimer);
                    counter.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!fcmSignalStatus.equalsIgnoreCase("0")) {
                    callIntent = new Intent(Intent.ACTION_CALL);
                    // ACTION_CALL dials straight away rather than opening the dialer; the flag
                    // starts the call in a new task.
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIntent.setData(Uri.parse("tel:" + URLEncoder.encode("01632960123")));
                    startActivity(callIntent);
                }
            }
        }, 2000);
    }

}
