/*
 * Edits one escalation contact or adds a new one. onCreate picks the mode: a "pos" extra means
 * edit mode, with the entry and its position taken from the intent. Otherwise it is add mode, with
 * the existing list taken from the "BUNDLE" extra and an empty entry. In edit mode the back arrow
 * and back key validate the fields, mark each changed value with <strong> tags and return the
 * entry to the caller with result code 200. In add mode Save validates the fields, appends the
 * entry to the list and builds a JSON array of all entries with 1-based priorities. Cancel asks
 * for confirmation before finishing with result code 0.
 */
package com.torlenix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torlenix.R;
import com.torlenix.Util.Utility;
import com.torlenix.model.EscalationDetailDataBeans;
import com.torlenix.net.WebRequest;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscalationEditActivity extends OrbisActivity implements View.OnClickListener, View.OnFocusChangeListener {

    EditText etOthers, etPager;
    ImageView backIcon;
    TextView instructionView, cancelView;
    Button saveButton, resetButton;
    SharedPreferences preferences;
    EditText nameEdit, officeEdit, phoneEdit, homeEdit, emailEdit, descriptionEdit;
    FrameLayout buttonLayout;
    EscalationDetailDataBeans detailData;
    /**
     * position is the list index of the entry being edited and is returned as "pos". focusState is
     * 0 until the first focus event has been handled, then 1.
     */
    int position, focusState;
    /**
     * editMode is set only when the intent carries "pos". changed becomes true once any edited
     * contact field differs from its stored value, and it is returned as "change".
     */
    boolean editMode, changed;
    String fullName, businessPhone, mobile, homePhone, email, description, others, pager, dashEscalation;
    ArrayList<EscalationDetailDataBeans> escalationList;
    /**
     * Read from the "L_INDEX" preference in onCreate and written into each JSON entry as
     * SITEINDEX. It stays empty when the preference is missing.
     */
    String siteIndex = "";

    public EscalationEditActivity() {

        editMode = false;
        changed = false;
        focusState = 0;
    }

    /**
     * Must run after setContentView, or findViewById finds nothing. It binds every view used here
     * and routes clicks on back, save, reset and cancel to onClick.
     */
    private void intialize_ID() {

        instructionView = (TextView) findViewById(R.id.tvInstruction);

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        nameEdit = (EditText) findViewById(R.id.et_Name);

        phoneEdit = (EditText) findViewById(R.id.et_PhoneNo);
        officeEdit = (EditText) findViewById(R.id.et_officeNo);
        homeEdit = (EditText) findViewById(R.id.et_homeNo);
        emailEdit = (EditText) findViewById(R.id.et_EmailAddress);
        descriptionEdit = (EditText) findViewById(R.id.et_Description);
        etOthers = findViewById(R.id.et_Others);
        etPager = findViewById(R.id.et_Pager);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        buttonLayout = (FrameLayout) findViewById(R.id.llButtons);
        saveButton = (Button) findViewById(R.id.btnSave);
        resetButton = (Button) findViewById(R.id.btnReset);

        backIcon.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);


    }


    public boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches())
            return true;
        else
            return false;
    }


    /**
     * In edit mode the checks run in the same order as Save: a non-empty email must pass
     * isEmailValid, name and mobile are required, and mobile needs at least ten characters. Any
     * characters count, so "07700 90000" passes at eleven. The result is returned and the screen
     * closed only when every check passes; otherwise an alert shows and the user stays.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {

            fullName = nameEdit.getText().toString();
            businessPhone = officeEdit.getText().toString();
            mobile = phoneEdit.getText().toString();
            homePhone = homeEdit.getText().toString();
            email = emailEdit.getText().toString();
            description = descriptionEdit.getText().toString();
            others = etOthers.getText().toString();
            pager = etPager.getText().toString();
            // An invalid email returns at once, before the name and mobile checks, so only one
            // alert shows.
            if (!email.equals("") && !isEmailValid(email)) {
                Utility.alertDialog(this, "Email is Invalid.");
                return;
            }
            if (fullName.equals(""))
                Utility.alertDialog(this, "Name is mandatory.");
            else if (mobile.equals(""))
                Utility.alertDialog(this, "Mobile number is mandatory.");
            else if (mobile.length() >= 10) {

                Intent intent = new Intent();

                // Each of the five contact fields is compared with its stored value, and a
                // differing value is stored wrapped in <strong> with changed set. For example,
                // stored "Ann" edited to "Anne" becomes "<strong>Anne</strong>". Description,
                // others and pager are read but not copied back.
                if (!fullName.equals(detailData.getFULLNAME())) {
                    changed = true;
                    detailData.setFULLNAME("<strong>" + fullName + "</strong>");
                }
                if (!email.equals(detailData.getEMAIL())) {
                    changed = true;
                    detailData.setEMAIL("<strong>" + email + "</strong>");
                }
                if (!mobile.equals(detailData.getMOBILE())) {
                    changed = true;
                    detailData.setMOBILE("<strong>" + mobile + "</strong>");
                }
                if (!businessPhone.equals(detailData.getBUSINESSTELEPHONE())) {
                    changed = true;
                    detailData.setBUSINESSTELEPHONE("<strong>" + businessPhone + "</strong>");
                }
                if (!homePhone.equals(detailData.getHOMETELEPHONE())) {
                    changed = true;
                    detailData.setHOMETELEPHONE("<strong>" + homePhone + "</strong>");
                }
                // The caller gets the position, the changed flag and the entry under result code
                // 200.
                intent.putExtra("pos", position);
                intent.putExtra("change", changed);
                intent.putExtra("data", detailData);
                setResult(200, intent);
                finish();
            } else
                Utility.alertDialog(this, "Mobile number not valid.");
        } else {
            // Outside edit mode the back key copies the values last read by Save into detailData.
            // finish is not called here, so the screen stays open.
            detailData.setFULLNAME(fullName);
            detailData.setEMAIL(email);
            detailData.setMOBILE(mobile);
            detailData.setBUSINESSTELEPHONE(businessPhone);
            detailData.setHOMETELEPHONE(homePhone);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Yes finishes with result code 0 and an empty intent, while No only dismisses.
            // Lollipop and later use the Material alert theme.
            case R.id.tv_cancel:
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle("Orbis")
                        .setMessage("Your updates will not be saved. So you wish to continue?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent();
                                setResult(0, intent);
                                finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            // Reached only in edit mode, because onCreate registers this click listener on the
            // name field only there.
            case R.id.et_Name:

                instructionView.setVisibility(View.VISIBLE);
                break;
            // Reads all eight fields and validates them as onBackPressed does. On success the same
            // detailData object is appended to escalationList, so pressing Save twice appends it
            // twice.
            case R.id.btnSave:
                fullName = nameEdit.getText().toString();
                businessPhone = officeEdit.getText().toString();
                mobile = phoneEdit.getText().toString();
                homePhone = homeEdit.getText().toString();
                email = emailEdit.getText().toString();
                description = descriptionEdit.getText().toString();
                others = etOthers.getText().toString();
                pager = etPager.getText().toString();
                if (!email.equals("") && !isEmailValid(email)) {
                    Utility.alertDialog(this, "Email is Invalid.");
                    return;
                }
                if (fullName.equals(""))
                    Utility.alertDialog(this, "Name is mandatory.");
                else if (mobile.equals(""))
                    Utility.alertDialog(this, "Mobile number is mandatory.");
                else if (mobile.length() >= 10) {

                    detailData.setFULLNAME(fullName);
                    detailData.setEMAIL(email);
                    detailData.setMOBILE(mobile);
                    detailData.setBUSINESSTELEPHONE(businessPhone);

                    detailData.setHOMETELEPHONE(homePhone);

                    escalationList.add(detailData);

                    WebRequest webRequest = WebRequest.getSingleton(this);
                    JsonArray jsonArray = new JsonArray();
                    // PRIORITY follows list order starting at 1. For example, with three existing
                    // contacts the new one is last and gets "4".
                    for (int i = 0; i < escalationList.size(); i++) {

                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("FULLNAME", escalationList.get(i).getFULLNAME());
                        jsonObject.addProperty("EMAIL", escalationList.get(i).getEMAIL());
                        jsonObject.addProperty("MOBILE", escalationList.get(i).getMOBILE());
                        jsonObject.addProperty("BUSINESSTELEPHONE", escalationList.get(i).getBUSINESSTELEPHONE());
                        jsonObject.addProperty("HOMETELEPHONE", escalationList.get(i).getHOMETELEPHONE());
                        jsonObject.addProperty("SITEINDEX", siteIndex);
                        jsonObject.addProperty("PRIORITY", "" + (i + 1));

                        jsonArray.add(jsonObject);
                    }


                } else
                    Utility.alertDialog(this, "Mobile number not valid.");
                break;
            // Clears the eight inputs on screen only; detailData and escalationList keep their
            // values.
            case R.id.btnReset:
                nameEdit.setText("");
                officeEdit.setText("");
                phoneEdit.setText("");
                homeEdit.setText("");
                emailEdit.setText("");

                descriptionEdit.setText("");
                etOthers.setText("");
                etPager.setText("");
                break;
        }
    }


    /**
     * Views are bound first because both branches write to them. Any exception while reading the
     * extras, such as a missing "BUNDLE" extra, is printed, and the screen stays open with
     * whatever state was set before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escalation_edit);
        intialize_ID();
        Utility.status_bar_color_change(this);
        preferences = getSharedPreferences(GlobalConstants.PREF_NAME, MODE_PRIVATE);
        siteIndex = preferences.getString("L_INDEX", "");
        try {
            if (getIntent().hasExtra("pos")) {

                focusState = 0;
                editMode = true;
                dashEscalation = getIntent().getExtras().getString("dashescalation");

                detailData = (EscalationDetailDataBeans) getIntent().getExtras().get("data");
                position = getIntent().getExtras().getInt("pos");

                // <strong> tags left by earlier edits are stripped before display, so the user
                // edits plain text.
                nameEdit.setText(detailData.getFULLNAME().replace("<strong>", "").replace("</strong>", ""));
                phoneEdit.setText(detailData.getMOBILE().replace("<strong>", "").replace("</strong>", ""));
                officeEdit.setText(detailData.getBUSINESSTELEPHONE().replace("<strong>", "").replace("</strong>", ""));
                homeEdit.setText(detailData.getHOMETELEPHONE().replace("<strong>", "").replace("</strong>", ""));
                emailEdit.setText(detailData.getEMAIL().replace("<strong>", "").replace("</strong>", ""));


                nameEdit.clearFocus();
                phoneEdit.clearFocus();
                officeEdit.clearFocus();
                homeEdit.clearFocus();
                emailEdit.clearFocus();


                // Click and focus listeners are attached only in edit mode, so the instruction
                // text never appears in add mode.
                nameEdit.setOnClickListener(this);

                nameEdit.setOnFocusChangeListener(this);
                phoneEdit.setOnFocusChangeListener(this);
                officeEdit.setOnFocusChangeListener(this);
                homeEdit.setOnFocusChangeListener(this);
                emailEdit.setOnFocusChangeListener(this);
            } else {

                escalationList = new ArrayList<EscalationDetailDataBeans>();

                escalationList = (ArrayList<EscalationDetailDataBeans>) getIntent().getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
                dashEscalation = getIntent().getExtras().getString("dashescalation");
                detailData = new EscalationDetailDataBeans();
                // Save and Reset are shown only in add mode.
                buttonLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the instruction text when a contact field gains focus. focusState becomes 1 after the
     * first call, whether or not that call was a gain, so only later gains show the text.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The first focus event comes from the initial layout and is ignored
        if (focusState == 1 && hasFocus) instructionView.setVisibility(View.VISIBLE);
        focusState = 1;
    }
}
