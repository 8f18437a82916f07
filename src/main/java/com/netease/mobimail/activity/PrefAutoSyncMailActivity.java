/*
 * Lets the user pick one automatic sync policy for an account from the options SyncUtils supplies,
 * shown as a column of check items. populateOptions builds one item per option, and each item's
 * listeners call back into selectOption with its position and title resource. selectOption either
 * saves the policy and moves the check mark, or first asks for confirmation when the value equals
 * SyncPolicy.none's.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.net.protocol.activesync.SyncPolicy;
import com.netease.mobimail.net.protocol.activesync.SyncUtils;
import com.netease.mobimail.util.NetworkTypeHelper;
import com.netease.mobimail.widget.PrefSwitchItem;
import com.netease.mobimail.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PrefAutoSyncMailActivity extends AccountPrefBaseActivity {
	MailAccount account;
	private LinearLayout optionsLayout;

	/**
	 * Holds the items in option order, so a list position equals the index passed to selectOption.
	 * populateOptions clears the views but not this list, so the two stay in step only while it
	 * runs once, as it does from onCreate.
	 */
	List optionItems = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_auto_sync_mail);

		getSupportActionBar().setTitle(R.string.pref_auto_sync_mail);

		String emailAddress = getIntent().getStringExtra(a.auu.a_2.c(""));
		account = UICommand.getAccountByName(emailAddress);

		optionsLayout = (LinearLayout) findViewById(R.id.auto_sync_mail_list);

		populateOptions();
	}

	private void populateOptions() {
		optionsLayout.removeAllViews();

		List options = SyncUtils.getSyncOptions();
		for (int i = 0; i < options.size(); i++) {
			addOptionItem(i, ((Integer) options.get(i)).intValue());
		}
	}

	/**
	 * Each option adds two views: the check item, and a 1-pixel divider indented 17 dp to match
	 * the item's left padding.
	 */
	private void addOptionItem(int index, int titleResId) {
		PrefSwitchItem optionView = new PrefSwitchItem(this, R.drawable.btn_item_check);
		optionView.setPadding(UiUtils.dpToPx(17), 0, 0, 0);
		optionView.setBackgroundResource(R.drawable.bg_pref_item);
		optionView.setSwitchListener(new SyncOptionToggleListener(this, titleResId, index));
		optionView.setOnClickListener(new SyncOptionClickListener(this, optionView));
		optionView.setItemTitle(getString(titleResId));

		// The option whose title resource matches the account's current policy starts checked and
		// disabled, so tapping the current choice cannot uncheck it.
		if (titleResId == SyncUtils.getSyncPolicyResId(account)) {
			optionView.setSwitchEnable(false);
			optionView.setSwitchState(true);
		}

		optionItems.add(optionView);
		optionsLayout.addView(optionView);

		LinearLayout line = new LinearLayout(this);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lineParam.setMargins(UiUtils.dpToPx(17), 0, 0, 0);
		line.setLayoutParams(lineParam);
		line.setBackgroundResource(R.color.pref_item_line);
		optionsLayout.addView(line);
	}

	final void selectOption(int index, int optionValue) {
		// The none-policy value is not saved here; a confirm dialog is shown first, and
		// SyncNoLimitConfirmListener receives the value.
		if (SyncPolicy.none.getValue() == optionValue) {
			SyncOptionsRefreshListener refreshListener = new SyncOptionsRefreshListener(this);
			// The Wi-Fi wording is used when getNetworkType returns 1, the other wording for any
			// other type. The same refresh listener is passed to the dialog and also set as its
			// dismiss listener, so it is notified whichever way the dialog closes.
			UiUtils.showConfirmDialog(this, false, "",
			        NetworkTypeHelper.getInstance().getNetworkType() == 1 ? getString(R.string.pref_auto_sync_no_limit_wifi)
			                : getString(R.string.pref_auto_sync_no_limit_other), new SyncNoLimitConfirmListener(this,
			                        optionValue), refreshListener);
			UiUtils.getCurrentDialog().setOnDismissListener(refreshListener);
		} else {
			SyncUtils.setSyncPolicy(account, optionValue);
			// Example with three items and index 1: item 1 becomes checked and disabled, and items
			// 0 and 2 become unchecked and enabled, leaving exactly one item checked.
			for (int i = 0; i < optionItems.size(); i++) {
				if (i == index) {
					((PrefSwitchItem) optionItems.get(i)).setSwitchEnable(false);
					((PrefSwitchItem) optionItems.get(i)).setSwitchState(true);
				} else {
					((PrefSwitchItem) optionItems.get(i)).setSwitchEnable(true);
					((PrefSwitchItem) optionItems.get(i)).setSwitchState(false);
				}
			}

		}
	}

	public static void launch(Activity launcher, String emailAddress) {
		Intent i = new Intent(launcher, PrefAutoSyncMailActivity.class);
		i.putExtra(a.auu.a_2.c(""), emailAddress);
		UICommand.startActivityWithTransition(launcher, i);
	}
}
