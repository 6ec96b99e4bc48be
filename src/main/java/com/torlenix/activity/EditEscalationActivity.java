/*
 * Shows one escalation contact for editing, prefilled from the launching Intent's extras, and
 * sends the edited name, phone numbers and email to the server through WebRequest. onCreate binds
 * the views, turns the screen read-only when the stored "escalation_status" preference is "0",
 * attaches a GenericTextWatcher to each field and only then fills the fields, so the watchers also
 * run for the values set there. The watchers keep the user* strings and isValidEmail in step with
 * the fields, recolour the labels, and enable the update button only while the name field has
 * text. Tapping update runs validationCheck, which length-checks the filled contact numbers and
 * the email before calling apiUpdateEscalationCall. A successful save sets isDataUpdate, which
 * onBackPressed reads to decide whether to start EscalationActivity as the screen closes.
 */
package com.torlenix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenix.R;
import com.torlenix.Util.DatabaseHelper;
import com.torlenix.Util.Session;
import com.torlenix.model.escalation.AddUserEscalationResponse;
import com.torlenix.net.WebRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * databaseHelper, preferences, showProgressDialog, dismissProgressDialog and
 * showBlackBackgroundToast are not declared here, so they are inherited from OrbisActivity or its
 * ancestors.
 */
public class EditEscalationActivity extends OrbisActivity {

    /**
     * Holds the most recently enqueued update request; a new one replaces it on each validated
     * tap.
     */
    private Call<AddUserEscalationResponse> updateUserEscalation;
    /**
     * Body of the last successful HTTP response; its error and msg values decide what the callback
     * does.
     */
    private AddUserEscalationResponse updateUserEscalationResponse;
    private EditText etName, etMobileNumber, etOfficeNumber, etEmailAddress,etHomeNumber;
    private TextView txtUpdate;
    /**
     * Becomes true only when the server answers with error "0", and never goes back to false while
     * this screen lives.
     */
    private boolean isDataUpdate = false;
    private TextView txtUsertName, txtContactNumber, txtEmailAddress, txtMobileNumber, txtName, txtOfficeNumber, txtHomeNumber;
    private LinearLayout rlPreApiload;
    private ImageView ivBack;
    /**
     * Mirrors of the contact and email field text. They are seeded from the extras, then
     * overwritten by the watcher on every edit, including the programmatic fills in onCreate.
     * validationCheck reads them to decide which other numbers must also pass the length check.
     */
    private String userOfficeNumber = "", userHomeNumber = "", userEmail = "", userMobileNumber = "";
    /**
     * Only recomputed while the email field has text, so after the field is cleared it keeps its
     * last value; validationCheck ignores it in that case because it tests userEmail for emptiness
     * first.
     */
    private boolean isValidEmail;

    /**
     * Override methods
     **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_escalation);


        //Init database
        databaseHelper = new DatabaseHelper(this);

        //Preferences
        preferences = getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        etName = (EditText) findViewById(R.id.etName);
        etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
        etHomeNumber = (EditText) findViewById(R.id.etHomeNumber);
        etOfficeNumber = (EditText) findViewById(R.id.etOfficeNumber);
        etEmailAddress = (EditText) findViewById(R.id.etEmailAddress);
        txtUpdate = (TextView) findViewById(R.id.txtUpdate);
        txtUsertName = (TextView) findViewById(R.id.txtUsertName);
        txtContactNumber = (TextView) findViewById(R.id.txtContactNumber);
        rlPreApiload = (LinearLayout) findViewById(R.id.rlPreApiload);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        txtName = (TextView) findViewById(R.id.txtName);
        txtEmailAddress = (TextView) findViewById(R.id.txtEmailAddress);
        txtOfficeNumber = (TextView) findViewById(R.id.txtOfficeNumber);
        txtHomeNumber = (TextView) findViewById(R.id.txtHomeNumber);
        txtMobileNumber = (TextView) findViewById(R.id.txtMobileNumber);

        //Check if user have permission to update escalation
        if (preferences.getString("escalation_status", "").equalsIgnoreCase("0")) {
            // A stored escalation_status of "0", compared ignoring case, removes the update button
            // and stops the fields taking focus from touch, so the keyboard cannot be opened on
            // them. Any other value, including a missing key read as "", leaves editing on.
            txtUpdate.setVisibility(View.GONE);
            etName.setFocusableInTouchMode(false);
            etMobileNumber.setFocusableInTouchMode(false);
            etOfficeNumber.setFocusableInTouchMode(false);
            etEmailAddress.setFocusableInTouchMode(false);
            etHomeNumber.setFocusableInTouchMode(false);
            etOfficeNumber.setClickable(false);
        }

        //Update user details
        txtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can only be tapped while enabled, and the watcher enables it only
                // while the name field has text, so validationCheck itself never looks at the
                // name.
                validationCheck();
            }
        });

        //Back click
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Set name
        txtUsertName.setText(getIntent().getStringExtra("Name"));

        // The header number is the first non-empty of the "number", "homeNumber" and "officeNo"
        // extras, in that order. For example, number "" and homeNumber "1234567" shows 1234567.
        // The same precedence is applied again after a successful save.
        if (!getIntent().getStringExtra("number").toString().isEmpty())
            txtContactNumber.setText(getIntent().getStringExtra("number"));
        else if (!getIntent().getStringExtra("homeNumber").toString().isEmpty())
            txtContactNumber.setText(getIntent().getStringExtra("homeNumber"));
        else
            txtContactNumber.setText(getIntent().getStringExtra("officeNo"));

        //Set values
        userOfficeNumber = getIntent().getExtras().getString("officeNo", "");
        // These are only starting values. For each field filled below, the watcher replaces them
        // with that field's text, so after onCreate they match the fields. officeNo and homeNumber
        // fall back to "" when the extra is absent.
        userMobileNumber = getIntent().getStringExtra("number");
        userHomeNumber = getIntent().getExtras().getString("homeNumber", "");
        userEmail = getIntent().getStringExtra("email");

        //Listning
        etName.addTextChangedListener(new GenericTextWatcher(etName));
        // The watchers are attached before the fields are filled on purpose. Filling then fires
        // afterTextChanged, which computes isValidEmail for the starting email and sets the update
        // button from the starting name. With the two blocks swapped, isValidEmail would stay
        // false until the email was edited, and an untouched valid email would be rejected.
        etMobileNumber.addTextChangedListener(new GenericTextWatcher(etMobileNumber));
        etHomeNumber.addTextChangedListener(new GenericTextWatcher(etHomeNumber));
        etOfficeNumber.addTextChangedListener(new GenericTextWatcher(etOfficeNumber));
        etEmailAddress.addTextChangedListener(new GenericTextWatcher(etEmailAddress));

        //Set data
        etName.setText(getIntent().getStringExtra("Name"));
        // A null extra becomes an empty field, because TextView treats null text as empty. The
        // watcher then sets the matching user* value to "".
        etMobileNumber.setText(getIntent().getStringExtra("number"));
        etEmailAddress.setText(getIntent().getStringExtra("email"));
        // Home and office are only filled when their extra holds text. For an empty value their
        // watchers do not run, and the "" seeds from above stay in place.
        if (null != getIntent().getStringExtra("homeNumber") && !getIntent().getStringExtra("homeNumber").isEmpty())
            etHomeNumber.setText(getIntent().getStringExtra("homeNumber"));
        if (null != getIntent().getStringExtra("officeNo") && !getIntent().getStringExtra("officeNo").isEmpty())
            etOfficeNumber.setText(getIntent().getStringExtra("officeNo"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After a successful save, closing this screen also starts EscalationActivity, with
        // Session.getBackPressClick called first. Without a save, it just closes. The super call
        // runs first in both cases.
        if (isDataUpdate) {
            finish();
            Session session = new Session(this);
            session.getBackPressClick();
            startActivity(new Intent(EditEscalationActivity.this, EscalationActivity.class));
        } else
            finish();

    }

    /**
     * GenericTextWatcher
     **/

    private class GenericTextWatcher implements TextWatcher {
        /**
         * The field this watcher was attached to; afterTextChanged switches on its id to pick the
         * label and user* value to update.
         */
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        /**
         * TextWatcher requires this method; all the work happens in afterTextChanged.
         */
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable editable) {
            // The trimmed text only decides the label colours. The user* values store the
            // untrimmed field text, so validationCheck counts every character typed, spaces
            // included.
            String text = editable.toString().trim();
            switch (view.getId()) {

                case R.id.etName:
                    // An empty name turns its label red and shakes it on every edit that leaves it
                    // empty. This includes the initial fill when the "Name" extra is empty or
                    // absent.
                    if (!text.isEmpty()) {
                        txtName.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        txtName.setTextColor(getResources().getColor(R.color.color_red_alert));
                        shakeView(txtName);
                    }
                    break;

                case R.id.etEmailAddress:
                    // The number and email labels only go back to black here, once their field has
                    // text. They are turned red in validationCheck, not by this watcher.
                    userEmail = etEmailAddress.getText().toString();
                    if (!text.isEmpty()) {
                        txtEmailAddress.setTextColor(getResources().getColor(R.color.black));
                    }
                    if (!userEmail.isEmpty()) {
                        isValidEmail = validEmail(userEmail);
                    }
                    break;

                case R.id.etOfficeNumber:
                    userOfficeNumber = etOfficeNumber.getText().toString();
                    if (!text.isEmpty()) {
                        txtOfficeNumber.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;

                case R.id.etHomeNumber:
                    userHomeNumber = etHomeNumber.getText().toString();
                    if (!text.isEmpty()) {
                        txtHomeNumber.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;

                case R.id.etMobileNumber:
                    userMobileNumber = etMobileNumber.getText().toString();
                    if (!text.isEmpty()) {
                        txtMobileNumber.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
            }

            // This runs after an edit to any field, not just the name. The button is enabled with
            // the white drawable whenever the name field's untrimmed text is non-empty, and
            // disabled and greyed otherwise.
            if (!etName.getText().toString().isEmpty()) {
                txtUpdate.setEnabled(true);
                txtUpdate.setTextColor(getResources().getColor(R.color.black));
                txtUpdate.setBackground(getResources().getDrawable(R.drawable.add_btton_escaltion_white));
            } else {
                txtUpdate.setEnabled(false);
                txtUpdate.setTextColor(getResources().getColor(R.color.textgraybutton));
                txtUpdate.setBackground(getResources().getDrawable(R.drawable.add_btton_escaltion));
            }
        }

    }


    /**
     * Utility
     **/

    //Update escalation api call
    private void apiUpdateEscalationCall() {
        // The dialog opened here is dismissed on every outcome below: a successful HTTP response,
        // an unsuccessful one, or a transport failure.
        showProgressDialog(EditEscalationActivity.this, "Updating...");

        // The arguments go in the order the interface declares: stored L_INDEX (or "" if absent),
        // name, office, home, mobile, email, then the "Identifier" extra of the entry being
        // edited. The raw field text is sent as typed.
        updateUserEscalation = WebRequest.apiInterface.updateEscalation(preferences.getString("L_INDEX", ""), etName.getText().toString(), etOfficeNumber.getText().toString(),
                etHomeNumber.getText().toString(), etMobileNumber.getText().toString(), etEmailAddress.getText().toString(), getIntent().getStringExtra("Identifier"));
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so the views can be updated directly inside them.
        updateUserEscalation.enqueue(new Callback<AddUserEscalationResponse>() {
            @Override
            public void onResponse(retrofit2.Call<AddUserEscalationResponse> call, Response<AddUserEscalationResponse> response) {
                // Only 2xx responses are read. Any other status just closes the dialog, with no
                // message and no change to isDataUpdate.
                if (response.isSuccessful()) {
                    hideKeyboard(EditEscalationActivity.this);
                    dismissProgressDialog();
                    updateUserEscalationResponse = response.body();
                    // The body's error value is a string flag. "0" means saved, "1" comes with a
                    // message in msg that is shown as a toast, and any other value changes nothing
                    // on screen.
                    if (updateUserEscalationResponse.getError().equalsIgnoreCase("0")) {
                        // The save is recorded so that onBackPressed starts EscalationActivity.
                        // The screen stays open, and its header is refreshed from the fields using
                        // the same mobile, home, office precedence as onCreate.
                        isDataUpdate = true;
                        txtUsertName.setText(etName.getText().toString());
                        if (!etMobileNumber.getText().toString().isEmpty())
                            txtContactNumber.setText(etMobileNumber.getText().toString());
                        else if (!etHomeNumber.getText().toString().isEmpty())
                            txtContactNumber.setText(etHomeNumber.getText().toString());
                        else
                            txtContactNumber.setText(etOfficeNumber.getText().toString());

                    } else if (updateUserEscalationResponse.getError().equalsIgnoreCase("1")) {
                        Toast.makeText(EditEscalationActivity.this, updateUserEscalationResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<AddUserEscalationResponse> call, Throwable throwable) {
                dismissProgressDialog();
                // Failures only log the stack trace. The user sees the dialog close with no
                // message, and isDataUpdate is unchanged.
                throwable.printStackTrace();
            }
        });
    }

    //Hide the keyboard
    public static void hideKeyboard(Activity activity) {
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getWindow().getCurrentFocus();
        //Nothing to hide if no view currently has focus
        if (view != null) {
            // The focused view's window token tells the input method service which window's soft
            // keyboard to close. With nothing focused, there is nothing to hide.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //Check for valid email
    private boolean validEmail(String textString) {
        return Patterns.EMAIL_ADDRESS.matcher(textString).matches();
    }

    //Validation check
    private void validationCheck() {
        // Runs on each tap of update and reports only the first problem it finds. At least one of
        // mobile, office and home must have text. Each number checked must be 7 to 20 characters,
        // inclusive. A non-empty email must have matched validEmail. The update request is made
        // only when every check on the path taken passes.
        if (etMobileNumber.getText().toString().isEmpty() && etOfficeNumber.getText().toString().isEmpty() && etHomeNumber.getText().toString().isEmpty()) {
            showBlackBackgroundToast("Atleast one contact type is mandatory");
        } else if (etMobileNumber.getText().toString().isEmpty()) {
            // Mobile is empty here, so office is tried next and then home. When home is the only
            // number filled, it alone has to be 7 to 20 characters. For example, "12345" is 5
            // characters and gets the HomeNumber length toast.
            if (etOfficeNumber.getText().toString().isEmpty()) {
                if (etHomeNumber.getText().toString().isEmpty()) {
                    return;
                } else {
                    if (etHomeNumber.getText().toString().length() >= 7 && etHomeNumber.getText().toString().length() <= 20) {
                        if (userMobileNumber.isEmpty() && userOfficeNumber.isEmpty()) {
                            // This email test closes each passing path: a filled email that failed
                            // validEmail blocks the request and flags its label, while an empty
                            // email is allowed.
                            if (!userEmail.isEmpty() && !isValidEmail) {
                                txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                shakeView(txtEmailAddress);
                                showBlackBackgroundToast("Enter valid email address");
                            } else {
                                apiUpdateEscalationCall();
                            }
                        } else if (!userMobileNumber.isEmpty()) {
                            // This path is reached when the mobile mirror still has text even
                            // though the mobile field is empty. It then re-checks the mobile
                            // field's length, and the office number if its mirror is filled.
                            if (etMobileNumber.getText().toString().length() >= 7 && etMobileNumber.getText().toString().length() <= 20) {
                                if (userOfficeNumber.isEmpty()) {
                                    if (!userEmail.isEmpty() && !isValidEmail) {
                                        txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                        shakeView(txtEmailAddress);
                                        showBlackBackgroundToast("Enter valid email address");
                                    } else {
                                        apiUpdateEscalationCall();
                                    }
                                } else {
                                    if (etOfficeNumber.getText().toString().length() >= 7 && etOfficeNumber.getText().toString().length() <= 20) {
                                        if (!userEmail.isEmpty() && !isValidEmail) {
                                            txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                            shakeView(txtEmailAddress);
                                            showBlackBackgroundToast("Enter valid email address");
                                        } else {
                                            apiUpdateEscalationCall();
                                        }
                                    } else {
                                        showBlackBackgroundToast("Office number length should be min 7 and max 20");
                                        txtOfficeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                        shakeView(txtOfficeNumber);
                                    }
                                }
                            } else {
                                showBlackBackgroundToast("Mobile number length should be min 7 and max 20");
                                txtHomeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                shakeView(txtHomeNumber);
                            }
                        } else {
                            // With the mobile mirror empty but the office mirror filled, the
                            // office field must be 7 to 20 characters, and then home too if its
                            // mirror has text.
                            if (etOfficeNumber.getText().toString().length() >= 7 && etOfficeNumber.getText().toString().length() <= 20) {
                                if (userHomeNumber.isEmpty()) {
                                    if (!userEmail.isEmpty() && !isValidEmail) {
                                        txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                        shakeView(txtEmailAddress);
                                        showBlackBackgroundToast("Enter valid email address");
                                    } else {
                                        apiUpdateEscalationCall();
                                    }
                                } else {
                                    if (etHomeNumber.getText().toString().length() >= 7 && etHomeNumber.getText().toString().length() <= 20) {
                                        if (!userEmail.isEmpty() && !isValidEmail) {
                                            txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                            shakeView(txtEmailAddress);
                                            showBlackBackgroundToast("Enter valid email address");
                                        } else {
                                            apiUpdateEscalationCall();
                                        }
                                    } else {
                                        showBlackBackgroundToast("Home number length should be min 7 and max 20");
                                        txtOfficeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                        shakeView(txtOfficeNumber);

                                    }
                                }
                            } else {
                                showBlackBackgroundToast("Office number length should be min 7 and max 20");
                                txtOfficeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                shakeView(txtOfficeNumber);

                            }
                        }
                    } else {
                        showBlackBackgroundToast("HomeNumber number length should be min 7 and max 20");
                        txtHomeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                        shakeView(txtHomeNumber);
                    }
                }

            } else {
                // Office is filled and mobile is empty. Office must be 7 to 20 characters first;
                // then home is checked if its mirror has text, followed by mobile if that mirror
                // is also filled.
                if (etOfficeNumber.getText().toString().length() >= 7 && etOfficeNumber.getText().toString().length() <= 20) {
                    if (userHomeNumber.isEmpty() && userMobileNumber.isEmpty()) {
                        if (!userEmail.isEmpty() && !isValidEmail) {
                            txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                            shakeView(txtEmailAddress);
                            showBlackBackgroundToast("Enter valid email address");
                        } else {
                            apiUpdateEscalationCall();
                        }

                    } else if (!userHomeNumber.isEmpty()) {
                        if (etHomeNumber.getText().toString().length() >= 7 && etHomeNumber.getText().toString().length() <= 20) {
                            if (userMobileNumber.isEmpty()) {
                                if (!userEmail.isEmpty() && !isValidEmail) {
                                    txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                    shakeView(txtEmailAddress);
                                    showBlackBackgroundToast("Enter valid email address");
                                } else {
                                    apiUpdateEscalationCall();
                                }
                            } else {
                                if (etMobileNumber.getText().toString().length() >= 7 && etMobileNumber.getText().toString().length() <= 20) {
                                    if (!userEmail.isEmpty() && !isValidEmail) {
                                        txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                        shakeView(txtEmailAddress);
                                        showBlackBackgroundToast("Enter valid email address");
                                    } else {
                                        apiUpdateEscalationCall();
                                    }
                                } else {
                                    showBlackBackgroundToast("Office number length should be min 7 and max 20");
                                    txtMobileNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                    shakeView(txtMobileNumber);
                                }
                            }
                        } else {
                            showBlackBackgroundToast("Home number length should be min 7 and max 20");
                            txtHomeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                            shakeView(txtHomeNumber);
                        }
                    }
                } else {
                    showBlackBackgroundToast("Office number length should be min 7 and max 20");
                    txtOfficeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                    shakeView(txtOfficeNumber);

                }
            }
        } else {
            // Mobile is filled, so it is checked first and the mirrors choose what follows. For
            // example, mobile "1234567890" (10 characters) passes. With home empty and office
            // "1234567" (7 characters), the office length is checked next, home is skipped, and
            // with an empty email the update is sent. A 6-character mobile stops at the mobile
            // length toast.
            if (etMobileNumber.getText().toString().length() >= 7 && etMobileNumber.getText().toString().length() <= 20) {
                if (userHomeNumber.isEmpty() && userOfficeNumber.isEmpty()) {
                    if (!userEmail.isEmpty() && !isValidEmail) {
                        txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                        shakeView(txtEmailAddress);
                        showBlackBackgroundToast("Enter valid email address");
                    } else {
                        apiUpdateEscalationCall();
                    }
                } else if (!userHomeNumber.isEmpty()) {
                    // When the home mirror has text it must pass the length check, and the office
                    // field is checked after it only if the office mirror is filled too.
                    if (etHomeNumber.getText().toString().length() >= 7 && etHomeNumber.getText().toString().length() <= 20) {
                        if (userOfficeNumber.isEmpty()) {
                            if (!userEmail.isEmpty() && !isValidEmail) {
                                txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                shakeView(txtEmailAddress);
                                showBlackBackgroundToast("Enter valid email address");
                            } else {
                                apiUpdateEscalationCall();
                            }
                        } else {
                            if (etOfficeNumber.getText().toString().length() >= 7 && etOfficeNumber.getText().toString().length() <= 20) {
                                if (!userEmail.isEmpty() && !isValidEmail) {
                                    txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                    shakeView(txtEmailAddress);
                                    showBlackBackgroundToast("Enter valid email address");
                                } else {
                                    apiUpdateEscalationCall();
                                }

                            } else {
                                showBlackBackgroundToast("Office number length should be min 7 and max 20");
                                txtOfficeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                shakeView(txtOfficeNumber);
                            }
                        }
                    } else {
                        showBlackBackgroundToast("Home number length should be min 7 and max 20");
                        txtHomeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                        shakeView(txtHomeNumber);
                    }
                } else {
                    // Home is empty and office is filled here, so only the office length and then
                    // the email remain to be checked.
                    if (etOfficeNumber.getText().toString().length() >= 7 && etOfficeNumber.getText().toString().length() <= 20) {
                        if (userHomeNumber.isEmpty()) {
                            if (!userEmail.isEmpty() && !isValidEmail) {
                                txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                shakeView(txtEmailAddress);
                                showBlackBackgroundToast("Enter valid email address");
                            } else {
                                apiUpdateEscalationCall();
                            }
                        } else {
                            if (etHomeNumber.getText().toString().length() >= 7 && etHomeNumber.getText().toString().length() <= 20) {
                                if (!userEmail.isEmpty() && !isValidEmail) {
                                    txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                    shakeView(txtEmailAddress);
                                    showBlackBackgroundToast("Enter valid email address");
                                } else {
                                    apiUpdateEscalationCall();
                                }
                            } else {
                                showBlackBackgroundToast("Home number length should be min 7 and max 20");
                                txtOfficeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                shakeView(txtOfficeNumber);
                            }
                        }
                    } else {
                        showBlackBackgroundToast("Office number length should be min 7 and max 20");
                        txtOfficeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                        shakeView(txtOfficeNumber);
                    }
                }
            } else {
                showBlackBackgroundToast("Mobile number length should be min 7 and max 20");
                txtMobileNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                shakeView(txtMobileNumber);
            }

        }
    }

    //shake View
    void shakeView(View view) {
        // The shake animation is loaded again on each call and started on the given view, so
        // repeated failed taps replay it every time.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        view.startAnimation(shake);
    }
}
