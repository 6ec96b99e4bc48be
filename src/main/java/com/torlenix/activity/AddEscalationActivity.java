/*
 * Collects a name, up to three phone numbers and an optional email for a new escalation contact,
 * checks them, and posts them to the server. Text watchers on every input copy the typed text into
 * mirror fields, recompute email validity, reset label colours, and enable the add button only
 * while the name is filled. Pressing add runs a nested validation tree over the phone fields and
 * the email. Only when every filled field passes does it call addContactApiCall. That method sends
 * one Retrofit request, and a server error code of "0" closes this screen and opens
 * EscalationActivity.
 */
package com.torlenix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AnimationUtils;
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
import retrofit2.Response;

/**
 * Screen for adding one escalation contact. It assigns databaseHelper and preferences and calls
 * showBlackBackgroundToast and the progress dialog helpers, none of which are declared in this
 * class, so they come from OrbisActivity.
 */
public class AddEscalationActivity extends OrbisActivity {
    private EditText etName;
    private EditText etMobileNumber;
    private EditText etHomeNumber;
    private EditText etOfficeNumber;
    private EditText etEmailAddress;
    /**
     * Labels above each input; the validation tree turns one of them red and shakes it to point at
     * the field that failed.
     */
    private TextView txtOfficeNumber, txtHomeNumber, txtMobileNumber, txtAddButton, txtAddContact, txtEmailAddress, txtName;
    private ImageView ivBack;
    /**
     * Mirrors of the four optional inputs, written by GenericTextWatcher after every edit. The add
     * handler tests these for emptiness but measures lengths on the EditText text, which works
     * because both hold the same untrimmed string.
     */
    private String userOfficeNumber, userHomeNumber, userEmail, userMobileNumber;
    /**
     * Body of the last successful HTTP response, kept so onResponse can read its error code and
     * message.
     */
    private AddUserEscalationResponse addUserEscalationResponse;
    /**
     * The request built by addContactApiCall; it is replaced on every call.
     */
    private Call<AddUserEscalationResponse> addUserEscalationResponseCall;
    /**
     * Result of matching the email text against Patterns.EMAIL_ADDRESS. It is recomputed only
     * while the email field is non-empty, so after the field is cleared it keeps its last value;
     * the add handler then skips it because it tests userEmail first.
     */
    private boolean isValidEmail;
    private LinearLayout rlPreApiload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup would
        // return null.
        setContentView(R.layout.activity_add_escalation);

        // Both inherited fields are filled before any listener can run, because addContactApiCall
        // reads the "L_INDEX" key from preferences.
        databaseHelper = new DatabaseHelper(this);
        preferences = getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);

        // The mirrors start empty so the validation tree sees unfilled fields, and isEmpty() does
        // not fail, before any watcher has fired.
        userOfficeNumber = "";
        userHomeNumber = "";
        userEmail = "";
        userMobileNumber = "";

        etName = findViewById(R.id.etName);
        etMobileNumber = findViewById(R.id.etMobileNumber);
        etHomeNumber = findViewById(R.id.etHomeNumber);
        etOfficeNumber = findViewById(R.id.etOfficeNumber);
        etEmailAddress = findViewById(R.id.etEmailAddress);
        txtAddButton = findViewById(R.id.txtAddButton);
        ivBack = findViewById(R.id.ivBack);
        rlPreApiload = findViewById(R.id.rlPreApiload);
        txtName = findViewById(R.id.txtName);
        txtAddContact = findViewById(R.id.txtAddContact);
        txtEmailAddress = findViewById(R.id.txtEmailAddress);
        txtOfficeNumber = findViewById(R.id.txtOfficeNumber);
        txtHomeNumber = findViewById(R.id.txtHomeNumber);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);

        // Tapping the add-contact label only flags the name label in red and shakes it, as a hint
        // that a name is needed; it submits nothing.
        txtAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                txtName.setTextColor(getResources().getColor(R.color.color_red_alert));
                txtName.startAnimation(AnimationUtils.loadAnimation(AddEscalationActivity.this, R.anim.shake));
            }

        });

        // Runs the validation tree. Every error path shows a toast, turns one label red and shakes
        // it. Every success path ends in addContactApiCall.
        txtAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At least one of mobile, office or home must be non-empty; an email alone is not
                // enough. The test uses untrimmed text, so a field holding only spaces counts as
                // filled.
                if (etMobileNumber.getText().toString().isEmpty() && etOfficeNumber.getText().toString().isEmpty() && etHomeNumber.getText().toString().isEmpty()) {
                    showBlackBackgroundToast("Atleast one contact type is mandatory");
                } else {
                    // With mobile empty, the office number is checked first, then home.
                    if (etMobileNumber.getText().toString().isEmpty()) {           //if mobile number null
                        if (!etOfficeNumber.getText().toString().isEmpty()) {          // if office number not null
                            // Phone lengths count every character of the untrimmed text, and the
                            // bound is 7 to 20 inclusive. For example, "555 1234" has length 8 and
                            // passes, while "123456" has length 6 and fails.
                            if (etOfficeNumber.getText().toString().length() >= 7 && etOfficeNumber.getText().toString().length() <= 20) {     //if office number length bw 7 & 20
                                // Here the mirror, not the EditText, decides whether home was
                                // filled. Both hold the same text because the watcher copies it
                                // after each edit.
                                if (!userHomeNumber.isEmpty()) {    //if home number not null
                                    if (etHomeNumber.getText().toString().length() >= 7 && etHomeNumber.getText().toString().length() <= 20) {  // if home number length bw 7 & 20
                                        if (userMobileNumber.isEmpty()) {    //if mobile number null
                                            if (!userEmail.isEmpty()) {     //if email not null
                                                // The condition reduces to isValidEmail, since the
                                                // left operand can be true only when isValidEmail is
                                                // already true. An empty email never reaches this
                                                // test, because the enclosing check sends it
                                                // straight to addContactApiCall.
                                                if (isValidEmail && userEmail.isEmpty() || isValidEmail) {       //if valid email
                                                    addContactApiCall();
                                                } else {
                                                    txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                                    shakeView(txtEmailAddress);
                                                    showBlackBackgroundToast("Enter valid email address");
                                                }
                                            } else {
                                                // An empty email is allowed and is submitted as an
                                                // empty string.
                                                addContactApiCall();
                                            }
                                        } else {
                                            if (etMobileNumber.getText().toString().length() >= 7 && etMobileNumber.getText().toString().length() <= 20) {   //if mobile number length bw 7 & 20
                                                if (!userEmail.isEmpty()) {     //if email not null
                                                    if (isValidEmail && userEmail.isEmpty() || isValidEmail) {       //if valid email
                                                        addContactApiCall();
                                                    } else {
                                                        txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                                        shakeView(txtEmailAddress);
                                                        showBlackBackgroundToast("Enter valid email address");
                                                    }
                                                } else {
                                                    addContactApiCall();
                                                }
                                            } else {
                                                showBlackBackgroundToast("Office number length should be min 7 and max 20");
                                                txtMobileNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                                shakeView(txtMobileNumber);
                                            }
                                        }

                                    } else {
                                        // Office passed but the filled home number is outside 7 to
                                        // 20 characters, so the request is not sent.
                                        showBlackBackgroundToast("Home number length should be min 7 and max 20");
                                            txtHomeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                            shakeView(txtHomeNumber);
                                    }
                                } else if (userMobileNumber.isEmpty()) {
                                    if (!userEmail.isEmpty()) {     //if email not null
                                        if (isValidEmail && userEmail.isEmpty() || isValidEmail) {       //if valid email
                                            addContactApiCall();
                                        } else {
                                            txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                            shakeView(txtEmailAddress);
                                            showBlackBackgroundToast("Enter valid email address");
                                        }
                                    } else {
                                        addContactApiCall();
                                    }
                                }
                            } else {
                                // Office is filled but shorter than 7 or longer than 20
                                // characters.
                                showBlackBackgroundToast("Office number length should be min 7 and max 20");
                                    txtOfficeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                    shakeView(txtOfficeNumber);
                            }
                        } else {

                            // Mobile and office are empty, so home is the filled number; the first
                            // check guarantees it is non-empty here.
                            if (!etHomeNumber.getText().toString().isEmpty()) {          // if mobile and office number null & home number not null
                                if (etHomeNumber.getText().toString().length() >= 7 && etHomeNumber.getText().toString().length() <= 20) {  // if home number length bw 7 & 20
                                    // Both mirrors match the empty mobile and office fields on
                                    // this path, so control goes to the email check.
                                    if (userMobileNumber.isEmpty() && userOfficeNumber.isEmpty()) {   //if mobile and office number null
                                        if (!userEmail.isEmpty()) {     //if email not null
                                            if (isValidEmail && userEmail.isEmpty() || isValidEmail) {       //if valid email
                                                addContactApiCall();
                                            } else {
                                                txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                                shakeView(txtEmailAddress);
                                                showBlackBackgroundToast("Enter valid email address");
                                            }
                                        } else {
                                            addContactApiCall();
                                        }
                                    } else {
                                        if (!userMobileNumber.isEmpty()) {  //if mobile number not null
                                            if (etMobileNumber.getText().toString().length() >= 7 && etMobileNumber.getText().toString().length() <= 20) {   //if mobile number length bw 7 &20
                                                if (userOfficeNumber.isEmpty()) {    //if office number null

                                                    if (!userEmail.isEmpty()) {     //if email not null
                                                        if (isValidEmail && userEmail.isEmpty() || isValidEmail) {       //if valid email
                                                            addContactApiCall();
                                                        } else {
                                                            txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                                            shakeView(txtEmailAddress);
                                                            showBlackBackgroundToast("Enter valid email address");
                                                        }
                                                    } else {
                                                        addContactApiCall();
                                                    }
                                                } else {
                                                    if (etOfficeNumber.getText().toString().length() >= 7 && etOfficeNumber.getText().toString().length() <= 20) {   //if office  number length bw 7 & 20

                                                        if (!userEmail.isEmpty()) {     //if email not null
                                                            if (isValidEmail && userEmail.isEmpty() || isValidEmail) {       //if valid email
                                                                addContactApiCall();
                                                            } else {
                                                                txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                                                shakeView(txtEmailAddress);
                                                                showBlackBackgroundToast("Enter valid email address");
                                                            }
                                                        } else {
                                                            addContactApiCall();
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
                                        } else {   //if mobile number null & office number not null
                                            if (etOfficeNumber.getText().toString().length() >= 7 && etOfficeNumber.getText().toString().length() <= 20) {   //if office  number length bw 7 & 20
                                                if (userHomeNumber.isEmpty()) {    //if home number null
                                                    if (!userEmail.isEmpty()) {     //if email not null
                                                        if (isValidEmail && userEmail.isEmpty() || isValidEmail) {       //if valid email
                                                            addContactApiCall();
                                                        } else {
                                                            txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                                            shakeView(txtEmailAddress);
                                                            showBlackBackgroundToast("Enter valid email address");
                                                        }
                                                    } else {
                                                        addContactApiCall();
                                                    }
                                                } else {
                                                    if (etHomeNumber.getText().toString().length() >= 7 && etHomeNumber.getText().toString().length() <= 20) {  // if home number length bw 7 & 20
                                                        if (!userEmail.isEmpty()) {     //if email not null
                                                            if (isValidEmail && userEmail.isEmpty() || isValidEmail) {       //if valid email
                                                                addContactApiCall();
                                                            } else {
                                                                txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                                                shakeView(txtEmailAddress);
                                                                showBlackBackgroundToast("Enter valid email address");
                                                            }
                                                        } else {
                                                            addContactApiCall();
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
                                    }
                                } else {
                                    // Home is the only number, and its length is outside 7 to 20.
                                    showBlackBackgroundToast("HomeNumber number length should be min 7 and max 20");
                                        txtHomeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                        shakeView(txtHomeNumber);
                                }
                            }

                        }
                    } else {   //if mobile number not null
                        // Mobile is filled, and its length is checked before office and home. A
                        // bad mobile number is therefore reported even when other numbers are also
                        // wrong.
                        if (etMobileNumber.getText().toString().length() >= 7 && etMobileNumber.getText().toString().length() <= 20) {  //if mobile number length bw 7 & 20

                            // Mobile is the only number, so control goes straight to the optional
                            // email.
                            if (userHomeNumber.isEmpty() && userOfficeNumber.isEmpty()) {     //if home number & office number null
                                if (!userEmail.isEmpty()) {     //if email not null
                                    if (isValidEmail && userEmail.isEmpty() || isValidEmail) {       //if valid email
                                        addContactApiCall();
                                    } else {
                                        txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                        shakeView(txtEmailAddress);
                                        showBlackBackgroundToast("Enter valid email address");
                                    }
                                } else {
                                    addContactApiCall();
                                }
                            } else {
                                // Home is filled: its length is checked, then office only if
                                // office was also filled.
                                if (!userHomeNumber.isEmpty()) {  //if home number not null
                                    if (etHomeNumber.getText().toString().length() >= 7 && etHomeNumber.getText().toString().length() <= 20) {
                                        // Example: mobile "0123456789" and home "7654321" with
                                        // office and email empty reach this branch, and the
                                        // contact is submitted.
                                        if (userOfficeNumber.isEmpty()) {    //if office number null

                                            if (!userEmail.isEmpty()) {     //if email not null
                                                if (isValidEmail && userEmail.isEmpty() || isValidEmail) {       //if valid email
                                                    addContactApiCall();
                                                } else {
                                                    txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                                    shakeView(txtEmailAddress);
                                                    showBlackBackgroundToast("Enter valid email address");
                                                }
                                            } else {
                                                addContactApiCall();
                                            }


                                        } else {
                                            // All three numbers are filled, so office must also be
                                            // 7 to 20 characters.
                                            if (etOfficeNumber.getText().toString().length() >= 7 && etOfficeNumber.getText().toString().length() <= 20) {   //if office  number length bw 7 & 20
                                                if (!userEmail.isEmpty()) {     //if email not null
                                                    if (isValidEmail && userEmail.isEmpty() || isValidEmail) {       //if valid email
                                                        addContactApiCall();
                                                    } else {
                                                        txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                                        shakeView(txtEmailAddress);
                                                        showBlackBackgroundToast("Enter valid email address");
                                                    }
                                                } else {
                                                    addContactApiCall();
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
                                } else {   //if home number null & office number not null
                                    // Home is empty and office is filled, so office is the second
                                    // number to check.
                                    if (etOfficeNumber.getText().toString().length() >= 7 && etOfficeNumber.getText().toString().length() <= 20) {   //if office  number length bw 7 & 20

                                        // An empty email submits at once; a non-empty one must
                                        // already have matched the email pattern.
                                        if (userEmail.isEmpty()) {
                                            addContactApiCall();
                                        } else if (!userEmail.isEmpty()) {
                                            if (isValidEmail && userEmail.isEmpty() || isValidEmail) {        //if valid email
                                                addContactApiCall();
                                            } else {
                                                txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                                shakeView(txtEmailAddress);
                                                showBlackBackgroundToast("Enter valid email address");
                                            }
                                        } else {
                                            txtEmailAddress.setTextColor(getResources().getColor(R.color.color_red_alert));
                                            shakeView(txtEmailAddress);
                                            showBlackBackgroundToast("Enter valid email address");
                                        }

                                    } else {
                                        showBlackBackgroundToast("Office number length should be min 7 and max 20");
                                            txtOfficeNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                                            shakeView(txtOfficeNumber);
                                    }
                                }
                            }

                        } else {
                            // Mobile is filled but its length is outside 7 to 20, so no other
                            // field is checked and nothing is sent.
                            showBlackBackgroundToast("Mobile number length should be min 7 and max 20");
                            txtMobileNumber.setTextColor(getResources().getColor(R.color.color_red_alert));
                            shakeView(txtMobileNumber);
                        }
                    }

                }


            }
        });

        // The back arrow closes the screen without sending anything.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // One watcher per field; each remembers its own view so afterTextChanged can branch on
        // that view's id.
        etName.addTextChangedListener(new GenericTextWatcher(etName));
        etMobileNumber.addTextChangedListener(new GenericTextWatcher(etMobileNumber));
        etHomeNumber.addTextChangedListener(new GenericTextWatcher(etHomeNumber));
        etOfficeNumber.addTextChangedListener(new GenericTextWatcher(etOfficeNumber));
        etEmailAddress.addTextChangedListener(new GenericTextWatcher(etEmailAddress));
    }

    /**
     * True only when the whole string matches Android's built-in email pattern, not just a part of
     * it.
     */
    private boolean validEmail(String aEmail) {
        return Patterns.EMAIL_ADDRESS.matcher(aEmail).matches();
    }

    /**
     * Plays the shake animation resource on the given view. Callers pair it with a red label to
     * mark the field that failed.
     */
    void shakeView(View animView) {
        animView.startAnimation(AnimationUtils.loadAnimation(AddEscalationActivity.this, R.anim.shake));
    }

    /**
     * Shared TextWatcher for the five inputs. It updates the matching mirror field and label
     * colour, then resets the add button's enabled state and look.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;

        /**
         * Keeps the EditText this watcher was attached to; its id selects the switch case below.
         */
        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            // Trimmed copy used only to decide label colours; the mirror fields store the
            // untrimmed text.
            String text = editable.toString().trim();
            switch (view.getId()) {
                case R.id.etMobileNumber:
                    // A label turns black again once its field has non-space text. Clearing a
                    // phone or email field does not turn its label red.
                    userMobileNumber = etMobileNumber.getText().toString();
                    if (!text.isEmpty()) {
                        txtMobileNumber.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
                case R.id.etHomeNumber:
                    userHomeNumber = etHomeNumber.getText().toString();
                    if (!text.isEmpty()) {
                        txtHomeNumber.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
                case R.id.etOfficeNumber:
                    userOfficeNumber = etOfficeNumber.getText().toString();
                    if (!text.isEmpty()) {
                        txtOfficeNumber.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
                case R.id.etEmailAddress:
                    userEmail = etEmailAddress.getText().toString();
                    if (!text.isEmpty()) {
                        txtEmailAddress.setTextColor(getResources().getColor(R.color.black));
                    }
                    // An empty field is not matched, so an empty email stays acceptable;
                    // isValidEmail then keeps its previous value.
                    if (!userEmail.isEmpty()) {
                        isValidEmail = validEmail(userEmail);
                    }
                    break;
                // Name is the only field whose label turns red and shakes as soon as it is
                // cleared.
                case R.id.etName:
                    if (!text.isEmpty()) {
                        txtName.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        txtName.setTextColor(getResources().getColor(R.color.color_red_alert));
                        shakeView(txtName);
                    }
                    break;
            }
            // Runs after every edit to any of the five fields. A non-empty name enables the add
            // button with the white background; otherwise the button is disabled and grey, so its
            // click handler cannot run without a name. The name is not trimmed here, so a name of
            // only spaces enables the button.
            if (!etName.getText().toString().isEmpty()) {
                txtAddButton.setEnabled(true);
                txtAddButton.setTextColor(getResources().getColor(R.color.black));
                txtAddButton.setBackground(getResources().getDrawable(R.drawable.add_btton_escaltion_white));
            } else {
                txtAddButton.setEnabled(false);
                txtAddButton.setTextColor(getResources().getColor(R.color.textgraybutton));
                txtAddButton.setBackground(getResources().getDrawable(R.drawable.add_btton_escaltion));
            }
        }

        /**
         * Left empty; all work happens in afterTextChanged, once the new text is in place.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }


    /**
     * Sends the current field contents as a new escalation contact. The add handler calls it only
     * after every filled field has passed validation.
     */
    private void addContactApiCall() {
        // Hides the soft keyboard through the static helper on EditEscalationActivity, then shows
        // a progress dialog. Each callback below dismisses that dialog first.
        EditEscalationActivity.hideKeyboard(AddEscalationActivity.this);
        showProgressDialog(AddEscalationActivity.this, "Adding Contact...");
        // Arguments are sent in this order: the "L_INDEX" preference (empty if missing), name,
        // office, home, mobile, email, then the "GroupId" session preference. Empty phone fields
        // are sent as empty strings, and the raw EditText text is used, not the mirrors.
        addUserEscalationResponseCall = WebRequest.apiInterface.addEscalation(preferences.getString("L_INDEX",""), etName.getText().toString(), etOfficeNumber.getText().toString(), etHomeNumber.getText().toString(), etMobileNumber.getText().toString(), etEmailAddress.getText().toString(), new Session(AddEscalationActivity.this).getPrefrences("GroupId", "").toString());
        // The request runs asynchronously. Retrofit on Android delivers both callbacks on the main
        // thread, so they can touch views directly.
        addUserEscalationResponseCall.enqueue(new retrofit2.Callback<AddUserEscalationResponse>() {
            @Override
            public void onResponse(Call<AddUserEscalationResponse> call, Response<AddUserEscalationResponse> response) {
                dismissProgressDialog();
                // A non-2xx HTTP status only dismisses the dialog; the user sees no message.
                if (response.isSuccessful()) {
                    addUserEscalationResponse = response.body();
                    // The server reports its outcome in a string error field. "0" means the
                    // contact was added, "1" carries a message to show, and any other value leaves
                    // the screen as it is.
                    if (addUserEscalationResponse.getError().equalsIgnoreCase("0")) {
                        // finish() only marks this activity to close once the callback returns, so
                        // the following calls still run and EscalationActivity opens in its place.
                        finish();
                        new Session(AddEscalationActivity.this);
                        Session.getBackPressClick();
                        startActivity(new Intent(AddEscalationActivity.this, EscalationActivity.class));
                    } else if (addUserEscalationResponse.getError().equalsIgnoreCase("1")) {
                        Toast.makeText(AddEscalationActivity.this, addUserEscalationResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Network or conversion failure: the dialog is closed, the stack trace is printed and
            // a generic toast is shown. The fields are not cleared, so the user can press add
            // again.
            @Override
            public void onFailure(Call<AddUserEscalationResponse> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
                showBlackBackgroundToast("Contact could not be added");
            }
        });
    }

}
