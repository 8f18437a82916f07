package com.netease.mobimail.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.util.MailUtils;

/**
 * Keeps a text from a page for the user: opens a new mail to the user's own address (the page's
 * user data) with the title as subject and the text as body.
 */
public class MailSender {
	public static void send(String subject, String body, Object to) {
		Context context = MailUtils.getAppContext();
		Uri uri = Uri.parse("mailto:" + (to == null ? "" : Uri.encode(to.toString()))
				+ "?subject=" + Uri.encode(subject == null ? "" : subject) + "&body=" + Uri.encode(body == null ? "" : body));
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri, context, MailComposeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
