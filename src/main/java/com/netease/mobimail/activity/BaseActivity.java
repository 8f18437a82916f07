package com.netease.mobimail.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

/**
 * Base of the pages with a support action bar as their title bar: the lock-aware support activity,
 * with the action bar at hand for subclasses that set their title on it.
 */
public class BaseActivity extends LockAwareActivity {

    protected ActionBar actionBar;

    protected ActionBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        titleBar = actionBar;
    }
}
