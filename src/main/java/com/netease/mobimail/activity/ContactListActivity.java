/*
 * Shows a contact-picker fragment preloaded with addresses from the caller and reports the outcome
 * back. start launches the activity for a result, and onCreate builds the fragment from the
 * "initial_addresses" extra. The fragment's callbacks then end the screen in one of two ways:
 * showMails saves the chosen list and returns RESULT_OK, while refresh leaves without setting a
 * result. Back presses and configuration changes reach the fragment first.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FlaggedMailAddress;
import com.netease.mobimail.fragment.ContactListFragment;
import com.netease.mobimail.fragment.ContactListListener;

import java.util.List;

/**
 * Contact picker; as a ContactListListener it receives the fragment's callbacks, and showMails ends the
 * pick.
 */
public class ContactListActivity extends BaseFragmentActivity implements ContactListListener {

	private ContactListFragment contactListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);

		loadContacts();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Methods
	// /////////////////////////////////////////////////////////////////////////

	private void loadContacts() {
		String initialAddresses = getIntent().getStringExtra("initial_addresses");
		contactListFragment = new ContactListFragment();
		// The selection is handed over before the transaction is committed.
		contactListFragment.loadSelected(initialAddresses);
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.contact_list, contactListFragment);
		transaction.commit();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Override
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (contactListFragment != null) {
			contactListFragment.onConfigurationChanged(newConfig);
		}
	}

	@Override public void onBackPressed() {
		// The fragment gets the first chance to consume the back press; if it returns true, the
		// activity stays open.
		if (contactListFragment == null || !contactListFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	public static void start(Activity from, String initialAddresses, int requestCode) {
		Intent intent = new Intent(from, ContactListActivity.class);
		intent.putExtra("initial_addresses", initialAddresses);
		// The caller receives this request code together with RESULT_OK when showMails ends the
		// pick.
		UICommand.startActivityForResultWithTransition(from, intent, requestCode);
	}

	// /////////////////////////////////////////////////////////////////////////
	// MailListView
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void showMail(FlaggedMailAddress mailAddress) {
		// Do nothing
	}

	@Override
	public void showMails(List accountList) {
		// Save account list
		UICommand.saveAccountList(accountList);

		// Return to previous activity
		setResult(Activity.RESULT_OK, new Intent());
		// Calls the superclass directly, so the fragment's back handling in this class's override
		// cannot swallow the exit after the result is set.
		super.onBackPressed();
	}

	/**
	 * Leaves without calling setResult and without saving anything, so the caller gets the default
	 * RESULT_CANCELED.
	 */
	@Override
	public void refresh() {
		// Return to previous activity
		super.onBackPressed();
	}

}
