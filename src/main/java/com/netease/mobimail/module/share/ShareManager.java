package com.netease.mobimail.module.share;

import android.content.Context;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.share.model.ShareResult;
import com.netease.mobimail.util.MailUtils;

/**
 * The share offers kept per account (by address) in the app's preferences. The promo server that
 * sends them is not named in the app, so an account without a stored offer gets an empty one.
 */
public final class ShareManager {
	private static final String PREFS_NAME = "share_results";
	private static ShareManager instance = new ShareManager();

	private ShareManager() {
	}

	public static ShareManager getInstance() {
		return instance;
	}

	public ShareResult getShareResult(MailAccount account) {
		String json = MailUtils.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(account.getEmail(), null);
		return new ShareResult(json);
	}
}
