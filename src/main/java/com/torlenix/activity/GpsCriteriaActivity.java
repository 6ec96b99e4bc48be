/*
 * Lets the user choose one of three location options and, for the third, a timer value. onCreate
 * restores the choice from the "RadioBoxIndex" preference and treats anything other than "0" or
 * "1" as the third option. The third option also shows the timer box, filled from "PUD_TIMER" or
 * with "15". The radio listener keeps index in step with the checked button. Apply saves the
 * choice, the timer and "gpsposcriteria", and sets DashboardScreen.gpsPosition to "1", "2" or "3"
 * for index 0, 1 or 2.
 */
package com.torlenix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torlenix.R;

public class GpsCriteriaActivity extends OrbisActivity {

    private RadioGroup radioGroup;
    private RadioButton btn1, btn2, btn3;
    private LinearLayout llGps;
    private EditText etTimer;
    private ImageView ivBack;
    Button applyButton;
    /**
     * 5 means no option is picked, and Apply refuses it. onCreate always replaces it with 0, 1 or
     * 2.
     */
    private int index = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_criteria);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        btn1 = (RadioButton) findViewById(R.id.radioButton1);
        btn2 = (RadioButton) findViewById(R.id.radioButton2);
        btn3 = (RadioButton) findViewById(R.id.radioButton3);
        llGps = (LinearLayout) findViewById(R.id.llTimer);
        etTimer = (EditText) findViewById(R.id.etTimer);
        ivBack = (ImageView) findViewById(R.id.ivBackGps);
        applyButton = findViewById(R.id.btnApply);
        // An unset preference reads as "", which falls through to the third option.
        if (preferences.getString("RadioBoxIndex", "").equalsIgnoreCase("0")) {
            index = 0;
            btn1.setChecked(true);
        } else if (preferences.getString("RadioBoxIndex", "").equalsIgnoreCase("1")) {
            index = 1;
            btn2.setChecked(true);
        } else {
            btn3.setChecked(true);
            llGps.setVisibility(View.VISIBLE);
            index = 2;
            if (preferences.getString("PUD_TIMER", "").isEmpty()) {
                etTimer.setText("15");
            } else {
                etTimer.setText(preferences.getString("PUD_TIMER", ""));
            }
        }
        // Returns to TabHostActivity with CLEAR_TOP, which closes any activities above an existing
        // instance of it in the task, then finishes this one.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GpsCriteriaActivity.this, TabHostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                finish();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

                // index is the checked button's position among the group's children, so the layout
                // order decides 0, 1 and 2. Only the third option shows the timer box.
                index = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));

                if (index == 0||index==1)
                {
                    llGps.setVisibility(View.GONE);
                }
                else
                {
                    llGps.setVisibility(View.VISIBLE);
                }
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 and 1 commit RadioBoxIndex at once. Index 2 commits it only when the
                // timer text is neither empty nor exactly "0", because the check compares text
                // rather than numbers.
                if (index != 5) {
                    SharedPreferences.Editor editor;
                    if (index == 1) {
                        editor = preferences.edit();
                        editor.putString("RadioBoxIndex", String.valueOf(index));
                        DashboardScreen.gpsPosition = "2";
                        editor.commit();
                    } else if (index == 0) {
                        DashboardScreen.gpsPosition = "1";
                        editor = preferences.edit();
                        editor.putString("RadioBoxIndex", String.valueOf(index));
                        editor.commit();
                    } else if (!etTimer.getText().toString().isEmpty() && !etTimer.getText().toString().equalsIgnoreCase("0")) {
                        editor = preferences.edit();
                        editor.putString("RadioBoxIndex", String.valueOf(index));
                        DashboardScreen.gpsPosition = "3";
                        editor.commit();

                    }

                    // The timer is checked again here. When it passes, PUD_TIMER is put on a fresh
                    // editor and committed below together with gpsposcriteria.
                    if (index == 2) {
                        if (!etTimer.getText().toString().isEmpty() && !etTimer.getText().toString().equalsIgnoreCase("0")) {
                            DashboardScreen.gpsPosition = "3";
                            editor = preferences.edit();
                            editor.putString("PUD_TIMER", etTimer.getText().toString());
                        } else {
                            Toast.makeText(GpsCriteriaActivity.this, "Please select time.", Toast.LENGTH_SHORT).show();
                            // Nothing was written above for a rejected timer, so the saved option
                            // stays as it was.
                            return;
                        }
                    } else {
                        editor = preferences.edit();
                    }
                    // gpsPosition was set by the matching branch above, so the stored criterion
                    // always agrees with the chosen index.
                    editor.putString("gpsposcriteria", DashboardScreen.gpsPosition);
                    editor.commit();
                    // hide the keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etTimer.getWindowToken(), 0);
                    Toast.makeText(GpsCriteriaActivity.this, "Settings applied successfully.", Toast.LENGTH_SHORT).show();
                    etTimer.setCursorVisible(false);
                } else {
                    Toast.makeText(GpsCriteriaActivity.this, "Please select at least one option", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // gpsCheck and checkLocationEnable run on every resume, including the first one after
        // onCreate and each return from another screen.
        super.onResume();
        gpsCheck(this);
        checkLocationEnable(this);
    }

}
