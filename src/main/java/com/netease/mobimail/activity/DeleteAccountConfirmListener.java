package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.widget.DialogButtonListener;
import com.netease.mobimail.widget.LoadingDialog;

/**
 * OK on PrefAccountActivity's delete-account question: the account's notifications go, the account
 * is removed (UICommand.copyAccountMails, the removal task the folder pane's "quit account" uses)
 * behind a wait dialog, and the page closes when the removal reports back.
 */
class DeleteAccountConfirmListener implements DialogButtonListener, PickerCallback {
	final PrefAccountActivity activity;

	DeleteAccountConfirmListener(PrefAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onButtonClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.deleteAccountDialog = LoadingDialog.show(activity, null,
				activity.getString(R.string.pref_exit_account_wait), false);
		NotificationHelper.getInstance(activity).clearMailNotification(activity.account);
		UICommand.copyAccountMails(activity.account, this);
	}

	@Override
	public void onPreview(Object obj) {
	}

	@Override
	public void onResult(int status, Object obj) {
		if (activity.deleteAccountDialog != null && activity.deleteAccountDialog.isShowing()) {
			activity.deleteAccountDialog.dismiss();
		}
		UICommand.finishWithTransition(activity);
	}

	@Override
	public void onCancel() {
	}
}
