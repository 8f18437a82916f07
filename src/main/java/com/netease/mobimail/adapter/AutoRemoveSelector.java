package com.netease.mobimail.adapter;

import android.app.Activity;

import com.netease.mobimail.R;
import com.netease.mobimail.db.entity.MailAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of PrefDeletedMailsConfigActivity's retention list (never, after 1, 7 or 30 days), as
 * a plain text menu; getDays gives a row's number of days (0 = never).
 */
public class AutoRemoveSelector extends CommonMenuAdapter {
	private static final int[] DAYS = {0, 1, 7, 30};

	public AutoRemoveSelector(Activity activity, MailAccount account) {
		super(activity, labels(activity));
	}

	private static List<String> labels(Activity activity) {
		List<String> labels = new ArrayList<String>();
		labels.add(activity.getString(R.string.pref_deleted_mails_never));
		labels.add(activity.getString(R.string.pref_deleted_mails_1));
		labels.add(activity.getString(R.string.pref_deleted_mails_7));
		labels.add(activity.getString(R.string.pref_deleted_mails_30));
		return labels;
	}

	public int getDays(int position) {
		return DAYS[position];
	}
}
