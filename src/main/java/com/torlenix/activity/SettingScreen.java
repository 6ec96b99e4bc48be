/*
 * Shows the user's stored profile, alert settings and monitoring toggles, and handles sign-out
 * from the server. onCreate reads shared preferences, calls intialize_ID to bind views and
 * listeners, and then sets each switch from the stored state, starting or stopping SOSService to
 * match. Only the SIP switch can change anything, and it writes its new state back to preferences;
 * the other switches show a toast and refuse input. Logging out posts a request, and on a status
 * of "1" it stops the timers and services, cancels location alarms, removes stored settings and
 * opens LoginScreen.
 */
package com.torlenix.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenix.R;
import com.torlenix.Util.CounterClass;
import com.torlenix.Util.MyService;
import com.torlenix.Util.NoMovementService;
import com.torlenix.Util.SOSService;
import com.torlenix.Util.Session;
import com.torlenix.Util.Utility;
import com.torlenix.interfaces.OnLogOutListener;
import com.torlenix.interfaces.OnSipDialogShowService;
import com.torlenix.model.LogoutModel;
import com.torlenix.net.BackgroundDetectedActivitiesService;
import com.torlenix.net.FallHandler;
import com.torlenix.net.PwonSignal;
import com.torlenix.net.Test;
import com.torlenix.net.TriggerSignal;
import com.torlenix.net.UpdateCordinatesFusedApiService;
import com.torlenix.net.UpdateLocationIntentService;
import com.torlenix.net.WebRequest;
import com.torlenix.notifications.SecondCounterClass;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers itself as the click handler for its links, as the SIP-dialog callback and as the
 * logout callback, so Session can drive showDialogView and logOutListener.
 */
public class SettingScreen extends OrbisActivity implements View.OnClickListener, OnSipDialogShowService, OnLogOutListener {
     TextView offlineLogView;
     TextView privacyLink;
     TextView logoutLink, sensitivityText, versionText;
     TextView sipStatus;
     TextView ripAlarmStatus;
     TextView sosStatus;
     TextView calStatus;
     ImageView backImage;
     TextView fingerPrintStatus;
     TextView nameField;
     TextView addressField;
     TextView contactField;
     TextView emailField;
     TextView termsLink;
     TextView escalationLink;
     TextView devicePairLink;
    CounterClass timerCounter;
    String userName = "";
    /**
     * Public static, so other classes can read it; set to true by the SIP switch's touch listener
     * and cleared by its checked-change listener.
     */
    public static boolean isTouchedSip;
    String storedEmail = "";
    String city = "";
    String email;
    String sosDetected = "";
    Spinner pressStatusSpinner;
    public static boolean isTouchedCalendar;
    /**
     * These touch flags are set when their switch is touched, but only isTouchedSip is read within
     * this class.
     */
    public static boolean isTouchedPairAlarm;
    public static boolean isTouchedFingerPrint;
    public static boolean isTouchedTriggerSos;
    /**
     * Holds the last SIP state chosen by the user, "Activated" or "Deactivated"; it stays "" until
     * the switch is touched.
     */
    public static String sipCall = "";
    public static String ripAlarm = "";
    public static String calDetected = "";
    public static String SOSDetected = "";
    public static String fingerPrint = "";

    /**
     * flagSip is set to 1 when SIP is switched on and is never reset here. The other flags are not
     * written in this class.
     */
    public static int flagSip;
    public static int flagAlarm;
    public static int flagCal;
    public static int flagFinger;
    private EditText etTimer;
    private RelativeLayout rlButtonPressLevel;

    /**
     * timerrunning and falltimerRunning are captured once in onCreate, so logout acts on their
     * values as of when this screen opened.
     */
    private String fullname = "", emailadd = "", pronumber = "", address = "", timerrunning = "", falltimerRunning = "";

    private SwitchCompat btnSip, btn_SOS, btnCal, btnRipAlarm, btnFinger;
    private Session mSession;
    /**
     * Holds the pending logout request so getSignOutResponse can enqueue it.
     */
    private Call<LogoutModel> signOutResponse;
    private TextView tv_contact_detail, tv_detail;

    /**
     * Display states derived in onCreate: "Activated" or "Deactivated" for calendar, alarm pairing
     * and fingerprint, while isSipCall holds the raw SIPCALL preference, which may be "".
     */
    private String isSipCall, isRipAlarm, isFingerPrint, isCalActivate;
    /**
     * Mirrors the SOS switch: set to 1 when SOS is on or defaulted, 0 when stored as off.
     */
    private int flag = 0;
    private TextView txtEscalation, txtGpsPositioningCriteria, txtGpsPosition, txtCoordinateRefreshRate, txtAmberTimerPreAlert;
    private TextView txtMinManDownTimer, txtMinAmberTimer, txtMaxAmberTimer, txtMaxManDownTimer;
    private Spinner gpsSpinner;


    /**
     * Steps must run in order: preferences are read first, intialize_ID then binds the views, and
     * only after that can the switches and status labels be set from the stored values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_screen);

        // Keeps the soft keyboard closed on entry even though the layout contains the etTimer
        // EditText.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Utility.status_bar_color_change(this);
        // This Session carries the SIP-dialog listener; the field is later reassigned to a second
        // Session that carries the logout listener.
        mSession = new Session(this);
        mSession.setOnSipDialogShowService(this);

        // preferences comes from OrbisActivity. Every read defaults to "", so a missing key gives
        // empty text rather than null.
        address = preferences.getString("address_one", "");
        storedEmail = preferences.getString("email", "");
        email = preferences.getString("useremail", "");
        emailadd = preferences.getString("emailaddress", "");
        pronumber = preferences.getString("number", "");
        city = preferences.getString("City", "");
        this.userName = preferences.getString("Name", "");
        sosDetected = preferences.getString("SOSDetected", "");
        timerrunning = preferences.getString("timerrunning", "");
        falltimerRunning = preferences.getString("falltimerrunning", "");

        // Only an exact "0" (case ignored) counts as off; an empty or missing value turns into
        // "Activated". For example, CalDetected "" gives "Activated", while "0" gives
        // "Deactivated".
        if (preferences.getString("CalDetected", "").equalsIgnoreCase("0")) {
            isCalActivate = "Deactivated";
        } else {
            isCalActivate = "Activated";
        }

        if (preferences.getString("ripalarm", "").equalsIgnoreCase("0")) {
            isRipAlarm = "Deactivated";
        } else {
            isRipAlarm = "Activated";
        }

        if (preferences.getString("FingerPrint", "").equalsIgnoreCase("0")) {
            isFingerPrint = "Deactivated";
        } else {
            isFingerPrint = "Activated";
        }

        isSipCall = preferences.getString("SIPCALL", "");

        mSession = new Session(this);
        mSession.setOnLogOutListener(this);

        // Must run before the blocks below, because btn_SOS, the status labels and the spinner are
        // null until it binds them.
        intialize_ID();

        // SOSDetected "1" turns the switch on and starts SOSService; "0" turns it off and stops
        // the service; any other value, including a missing key, takes the default branch.
        if (sosDetected.equalsIgnoreCase("1")) {
            flag = 1;
            btn_SOS.setChecked(true);
            sensitivityText.setTextColor(getResources().getColor(R.color.white));
            pressStatusSpinner.setEnabled(true);
            pressStatusSpinner.setAlpha(.5f);
            sosStatus.setText("ON");
            sosStatus.setTextColor(getResources().getColor(R.color.white));
            pressStatusSpinner.setAlpha(.5f);
            startService(new Intent(SettingScreen.this, SOSService.class));
        } else if (sosDetected.equalsIgnoreCase("0")) {
            flag = 0;
            btn_SOS.setChecked(false);
            pressStatusSpinner.setEnabled(false);
            pressStatusSpinner.setAlpha(.5f);
            sosStatus.setText("OFF");
            sosStatus.setTextColor(getResources().getColor(R.color.disabless));
            sensitivityText.setTextColor(getResources().getColor(R.color.rectangle_color));
            stopService(new Intent(SettingScreen.this, SOSService.class));
        } else {
            // No stored SOS state yet: default to activated and persist it
            flag = 1;
            btn_SOS.setChecked(true);
            sosStatus.setText("ON");
            sosStatus.setTextColor(getResources().getColor(R.color.white));
            startService(new Intent(SettingScreen.this, SOSService.class));

            SOSDetected = "Activated";
            // Writing both keys means the next visit finds SOSDetected "1" and takes the first
            // branch instead of this one.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("SOSDetection", "Activated");
            editor.putString("SOSDetected", "1");
            editor.commit();
        }

        // isCalActivate is always either "Activated" or "Deactivated", so the switch ends up
        // checked unless CalDetected was stored as "0".
        if (isCalActivate.equalsIgnoreCase("Activated") || !isCalActivate.equalsIgnoreCase("Deactivated")) {
            // The checked-change listener is already attached at this point, but only the SIP
            // listener acts, and only after a touch, so these programmatic setChecked calls write
            // nothing back.
            btnCal.setChecked(true);
            calStatus.setText("ON");
        } else {
            btnCal.setChecked(false);
            calStatus.setText("OFF");
        }

        // The calendar, alarm, SIP and fingerprint labels always get the disabled colour on entry,
        // whatever their state; only the SIP listener changes its label colour later.
        calStatus.setTextColor(getResources().getColor(R.color.disabless));

        // isRipAlarm comes from the "ripalarm" key, and only a stored "0" shows OFF.
        if (isRipAlarm.equalsIgnoreCase("Activated")) {
            btnRipAlarm.setChecked(true);
            ripAlarmStatus.setText("ON");
        } else if (isRipAlarm.equalsIgnoreCase("Deactivated")) {
            btnRipAlarm.setChecked(false);
            ripAlarmStatus.setText("OFF");
        } else {
            btnRipAlarm.setChecked(false);
            ripAlarmStatus.setText("OFF");
        }

        ripAlarmStatus.setTextColor(getResources().getColor(R.color.disabless));


        // SIPCALL is read raw: "Activated" shows ON, while "Deactivated", "" or any other value
        // shows OFF.
        if (isSipCall.equalsIgnoreCase("Activated")) {
            btnSip.setChecked(true);
            sipStatus.setText("ON");
        } else if (isSipCall.equalsIgnoreCase("Deactivated")) {
            btnSip.setChecked(false);
            sipStatus.setText("OFF");
        } else {
            btnSip.setChecked(false);
            sipStatus.setText("OFF");
        }

        sipStatus.setTextColor(getResources().getColor(R.color.disabless));

        if (isFingerPrint.equalsIgnoreCase("Activated")) {
            btnFinger.setChecked(true);
            fingerPrintStatus.setText("ON");
        } else if (isFingerPrint.equalsIgnoreCase("Deactivated")) {
            btnFinger.setChecked(false);
            fingerPrintStatus.setText("OFF");
        } else {
            btnFinger.setChecked(false);
            fingerPrintStatus.setText("OFF");
        }

        fingerPrintStatus.setTextColor(getResources().getColor(R.color.disabless));
    }

    /**
     * Runs the inherited GPS and location checks every time the screen returns to the foreground,
     * not just on first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        gpsCheck(SettingScreen.this);
        checkLocationEnable(this);
    }

    /**
     * Called through Session. When the app is in the background it launches the named package and
     * stores SIPDIALOG as "1" instead of showing a dialog; in the foreground it shows the SIP
     * dialog directly.
     */
    @Override
    public void showDialogView() {
        if (isAppIsInBackground(SettingScreen.this)) {
            String packageName = "com.orbisalertNew";
            launchAppByPackage(packageName, this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("SIPDIALOG", "1");
            editor.commit();
        } else {
            showDialogForSip(SettingScreen.this);
        }
    }

    /**
     * Calls UserManager.getUserHandle by reflection and returns true only when the handle is 0.
     * Any failure, whether a missing method, an invocation error or a failed cast, leaves the
     * result false.
     */
    public boolean isCurrentUserOwner(Context context) {
        boolean isOwner = false;
        try {
            // Hidden API: user handle 0 is the device owner
            Object um = context.getSystemService(Context.USER_SERVICE);
            Method getUserHandle = UserManager.class.getMethod("getUserHandle");
            int numericUserId = (Integer) getUserHandle.invoke(um);
            isOwner = (numericUserId == 0);
        } catch (Exception e) {
        } //Give up, assume false.
        return isOwner;
    }

    /**
     * Callback from Session; it starts the same server logout as the logout link. The argument is
     * ignored by logout.
     */
    @Override
    public void logOutListener() {
        logout("test");
    }

    /**
     * Binds every view, fills the press-level spinner, formats the stored timer and GPS values as
     * text, and attaches the listeners. The SIP switch is the only control whose listener changes
     * stored state.
     */
    private void intialize_ID() {
        txtEscalation = (TextView) findViewById(R.id.txtEscalation);
        txtMinManDownTimer = (TextView) findViewById(R.id.txtMinManDownTimer);
        txtMaxManDownTimer = (TextView) findViewById(R.id.txtMaxManDownTimer);
        txtAmberTimerPreAlert = (TextView) findViewById(R.id.txtAmberTimerPreAlert);
        txtMinAmberTimer = (TextView) findViewById(R.id.txtMinAmberTimer);
        txtMaxAmberTimer = (TextView) findViewById(R.id.txtMaxAmberTimer);
        txtGpsPositioningCriteria = (TextView) findViewById(R.id.txtGpsPositioningCriteria);
        txtGpsPosition = (TextView) findViewById(R.id.txtGpsPosition);
        txtCoordinateRefreshRate = (TextView) findViewById(R.id.txtCoordinateRefreshRate);
        tv_contact_detail = (TextView) findViewById(R.id.tv_contact_detail);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        etTimer = (EditText) findViewById(R.id.etTimer);
        ripAlarmStatus = (TextView) findViewById(R.id.txtRipAlarm);
        sosStatus = (TextView) findViewById(R.id.txtTriggerSos);
        calStatus = (TextView) findViewById(R.id.txtCal);
        sipStatus = (TextView) findViewById(R.id.txtSIP);
        fingerPrintStatus = (TextView) findViewById(R.id.txtFingerPrint);
        rlButtonPressLevel = (RelativeLayout) findViewById(R.id.rl_press);
        sensitivityText = (TextView) findViewById(R.id.tv_sentivitytext);
        pressStatusSpinner = (Spinner) findViewById(R.id.sp_press_status);
        btnSip = (SwitchCompat) findViewById(R.id.btn_sip);
        gpsSpinner = (Spinner) findViewById(R.id.sp_gps);

        // The spinner's entries come from array_press_status, so a stored pressdetectedlevel must
        // be a valid index into that array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.array_press_status, R.layout.spinner_item_fall);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pressStatusSpinner.setAdapter(adapter);

        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tv_contact_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Any selection disables the spinner. Android also reports the initial selection after
        // layout, so the spinner stays read-only here; onCreate may enable it again when SOS is
        // on.
        pressStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pressStatusSpinner.setEnabled(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The stored value is parsed as an int index. Integer.parseInt throws
        // NumberFormatException on an empty or non-numeric value, and setSelection needs the index
        // to lie within the array.
        pressStatusSpinner.setSelection(Integer.parseInt(preferences.getString("pressdetectedlevel", "")));
        pressStatusSpinner.setAlpha(.5f);
        btnRipAlarm = (SwitchCompat) findViewById(R.id.btn_rip_alarm);
        nameField = (TextView) findViewById(R.id.et_name);
        offlineLogView = (TextView) findViewById(R.id.tv_offline_log);
        addressField = (TextView) findViewById(R.id.et_address);
        emailField = (TextView) findViewById(R.id.et_email);
        contactField = (TextView) findViewById(R.id.et_contactno);
        btn_SOS = (SwitchCompat) findViewById(R.id.btn_SOS);

        offlineLogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingScreen.this, LogDetailActivity.class));
            }
        });

        btnCal = (SwitchCompat) findViewById(R.id.btn_cal);
        btnFinger = (SwitchCompat) findViewById(R.id.btn_finger);

        // Cleared before the listeners are attached, so the SIP checked-change handler ignores
        // every change until a real touch sets it again.
        isTouchedSip = false;

        // The pieces are joined as stored. For example, minutes "2" and seconds "30" give "2
        // Minutes 30 Seconds", and missing keys give " Minutes  Seconds".
        txtMinManDownTimer.setText(preferences.getString("minmandowntimerminutes", "") + " Minutes " + preferences.getString("minmandowntimerseconds", "") + " Seconds");

        txtMaxManDownTimer.setText(preferences.getString("maxmandowntimerminutes", "") + " Minutes " + preferences.getString("maxmandowntimerseconds", "") + " Seconds");

        txtAmberTimerPreAlert.setText(preferences.getString("AmberTimerPreAlertMinutes", "")
                + " Minutes " + preferences.getString("AmberTimerPreAlertSecond", "") + " Seconds");

        txtMinAmberTimer.setText(preferences.getString("minambertimerhours", "") + " Hours "
                + preferences.getString("minambertimerminutes", "") + " Minute");

        txtMaxAmberTimer.setText(preferences.getString("maxambertimerhours", "") + " Hours "
                + preferences.getString("maxambertimerminutes", "") + " Minute");

        // Maps the stored code to a label: "1", "2" and "3" each have their own text, and anything
        // else, including "", shows "Activity Based Locations".
        if (preferences.getString("gpsposcriteria", "").equalsIgnoreCase("1"))
            txtGpsPositioningCriteria.setText("Alarm Activation Only");
        else if (preferences.getString("gpsposcriteria", "").equalsIgnoreCase("2"))
            txtGpsPositioningCriteria.setText("All Signals But No Timer");
        else if (preferences.getString("gpsposcriteria", "").equalsIgnoreCase("3"))
            txtGpsPositioningCriteria.setText("All Signals And Timer");
        else
            txtGpsPositioningCriteria.setText("Activity Based Locations");

        // Only "0" shows Restricted; any other value, including a missing key, shows Allowed.
        if (preferences.getString("escalation_status", "").equalsIgnoreCase("0"))
            txtEscalation.setText("Restricted");
        else
            txtEscalation.setText("Allowed");

        // The stored number of minutes is shown with a unit, so "5" becomes "5 Minutes".
        txtGpsPosition.setText(preferences.getString("gpsFrequencyUpdateTime", "") + " Minutes");

        txtCoordinateRefreshRate.setText(preferences.getString("coordinatesRefreshTime", "") + " Sec");


        // Returning false lets the switch still handle the touch and toggle. The flag marks the
        // coming checked change as user-made.
        btnSip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isTouchedSip = true;
                return false;
            }
        });
        // Acts only when isTouchedSip is set, so changes made by setChecked in code are ignored.
        // The flag is cleared first, so this acts at most once per touch.
        btnSip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only react to changes made by the user's touch
                if (isTouchedSip) {
                    isTouchedSip = false;
                    SharedPreferences.Editor editor;
                    // Writes both SIPCALL ("Activated"/"Deactivated"), which onCreate reads on the
                    // next visit, and SipCall ("1"/"0"). Calling setChecked with the value the
                    // switch already has does not fire this listener again.
                    if (b) {
                        btnSip.setChecked(true);
                        flagSip = 1;
                        sipCall = "Activated";
                        sipStatus.setText("ON");
                        sipStatus.setTextColor(getResources().getColor(R.color.white));
                        editor = preferences.edit();
                        editor.putString("SIPCALL", "Activated");
                        editor.putString("SipCall", "1");
                    } else {
                        btnSip.setChecked(false);
                        sipCall = "Deactivated";
                        sipStatus.setText("OFF");
                        sipStatus.setTextColor(getResources().getColor(R.color.disabless));
                        editor = preferences.edit();
                        editor.putString("SIPCALL", "Deactivated");
                        editor.putString("SipCall", "0");
                    }
                    // commit writes synchronously, so a later read of SIPCALL sees the new value.
                    editor.commit();

                }
            }
        });
        // Clearing clickable before the view's own touch handling runs stops the tap from toggling
        // the switch; the toast explains why. The calendar, alarm-pairing and SOS switches below
        // work the same way.
        btnFinger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isTouchedFingerPrint = true;
                btnFinger.setClickable(false);
                Toast.makeText(SettingScreen.this, "This setting cannot be changed.", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        btnCal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isTouchedCalendar = true;
                btnCal.setClickable(false);
                Toast.makeText(SettingScreen.this, "This setting cannot be changed.", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        btnRipAlarm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isTouchedPairAlarm = true;
                btnRipAlarm.setClickable(false);

                Toast.makeText(SettingScreen.this, "This setting cannot be changed.", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        btn_SOS.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isTouchedTriggerSos = true;
                btn_SOS.setClickable(false);
                Toast.makeText(SettingScreen.this, "This setting cannot be changed.", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        // Shows the profile values read in onCreate; each defaults to "", so missing keys show
        // empty fields.
        try {
            nameField.setText(userName);
            addressField.setText(address);
            emailField.setText(email);
            contactField.setText(pronumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        termsLink = (TextView) findViewById(R.id.tv_terms);
        privacyLink = (TextView) findViewById(R.id.tv_privacy);
        logoutLink = (TextView) findViewById(R.id.tv_logout);
        escalationLink = (TextView) findViewById(R.id.tv_esclation);
        devicePairLink = (TextView) findViewById(R.id.tv_device_pair);

        escalationLink.setOnClickListener(this);
        logoutLink.setOnClickListener(this);
        devicePairLink.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.tv_version);
        try {
            versionText.setText("Version: " + "v" + "1.2.0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        termsLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);

        backImage = (ImageView) findViewById(R.id.iv_back_setting);
        backImage.setOnClickListener(this);

        termsLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        // Sets the same four fields again; getString defaults them to "", so these checks only
        // matter if a stored value is null.
        if (userName != null)
            nameField.setText(userName);
        if (address != null)
            addressField.setText(address);
        if (email != null)
            emailField.setText(email);
        if (pronumber != null)
            contactField.setText(pronumber);

    }

    /**
     * After the default back handling, starts TabHostActivity with CLEAR_TOP, sets the dashboard's
     * onbackPressForFingerPrint flag and finishes, exactly like the back image in onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DashboardScreen.onbackPressForFingerPrint = true;
        Intent intent = new Intent(SettingScreen.this, TabHostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        finish();

    }

    /**
     * One handler serves the terms, privacy, logout, back, escalation and device-pair views, and
     * picks the action from the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_terms:
                // Terms and privacy open their pages in whatever app handles ACTION_VIEW for the
                // URI.
                String url = "http://app.example/android/hs2/terms/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            case R.id.tv_privacy:

                String url1 = "http://app.example/android/hs2/privacy/";
                Intent i1 = new Intent(Intent.ACTION_VIEW);
                i1.setData(Uri.parse(url1));
                startActivity(i1);
                break;
            case R.id.tv_logout:
                logout("ref");
                break;
            case R.id.iv_back_setting:
                DashboardScreen.onbackPressForFingerPrint = true;
                Intent intent = new Intent(SettingScreen.this, TabHostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                finish();
                break;
            // Opens EscalationActivity with "dashescalation" set to "0" and finishes this screen, so
            // going back from there does not return here.
            case R.id.tv_esclation:
                Intent escalationScreen = new Intent(SettingScreen.this, EscalationActivity.class);
                escalationScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                escalationScreen.putExtra("dashescalation", "0");
                startActivity(escalationScreen);
                finish();
                break;
            // This case has no break; it is the last one, so nothing falls through.
            case R.id.tv_device_pair:
                Intent intentt = new Intent(SettingScreen.this, DeviceListActivity.class);
                intentt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentt);
                finish();

        }
    }

    /**
     * The number argument is not used; the request always sends the stored "number" preference.
     */
    private void logout(String number)

    {
        signOutResponse = WebRequest.apiInterface.logoutUser(preferences.getString("number", ""));

        getSignOutResponse(signOutResponse);
    }

    /**
     * Shows a progress dialog and enqueues the call, so the response arrives asynchronously on
     * Retrofit's callback. Only a successful HTTP response whose body has status "1" goes on to
     * the full local sign-out.
     */
    private void getSignOutResponse(Call<LogoutModel> mSignoutOtpVerificationResponse) {
        showProgressDialog(SettingScreen.this, "Please wait...");
        mSignoutOtpVerificationResponse.enqueue(new retrofit2.Callback<LogoutModel>() {
            @Override
            public void onFailure(Call<LogoutModel> call, Throwable t) {
                dismissProgressDialog();
                showBuilder(SettingScreen.this, "Alert", "Please enter correct OTP");
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<LogoutModel> call, Response<LogoutModel> response) {
                // A successful HTTP response with a status other than "1" skips the whole block
                // and only dismisses the progress dialog at the end.
                if (response.isSuccessful()) {
                    LogoutModel logoutModel = response.body();
                    String status = response.body().getStatus();
                    String message = response.body().getMessage();
                    if (status.equalsIgnoreCase("1")) {

                        try {
                            // Triggerfrom is set to "PWOFF" before sendTriggerSignal, and is
                            // committed synchronously so the signal code can read it.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("Triggerfrom", "PWOFF");
                            editor.commit();
                            TriggerSignal.sendTriggerSignal(SettingScreen.this, "", "");
                            // Runs only if the countdown was running when this screen opened. It
                            // sets the flag to "0", clears the Test instance, then resets and
                            // cancels the CounterClass singleton.
                            if (timerrunning.equalsIgnoreCase("1")) {
                                SharedPreferences.Editor editor1 = preferences.edit();
                                editor1.putString("timerrunning", "0");
                                editor1.commit();
                                Test.clearInstance();
                                timerCounter = CounterClass.getInstance();
                                CounterClass.setFormatedTime();
                                timerCounter.clear();
                                timerCounter.cancel();
                                timerCounter = null;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Does the same for the fall timer: it stores "0", clears the Test and
                        // FallHandler instances, then resets and cancels the SecondCounterClass
                        // singleton.
                        if (falltimerRunning.equalsIgnoreCase("1")) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("falltimerrunning", "0");
                            editor.commit();
                            Test.clearInstance();
                            try {
                                FallHandler.clearInstance();
                                SecondCounterClass timerCounter = SecondCounterClass.getInstance();
                                SecondCounterClass.setFFormatedTime();
                                timerCounter.clear();
                                timerCounter.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Clear the stored settings before returning to the login screen
                        SharedPreferences.Editor editor = preferences.edit();

                        // These removals cover the timer, detection, GPS, SIP, SOS and spinner
                        // settings; profile keys such as "number", "Name" and "email" are not
                        // removed here.
                        editor.remove("STATUS");
                        editor.remove("selectedminute");
                        editor.remove("selectedsecond");
                        editor.remove("FallDetection");
                        editor.remove("fallDetected");
                        editor.remove("MoveDetection");
                        editor.remove("moveChecked");
                        editor.remove("selectedHours");
                        editor.remove("selectedMinutes");
                        editor.remove("locationupdate");
                        editor.remove("CALDETECTION");
                        editor.remove("gpsposcriteria");
                        editor.remove("CalDetected");
                        editor.remove("minambertimerhours");
                        editor.remove("minambertimerminutes");
                        editor.remove("maxambertimerhours");
                        editor.remove("maxambertimerminutes");
                        editor.remove("settings");
                        editor.remove("minmandowntimerminutes");
                        editor.remove("maxmandowntimerminutes");
                        editor.remove("minmandowntimerminutes");
                        editor.remove("maxmandowntimerseconds");

                        editor.remove("RIPALARM");
                        editor.remove("OTADATA");
                        editor.remove("settingName");
                        editor.remove("PUD_TIMER");
                        editor.remove("SIPCALL");
                        editor.remove("SipCall");
                        editor.remove("SOSDetection");
                        editor.remove("pressdetectedlevel");
                        editor.remove("fallDetected");
                        editor.remove("FallDetection");
                        editor.remove("spinnerSelection");

                        editor.remove("falldetectedsensitivity");
                        editor.remove("spinnerSelection1");
                        // apply starts writing the removals; the commit below writes the same
                        // editor synchronously.
                        editor.apply();

                        boolean previouslyStarted = preferences.getBoolean("dashfirstRun", false);
                        editor.commit();

                        // Sends the "PWOFF" signal after the preferences are cleared and before
                        // the services are stopped.
                        PwonSignal.sendPWONSignal(getApplicationContext(), "PWOFF");

                        // Stops the SOS, MyService and no-movement services by explicit intent;
                        // stopping a service that is not running has no effect.
                        Intent stopSosIntent = new Intent(getApplicationContext(), SOSService.class);
                        stopService(stopSosIntent);
                        Intent stopMyServiceIntent = new Intent(getApplicationContext(), MyService.class);
                        stopService(stopMyServiceIntent);
                        Intent stopNoMoveIntent = new Intent(getApplicationContext(), NoMovementService.class);
                        stopService(stopNoMoveIntent);
                        deleteCache(SettingScreen.this);

                        // The cancel only matches if each PendingIntent equals the one used to
                        // schedule the alarm: same target component, request code 0 and matching
                        // intent data. resetAlarm schedules the UpdateLocationIntentService alarm
                        // in exactly this form.
                        try {
                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            Intent i = new Intent(SettingScreen.this, UpdateLocationIntentService.class);
                            PendingIntent pi = PendingIntent.getService(SettingScreen.this, 0, i,
                                    0);
                            alarmManager.cancel(pi);

                            AlarmManager alarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            Intent i1 = new Intent(SettingScreen.this, UpdateCordinatesFusedApiService.class);
                            PendingIntent pi1 = PendingIntent.getService(SettingScreen.this, 0, i1,
                                    0);
                            alarmManager1.cancel(pi1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Stops any instance of the location services that is still running,
                        // beyond cancelling their alarms.
                        stopService(new Intent(getApplicationContext(), UpdateLocationIntentService.class));
                        stopService(new Intent(getApplicationContext(), UpdateCordinatesFusedApiService.class));
                        stopService(new Intent(getApplicationContext(), BackgroundDetectedActivitiesService.class));
                        // CLEAR_TOP removes activities above LoginScreen if it is already in the
                        // task, and finish closes this screen.
                        Intent intent = new Intent(SettingScreen.this, LoginScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        // Returning here skips the dismissProgressDialog call below; that call
                        // runs only for non-success responses or a status other than "1".
                        return;
                    }

                }
                dismissProgressDialog();

            }
        });

    }

    /**
     * Schedules one wake-up alarm that starts UpdateLocationIntentService after the PUD_TIMER
     * interval, using the same PendingIntent form that logout cancels.
     */
    private void resetAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(SettingScreen.this, UpdateLocationIntentService.class);
        PendingIntent pi = PendingIntent.getService(SettingScreen.this, 0, i,
                0);
        // The default is 15 minutes, 900000 ms. A PUD_TIMER of "5" gives 5 * 60 * 1000 = 300000
        // ms. Empty or "0" keeps the default, and a non-numeric value makes Integer.valueOf throw.
        int time = 15 * 60 * 1000;
        if (preferences.getString("PUD_TIMER", "") != null && !preferences.getString("PUD_TIMER", "").isEmpty() && !preferences.getString("PUD_TIMER", "").equalsIgnoreCase("0"))
            time = Integer.valueOf(preferences.getString("PUD_TIMER", "")) * 60 * 1000;
        // Picks the alarm call by API level: set below 19, setExact from 19 to 22, and
        // setExactAndAllowWhileIdle from 23 on, so the alarm can fire on time even in Doze.
        if (Build.VERSION.SDK_INT < 19) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pi);
        } else if (19 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 23) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pi);
        } else if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pi);
        }
    }
}
