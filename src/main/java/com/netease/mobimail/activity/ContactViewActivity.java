/*
 * Shows or creates one contact card, depending on the intent action. startView sends the
 * contactview action with a database id, and init loads that card through UICommand with a
 * callback bound to this activity. startNew sends the contactnew action, and init builds a fresh
 * card from the extras and opens the edit fragment at once. Both fragments share the
 * R.id.contact_view_info container and are swapped in by showEditFragment and showInfoFragment.
 * The public getters return the intent-derived state held in the fields.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.fragment.ContactDetailFragment;
import com.netease.mobimail.fragment.ContactEditFragment;
import com.netease.mobimail.module.contact.ContactViewCallback;

/**
 * Contact Activity
 */
public class ContactViewActivity extends BaseFragmentActivity implements View.OnClickListener, ContactViewCallback {

	/**
	 * Comes from the "email" extra in both launch modes.
	 */
	private String		email;
	/**
	 * True when the screen was opened from mail reading, in which case no request code is used; if
	 * the extra is missing it also defaults to true.
	 */
	private boolean		fromRead;
	/**
	 * Set by switchToEdit; from then on isNewContact returns false, even for a contactnew launch.
	 */
	private boolean		saved	= false;
	/**
	 * Only read from the intent for the contactview action; isPersonal returns its inverse.
	 */
	private boolean enterprise;
	
	// Fragments
	private Fragment	infoFragment;
	private Fragment	editFragment;
	
	ContactCard contact;

	// /////////////////////////////////////////////////////////////////////////
	// Lifecycle
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_view);
		init();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Override
	// /////////////////////////////////////////////////////////////////////////

	private void updateFragments(boolean landscape) {
		// Apply the orientation to the fragments whose views exist
		if (editFragment != null && editFragment.getView() != null) {
			((ContactDetailFragment) editFragment).applyLayout(landscape);
		}
		// Each fragment is adjusted only once its view exists; while the view is missing, the call
		// is skipped until a later configuration change.
		if (infoFragment != null && infoFragment.getView() != null) {
			((ContactEditFragment) infoFragment).adjustLayout(landscape);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the orientation is passed on; other configuration changes are not handled here.
		updateFragments(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Methods
	// /////////////////////////////////////////////////////////////////////////

	private void init() {
		updateFragments(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		Intent intent = getIntent();
		email = intent.getStringExtra("email");

		if ("com.netease.mobimail.intent.action.contactview".equals(intent.getAction())) {
			long cardID = intent.getLongExtra("contact_id", -1);
			// A missing contact_id (default -1) or any negative id closes the screen instead of
			// loading a card.
			if (cardID < 0) {
				UICommand.finishWithTransition(this);	// Sanity-check
				return;
			}
			// Must be set before loadContact, which passes this field to the load call.
			enterprise = intent.getBooleanExtra("contact_enterprise", false);
			loadContact(cardID);
		} else if ("com.netease.mobimail.intent.action.contactnew".equals(intent.getAction())) {
			// For this action the card is built locally from the extras, with no load through
			// UICommand.
			contact = new ContactCard(true);
			contact.setPrimaryPhoneNumber(intent.getStringExtra("name"));
			contact.addEmailAddress(intent.getStringExtra("email"));
			showEditFragment();
		}

		// Read after the branches, so it keeps its default of false if the early return above
		// fires.
		fromRead = intent.getBooleanExtra("from_read", true);
	}

	public String getEmail() {
		return email;
	}

	public boolean isFromRead() {
		return fromRead;
	}

	private void loadContact(long cardID) {
		// The result arrives later through ContactViewLoadCallback, which holds this activity.
		UICommand.moveMailsFromFolder(UICommand.getCurrentAccount(), cardID, enterprise, new ContactViewLoadCallback(this));
	}

	// /////////////////////////////////////////////////////////////////////////
	// UI Methods
	// /////////////////////////////////////////////////////////////////////////

	final void showEditFragment() {
		// With no card there is nothing to edit, so the screen closes.
		if (contact == null) {
			UICommand.finishWithTransition(this);
			return;
		}
		
		// The edit fragment is created once and reused on later calls.
		if (editFragment == null) {
			editFragment = new ContactDetailFragment();
		}
		
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.contact_view_info, editFragment);
		// commitAllowingStateLoss lets the swap go through even after the activity state was
		// saved; the catch is that the change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	private void showInfoFragment(boolean toRead) {
		// Unlike the edit fragment, a new instance is created on every call.
		infoFragment = new ContactEditFragment();
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.contact_view_info, infoFragment);
		transaction.commitAllowingStateLoss();
	}

	public ContactCard getContact() {
		return contact;
	}

	public boolean isPersonal() {
		return !enterprise;
	}

	public void showInfo() {
		showInfoFragment(false);
	}

	public boolean isNewContact() {
		// True only for a contactnew launch that has not yet gone through switchToEdit.
		return "com.netease.mobimail.intent.action.contactnew".equals(getIntent().getAction()) && !saved;
	}

	public void switchToEdit() {
		showEditFragment();
		saved = true;
	}
	
	
	// /////////////////////////////////////////////////////////////////////////
	// Event handler
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {}
	

	// /////////////////////////////////////////////////////////////////////////
	// Launch
	// /////////////////////////////////////////////////////////////////////////
	
	/**
	 * Open a contact
	 * 
	 * @param contextActivity
	 *            Activity context
	 * @param contactID
	 *            Database ID of the contact
	 * @param enterprise
	 *            Whether the contact is an enterprise contact
	 * @param email
	 *            Related email address
	 * @param fromRead
	 *            If this activity is started from mail read
	 * @param actionType
	 *            Request code, used when not started from mail read
	 */
	public static void startView(Context contextActivity, long contactID, boolean enterprise, String email, boolean fromRead, int actionType) {
		// Create intent
		Intent intent = new Intent(contextActivity, ContactViewActivity.class);
		// These extra keys and the action string must match what init reads.
		intent.putExtra("contact_id", contactID);
		intent.putExtra("email", email);
		intent.putExtra("contact_enterprise", enterprise);
		intent.putExtra("from_read", fromRead);
		intent.setAction("com.netease.mobimail.intent.action.contactview");

		// Start activity
		if (!fromRead) {
			// The cast requires contextActivity to be an Activity; the result comes back under
			// actionType.
			UICommand.startActivityForResultWithTransition((Activity) contextActivity, intent,
					actionType);
		} else {
			// When started from mail reading, no request code is used and no result is awaited.
			UICommand.startActivityWithTransition((Activity) contextActivity, intent);
		}
	}

	/**
	 * Create a new contact
	 * 
	 * @param contextActivity
	 *            Activity context
	 * @param name
	 *            Name of the contact
	 * @param email
	 *            Related email address
	 * @param fromRead
	 *            If this activity is started from mail read
	 * @param actionType
	 *            Request code, used when not started from mail read
	 */
	public static void startNew(Context contextActivity, String name, String email, boolean fromRead, int actionType) {
		// Create intent
		Intent intent = new Intent(contextActivity, ContactViewActivity.class);
		// No contact_id is set, because init does not read it for the contactnew action.
		intent.putExtra("name", name);
		intent.putExtra("email", email);
		intent.putExtra("from_read", fromRead);

		// Start intent
		intent.setAction("com.netease.mobimail.intent.action.contactnew");

		// Start activity
		if (!fromRead) {
			UICommand.startActivityForResultWithTransition((Activity) contextActivity, intent,
					actionType);
		} else {
			UICommand.startActivityWithTransition((Activity) contextActivity, intent);
		}
	}

}
