/*
 * Keeps the single live instance of this domain-choice screen in a static field, which onCreate
 * sets and onDestroy clears.
 */
package com.netease.mobimail.activity;

import android.os.Bundle;

import com.netease.mobimail.R;

public class ChooseDomainActivity extends BaseFragmentActivity {
	private static ChooseDomainActivity instance = null;

	/**
	 * Returns null before the first onCreate and after onDestroy; a second instance overwrites the
	 * field, and destroying either instance clears it.
	 */
	public static ChooseDomainActivity getInstance() {
		return instance;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Lifecycle
	// /////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_domain);
		
		// Set the singleton
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// Reset the singleton
		instance = null;
		super.onDestroy();
	}
	
}
