package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.command.UICommand;

/**
 * QQGuideActivity's finish button: the user has done what the guide page shows, so the screen
 * answers RESULT_OK to its starter and closes.
 */
class FinishClickListener implements View.OnClickListener {
	final QQGuideActivity activity;

	FinishClickListener(QQGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(QQGuideActivity.RESULT_OK);
		UICommand.finishWithTransition(activity);
	}
}
