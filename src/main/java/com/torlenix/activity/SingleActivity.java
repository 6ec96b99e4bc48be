/*
 * Minimal screen that only inflates the activity_main layout on top of OrbisActivity's setup.
 */
package com.torlenix.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torlenix.R;

public class SingleActivity extends OrbisActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
