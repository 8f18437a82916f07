/*
 * Stand-in for the social-network share SDK's default helper (a sign-in service that can't be had
 * here): it hands the item to Android's own share sheet as text (title, content and link); no
 * social network is signed in to, so the share screens report nothing back. Its share panel
 * (static share) offers that sheet as the only channel.
 */
package com.netease.mobimail.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

public class DefaultShareHelper implements ActivityResultListener {
	private final Activity activity;

	public DefaultShareHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The SDK's share panel: shares the text through Android's share sheet (channel 3, another app)
	 * and reports to success once the sheet took it, or to error when no app shares text. The
	 * panel's page requests (opening the network's sign-in page...) go to requests; without a social
	 * network none arise here.
	 */
	public static void share(Activity activity, ShareCallback success, OpenRequestListener requests, String content,
			ShareCallback error) {
		try {
			new DefaultShareHelper(activity).share(0, null, null, activity, null, content, null, null, null);
		} catch (ActivityNotFoundException e) {
			if (error != null) {
				error.onShareResult(3, e.getMessage());
			}
			return;
		}
		if (success != null) {
			success.onShareResult(3, content);
		}
	}

	@Override
	public void onResult(int channel, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void share(int type, String title, String url, Activity from, String imageUrl, String content, String id,
			String subject, String extra) {
		StringBuilder text = new StringBuilder(TextUtils.isEmpty(content) ? "" : content);
		if (!TextUtils.isEmpty(url)) {
			text.append(text.length() > 0 ? "\n" : "").append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(subject) ? title : subject);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		(from != null ? from : activity).startActivity(Intent.createChooser(intent, title));
	}
}
