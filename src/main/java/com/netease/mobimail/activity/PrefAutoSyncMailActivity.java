package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.core.ActivityNavigator;
import com.netease.mobimail.model.entity.Account;
import com.netease.mobimail.net.protocol.activesync.SyncPolicy;
import com.netease.mobimail.net.protocol.activesync.SyncUtils;
import com.netease.mobimail.util.DialogUtil;
import com.netease.mobimail.util.NetworkUtils;
import com.netease.mobimail.widget.PrefSwitchButtonItem;

import java.util.ArrayList;
import java.util.List;

public class PrefAutoSyncMailActivity extends BaseActivity2 {
	Account account;
	private LinearLayout optionsLayout;

	List optionItems = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_auto_sync_mail);

		getSupportActionBar().setTitle(R.string.pref_auto_sync_mail);

		String emailAddress = getIntent().getStringExtra(a.auu.a_2.c(""));
		account = ActivityNavigator.getAccount(emailAddress);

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

	private void addOptionItem(int index, int titleResId) {
		PrefSwitchButtonItem optionView = new PrefSwitchButtonItem(this, R.drawable.btn_item_check);
		optionView.setPadding(DialogUtil.dpToPx(17), 0, 0, 0);
		optionView.setBackgroundResource(R.drawable.bg_pref_item);
		optionView.setSwitchListener(new SmsAgreementCancelCallback(this, titleResId, index));
		optionView.setOnClickListener(new SmsShowSoftInputRunnable(this, optionView));
		optionView.setTitle(getString(titleResId));

		if (titleResId == SyncUtils.getSyncPolicyResId(account)) {
			optionView.setSwitchEnable(false);
			optionView.setSwitchState(true);
		}

		optionItems.add(optionView);
		optionsLayout.addView(optionView);

		LinearLayout line = new LinearLayout(this);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lineParam.setMargins(DialogUtil.dpToPx(17), 0, 0, 0);
		line.setLayoutParams(lineParam);
		line.setBackgroundResource(R.color.pref_item_line);
		optionsLayout.addView(line);
	}

	final void selectOption(int index, int optionValue) {
		if (SyncPolicy.none.getValue() == optionValue) {
			DialogUtil.showConfirmDialog(this, false, "",
			        NetworkUtils.getInstance().isWifi() ? getString(R.string.pref_auto_sync_no_limit_wifi)
			                : getString(R.string.pref_auto_sync_no_limit_other), new SmsEditorActionListener(this,
			                        optionValue, index), new SmsUserInstructionsClickListener(this, index),
			        new SmsPolicyClickListener(this, index));
		} else {
			SyncUtils.setSyncPolicy(account, optionValue);
			for (int i = 0; i < optionItems.size(); i++) {
				if (i == index) {
					((PrefSwitchButtonItem) optionItems.get(i)).setSwitchEnable(false);
					((PrefSwitchButtonItem) optionItems.get(i)).setSwitchState(true);
				} else {
					((PrefSwitchButtonItem) optionItems.get(i)).setSwitchEnable(true);
					((PrefSwitchButtonItem) optionItems.get(i)).setSwitchState(false);
				}
			}

		}
	}

	public static void launch(Activity launcher, String emailAddress) {
		Intent i = new Intent(launcher, PrefAutoSyncMailActivity.class);
		i.putExtra(a.auu.a_2.c(""), emailAddress);
		ActivityNavigator.openActivity(launcher, i);
	}
}
