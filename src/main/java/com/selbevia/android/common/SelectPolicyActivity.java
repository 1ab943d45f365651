package com.selbevia.android.common;

import android.os.Bundle;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;

/**
 * Choosing the colleagues of a business trip booked for others. Started with "businessType" and
 * the booking's "condition" and fare; the colleague list is not part of the app yet, so the
 * screen has only its toolbar.
 */
public class SelectPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_policy_activity);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.select_policy_title);
    }
}
