/*
 * Shows one contact on tablets in a single container, either as a ContactDetailFragment (info
 * mode) or a ContactEditFragment (edit mode). The intent action set by the two static starters
 * picks the entry path. One path loads a contact by id through UICommand with a
 * ContactViewResultListener, and the other builds a new ContactCard from email and phone extras.
 * infoMode drives updateButtons, which puts prebuilt listeners on the left and right buttons. The
 * fragments read state back through the ContactViewCallback methods.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.fragment.ContactDetailFragment;
import com.netease.mobimail.fragment.ContactEditFragment;
import com.netease.mobimail.module.contact.ContactViewCallback;

/**
 * Hold a contact view on tablets
 */
public class ContactViewTabletActivity extends TabletBaseActivity
		implements View.OnClickListener, ContactViewCallback {
	/**
	 * True shows one left button (Add or Edit) and hides the right group; false shows Cancel and
	 * Save.
	 */
	private boolean infoMode;

	private Button leftButton;
	private Button rightButton;
	private View rightContainer;

	/**
	 * Built once per activity; updateButtons only swaps them onto the buttons.
	 */
	private View.OnClickListener addListener = new ContactViewAddListener(
			this);
	private View.OnClickListener editListener =
			new ContactViewEditListener(this);

	private View.OnClickListener cancelListener =
			new ContactViewCancelListener(this);
	private View.OnClickListener saveListener =
			new ContactViewSaveListener(this);
	private String contactEmail;
	private boolean readOnly;
	private boolean editable;
	private Long contactId = -1l;
	ContactCard contactDetail;

	/**
	 * Set by switchToEdit; once true, isNewContact returns false even for the new-contact action,
	 * so the left button shows Edit instead of Add.
	 */
	private boolean creatingNew = false;
	private Fragment infoFragment;
	Fragment editFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_view);
		initFromIntent();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateButtons();
	}

	private void updateOrientation(boolean isLandscape) {
		// Only fragments whose view already exists are relaid out.
		if (infoFragment != null && infoFragment.getView() != null) {
			((ContactDetailFragment) infoFragment).applyLayout(isLandscape);
		}

		if (editFragment != null && editFragment.getView() != null) {
			((ContactEditFragment) editFragment).adjustLayout(isLandscape);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	private void initFromIntent() {
		updateOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		
		Intent intent = this.getIntent();

		contactEmail = intent
				.getStringExtra(a.auu.a_2.c(""));
		contactId = intent.getLongExtra(
				a.auu.a_2.c(""), -1);

		if (a.auu.a_2.c("")
				.equals(intent.getAction())) {
			long id = intent.getLongExtra(
					a.auu.a_2.c(""), -1);
			// A negative or missing id closes the screen at once and returns before editable,
			// infoMode and the buttons are set.
			if (id < 0) {
				UICommand.finishWithTransition(this);
				return;
			}
			readOnly = intent
					.getBooleanExtra(
							a.auu.a_2.c(""),
							false);
			loadContact(id);
		} else if (a.auu.a_2.c("")
				.equals(intent.getAction())) {
			// Builds the card in memory; showContactInfo then shows the detail fragment and sets
			// infoMode, which the check below sets again.
			contactDetail = new ContactCard(true);
			contactDetail.addEmailAddress(
					intent.getStringExtra(a.auu.a_2.c("")));
			contactDetail.setPrimaryPhoneNumber(
					intent.getStringExtra(a.auu.a_2.c("")));
			showContactInfo();
		}
		editable = intent
				.getBooleanExtra(a.auu.a_2.c(""),
						true);

		// infoMode is true for one action, or for another action while isNewContact holds; any
		// other action gives edit mode.
		if (a.auu.a_2.c("").equals(
				intent.getAction())
				|| (a.auu.a_2.c("")
						.equals(intent.getAction()) && isNewContact())) {
			infoMode = true;
		} else {
			infoMode = false;
		}
		updateButtons();

	}

	public void updateButtons() {

		// Views are looked up on each call, so this works whether it is reached from onCreate,
		// onResume or elsewhere.
		this.leftButton = (Button) this.findViewById(R.id.btn_left);
		this.rightButton = (Button) this.findViewById(R.id.btn_right);
		this.rightContainer = this.findViewById(R.id.ll_right);

		leftButton.setVisibility(View.VISIBLE);
		if (infoMode) {
			rightContainer.setVisibility(View.GONE);
			if (isNewContact()) {
				leftButton.setText(getString(R.string.contact_detail_add));
				leftButton.setOnClickListener(addListener);
			} else {
				leftButton.setText(getString(R.string.contact_detail_edit));
				leftButton.setOnClickListener(editListener);
			}
		} else {
			rightContainer.setVisibility(View.VISIBLE);
			leftButton.setText(getString(R.string.cancel));
			rightButton.setText(getString(R.string.contact_edit_save));
			leftButton.setOnClickListener(cancelListener);
			rightButton.setOnClickListener(saveListener);
		}

	}

	public void returnResult(String email, String nickName) {
		Intent i = new Intent();
		i.putExtra(a.auu.a_2.c(""),
				email);
		i.putExtra(a.auu.a_2.c(""),
				nickName);
		// Closes with a plain finish rather than UICommand.finishWithTransition.
		this.setResult(Activity.RESULT_OK, i);
		this.finish();
	}

	@Override
	public String getEmail() {
		return contactEmail;
	}

	@Override
	public boolean isFromRead() {
		// Returns the editable extra, which defaults to true.
		return editable;
	}

	public void onDismissed() {

	}

	private void loadContact(long contactId) {
		// The parameter shadows the field. The account is looked up with the field read from the
		// intent, while the parameter goes in as the second argument with readOnly, and the result
		// arrives through ContactViewResultListener.
		UICommand.moveMailsFromFolder(
				UICommand.getAccountById(this.contactId), contactId,
				readOnly, new ContactViewResultListener(this));
	}

	@Override
	public void onClick(View v) {
	}

	final void showContactInfo() {
		// With no card to show, the screen closes instead.
		if (contactDetail == null) {
			UICommand.finishWithTransition(this);
		} else {
			if (infoFragment == null) {
				infoFragment = new ContactDetailFragment();
			}
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.contact_view_info, infoFragment);
			// commitAllowingStateLoss lets the swap happen even after the activity's state is
			// saved, but the change may then be lost on restore.
			ft.commitAllowingStateLoss();
			infoMode = true;
		}
	}

	private void showContactEdit(boolean forEdit) {
		// A fresh edit fragment is made on each call and replaces whatever is in the container.
		editFragment = new com.netease.mobimail.fragment.ContactEditFragment();
		
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.contact_view_info, editFragment);
		ft.commitAllowingStateLoss();
		
		
		infoMode = false;
	}

	@Override
	public ContactCard getContact() {
		return contactDetail;
	}

	@Override
	public void showInfo() {
		// Opens the edit fragment and leaves info mode; the buttons change only on the next
		// updateButtons call.
		showContactEdit(false);
	}

	@Override
	public boolean isNewContact() {
		Intent intent = getIntent();
		return a.auu.a_2.c("")
				.equals(intent.getAction())
				&& !creatingNew;
	}

	public void refreshEditFragment() {
		// Calling onResume directly makes the edit fragment rerun its resume logic.
		if (editFragment != null) {
			((ContactEditFragment) editFragment).onResume();
		}
	}

	@Override
	public boolean isPersonal() {
		return !readOnly;
	}

	@Override
	public void switchToEdit() {
		this.creatingNew = true;
		showContactInfo();
	}

	public static void startForContactId(Context context,
			long contactId,
			boolean readOnly, String sourceCategory, boolean ignoreCallback,
			Long dbId, int requestCode) {
		Intent i = new Intent(context, ContactViewTabletActivity.class);

		i.putExtra(a.auu.a_2.c(""),
				contactId);
		i.putExtra(a.auu.a_2.c(""),
				sourceCategory);
		i.putExtra(a.auu.a_2.c(""),
				readOnly);

		i.putExtra(
				a.auu.a_2.c(""),
				ignoreCallback);
		i.putExtra(a.auu.a_2.c(""),
				dbId);

		i.setAction(a.auu.a_2.c(""));
		// The cast requires context to be an Activity, or a ClassCastException follows; with
		// ignoreCallback set, the caller gets no result.
		if (!ignoreCallback) {
			UICommand.startActivityForResultWithTransition((Activity) context, i, requestCode);
		} else {
			UICommand.startActivityWithTransition((Activity) context, i);
		}

	}

	public static void startForEmail(Context context,
			String contactEmail,
			String contactNickName,
			boolean ignoreCallback, Long dbId, int requestCode) {
		Intent i = new Intent(context, ContactViewTabletActivity.class);

		i.putExtra(a.auu.a_2.c(""),
				contactEmail);
		i.putExtra(a.auu.a_2.c(""),
				contactNickName);
		i.putExtra(a.auu.a_2.c(""),
				ignoreCallback);

		i.setAction(a.auu.a_2.c(""));
		i.putExtra(a.auu.a_2.c(""),
				dbId);

		if (!ignoreCallback) {
			UICommand.startActivityForResultWithTransition((Activity) context, i, requestCode);
		} else {
			UICommand.startActivityWithTransition((Activity) context, i);
		}
	}
}
