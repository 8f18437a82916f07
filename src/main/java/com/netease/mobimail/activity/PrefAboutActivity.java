/*
 * Shows the about screen; start opens it through UICommand's transition helper, and onCreate sets
 * the layout and sets up the action bar with an up button and the about title.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;

/**
 * 关于页
 */
public class PrefAboutActivity extends BaseActivity {

	public static void start(Activity activity) {
		UICommand.startActivityWithTransition(activity, new Intent(activity, PrefAboutActivity.class));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pref_about);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setTitle(getString(R.string.pref_about));
	}
}
