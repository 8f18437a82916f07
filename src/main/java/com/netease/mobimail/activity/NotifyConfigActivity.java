/*
 * Shows the notification settings layout for the account that is current when the screen opens,
 * and exposes the live instance through a static field set in onCreate and cleared in onDestroy.
 */
package com.netease.mobimail.activity;

import android.os.Bundle;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;

public class NotifyConfigActivity extends LockAwareActivity {
	private static NotifyConfigActivity instance = null;

	private MailAccount account;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notifcation_config);
		account = UICommand.getCurrentAccount();
		NotifyConfigActivity.instance = this;
	}

	@Override
	protected void onDestroy() {
	    NotifyConfigActivity.instance = null;
		super.onDestroy();
	}

	public static NotifyConfigActivity getInstance() {
	    return NotifyConfigActivity.instance;
	}

	/**
	 * Compares account ids against the account captured in onCreate, not the one current now.
	 */
	public boolean isSameAccount(MailAccount account) {
	    return account.getAccountId().equals(this.account.getAccountId());
	}
}
