package com.torlenix;

import android.content.Intent;
import android.os.Bundle;

import com.torlenix.activity.LoginScreen;
import com.torlenix.activity.OrbisActivity;
import com.torlenix.activity.TabHostActivity;

/**
 * The app's start: the home screen for a signed-in user (STATUS "1", written by sign-in), else
 * sign-in.
 */
public class SplashScren extends OrbisActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("1".equals(preferences.getString("STATUS", ""))) {
            startActivity(new Intent(this, TabHostActivity.class));
        } else {
            startActivity(new Intent(this, LoginScreen.class));
        }
        finish();
    }
}
