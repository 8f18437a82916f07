/*
 * Lists the mail accounts that hold a non-empty webmail token and lets each one be logged out
 * through a PassAccountChecker. The adapter reports a logout request through onLogout, which
 * starts the checker and shows a loading dialog. onLogoutFinished, also reached from logError,
 * dismisses the dialog and reloads the tokens, then closes the screen when none remain or
 * refreshes the list. A header switch toggles offline mode after a confirmation dialog.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.LogoutAccountAdapter;
import com.netease.mobimail.adapter.LogoutCallback;
import com.netease.mobimail.command.UICommand;
import android.util.Log;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.login.PassAccountChecker;
import com.netease.mobimail.module.login.WebmailListener;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.DialogButtonListener;
import com.netease.mobimail.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description 网易邮帐号注销
 */
public class WebmailLogoutActivity extends BaseActivity implements View.OnClickListener, LogoutCallback, WebmailListener {
	private final static String TAG = WebmailLogoutActivity.class.getSimpleName();
	private ListView logoutListView;
	private View headerView, dividerView;
	TextView switchView;

	/**
	 * Raw map from address to token; if two accounts share an address, put keeps the last token.
	 */
	private HashMap loggedAccounts;
	/**
	 * Worked out once in onCreate and used only for the header divider; it is not recomputed after
	 * a logout.
	 */
	private boolean singleAccount;
	private LogoutAccountAdapter adapter;
	private PassAccountChecker logoutPresenter;

	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webmail_logout);
		// loadAccounts must run first, because both singleAccount and initViews read
		// loggedAccounts.
		loadAccounts();
		singleAccount = loggedAccounts.size() <= 1 ? true : false;
		initViews();
	}

	private void initViews() {
		headerView = LayoutInflater.from(this).inflate(R.layout.webmail_logout_header, null);
		dividerView = headerView.findViewById(R.id.header_divider);


		if (singleAccount) {
			dividerView.setVisibility(View.GONE);
		}else {
			dividerView.setVisibility(View.VISIBLE);
		}

		switchView = (TextView) findViewById(R.id.tv_notification_switch);
		switchView.setOnClickListener(this);

		if (UICommand.isOfflineMode()) {
			switchView.setText(R.string.resume_new_mail_notify);
		}else {
			switchView.setText(R.string.pause_new_mail_notify);
		}

		logoutListView = (ListView) findViewById(R.id.lv_login_out);
		// The header is added before setAdapter, which older ListView versions require.
		logoutListView.addHeaderView(headerView);

		adapter = new LogoutAccountAdapter(this);
		adapter.setLogoutCallback(this);
		logoutListView.setAdapter(adapter);

		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (logoutPresenter != null) {
			logoutPresenter.release();
		}
	}

	//收集令牌不为空的账号，以邮箱地址为键
	private void loadAccounts() {
		if (loggedAccounts != null) {
			loggedAccounts = null;
		}
		loggedAccounts = new HashMap();
		for (MailAccount account : (List<MailAccount>) UICommand.getAllAccounts()) {
			String token = account.getWebmailToken();
			if (!TextUtils.isEmpty(token)) {
				loggedAccounts.put(account.getEmail(), token);
			}
		}
	}

	private void refreshList() {
		// Row order follows HashMap key order, not the stored account order.
		List<String> list = new ArrayList<String>(loggedAccounts.keySet());
		Log.d(TAG, a.auu.a_2.c("") + list.size());
		if (adapter != null) {
			adapter.setAccounts(list);
		}
	}

	private void showSwitchDialog(final boolean isResume) {
		// isResume is true while offline mode is on, so confirming clears it and the switch label
		// changes to the pause text; otherwise it sets offline mode and shows the resume text.
		int mOperationStrId = isResume ? R.string.resume : R.string.pause;

		String msg = getString(isResume ? R.string.resume_notify_hint : R.string.pause_notify_hint);
		UiUtils.showChoiceDialog(this, null, msg,
				getString(mOperationStrId), new DialogButtonListener() {
			@Override
			public void onButtonClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (isResume) {
					UICommand.setOfflineMode(false);
					switchView.setText(R.string.pause_new_mail_notify);
				} else {
					UICommand.setOfflineMode(true);
					switchView.setText(R.string.resume_new_mail_notify);
				}
			}
		}, getString(R.string.cancel), new DialogButtonListener() {
			@Override
			public void onButtonClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_notification_switch:
			// The current offline state decides which action the dialog offers.
			showSwitchDialog(UICommand.isOfflineMode());
			break;
		default:
			break;
		}
	}

	@Override
	public void onLogout(final String address) {
		if (!TextUtils.isEmpty(address)) {
			// The token is read from the stored account at click time, and only a non-empty one
			// starts a logout.
			String token = UICommand.getAccountByName(address).getWebmailToken();
			if (!TextUtils.isEmpty(token)) {
				// A new checker is created for each logout, and the field keeps only the latest
				// one for onDestroy to release.
				logoutPresenter = new PassAccountChecker(this);
				logoutPresenter.setLogoutListener(this);
				MailAccount account = UICommand.getAccountByName(address);
				logoutPresenter.logout(address,
						account.getAccountId(), 
						token,
						this);

				// The dialog stays until onLogoutFinished dismisses it.
				progressDialog = LoadingDialog.show(this, null, "", true);
			}
		}
	}

	@Override
	public void logError() {
		Log.e(TAG, "webmail logout failed");
		onLogoutFinished();
	}

	@Override
	public void onLogoutFinished() {
		// progressDialog is null if no logout has shown a dialog yet.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		loadAccounts();
		// An empty map closes the screen; otherwise the adapter gets the remaining addresses.
		if (loggedAccounts.isEmpty()) {
			this.finish();
		}else {
			refreshList();
		}
	}
}
