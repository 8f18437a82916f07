/*
 * Hosts a ContactListFragment, preselected with an address from the intent, under a title bar with
 * cancel and OK buttons. The fragment reports back through ContactListListener: showMails saves
 * the list and closes with RESULT_OK, while refresh just closes. updateTitle keeps OK enabled only
 * while the fragment holds chosen contacts.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FlaggedMailAddress;
import com.netease.mobimail.fragment.ContactListFragment;

import java.util.List;

/**
 * Hold a contact list fragment on tablets
 */
public class ContactListTabletActivity extends TabletBaseActivity implements
		com.netease.mobimail.fragment.ContactListListener {

	private TextView titleView;
	private Button cancelButton;
	private Button okButton;

	/**
	 * Set in initViews during onCreate; updateTitle uses it without a null check, so it must not
	 * be called before then.
	 */
	ContactListFragment listFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_list);

		initViews();
	}

	private void initViews() {
		titleView = (TextView) this.findViewById(R.id.tv_title);
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		okButton = (Button) this.findViewById(R.id.btn_ok);

		String address = getIntent().getStringExtra(
				a.auu.a_2.c(""));
		long accountId = getIntent().getLongExtra(
				a.auu.a_2.c(""),
				-1);

		listFragment = new ContactListFragment();
		listFragment.loadSelected(address);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.contact_list, listFragment);
		ft.commit();
		cancelButton.setOnClickListener(new ContactListCancelListener(this));
		okButton.setOnClickListener(new ContactListOkListener(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (listFragment != null) {
			// Passed on so the fragment can adjust its own layout.
			listFragment.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment handles Back first, and the activity closes only when the fragment returns
		// false.
		if (listFragment != null && listFragment.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void showMails(List synced) {
		UICommand.saveAccountList(synced);
		setResult(Activity.RESULT_OK, new Intent());
		// Calls the superclass directly, so the screen closes without giving the fragment its own
		// Back step.
		super.onBackPressed();
	}

	@Override
	public void refresh() {
		super.onBackPressed();
	}

	@Override
	public void showMail(FlaggedMailAddress contact) {
	}

	public void updateTitle(CharSequence title) {
		this.titleView.setText(title);
		this.okButton.setEnabled(!listFragment.getResultContacts().isEmpty());
	}

	/**
	 * Started for a result, so after showMails the caller's onActivityResult receives RESULT_OK
	 * with an empty intent under requestCode.
	 */
	public static void start(Activity context, String contactEmail,
			long checkContactGroupId, int requestCode) {
		Intent i = new Intent(context, ContactListTabletActivity.class);
		i.putExtra(a.auu.a_2.c(""),
				contactEmail);
		i.putExtra(a.auu.a_2.c(""),
				checkContactGroupId);
		UICommand.startActivityForResultWithTransition(context, i, requestCode);
	}

}
