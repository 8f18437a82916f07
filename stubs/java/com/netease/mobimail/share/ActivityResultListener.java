/*
 * Stand-in for the social-network share SDK the app calls (a sign-in service that can't be had
 * here). A share helper shares an item and wants the results of the share screens it opens
 * (onResult: share channel, request code, result code, data).
 */
package com.netease.mobimail.share;

import android.app.Activity;
import android.content.Intent;

public interface ActivityResultListener {
	void onResult(int channel, int requestCode, int resultCode, Intent data);

	void share(int type, String title, String url, Activity activity, String imageUrl, String content, String id,
			String subject, String extra);
}
