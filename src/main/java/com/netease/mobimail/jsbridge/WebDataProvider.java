package com.netease.mobimail.jsbridge;

import android.app.Activity;
import android.app.Application;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.share.ActivityResultListener;
import com.netease.mobimail.share.DefaultShareHelper;
import com.netease.mobimail.share.OpenRequestListener;
import com.netease.mobimail.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's requests to the app: "share" {type, text, image, callback}, "open" {protected, url,
 * title}, "close", "sms" {number, message}, "refresh", "cancel", "dismiss" and "copy" {message,
 * title}. Each goes to the host screen (ShareResultListener / OpenRequestListener), which lets
 * this class carry it out with the handle* methods; their outcome goes back to the page.
 */
public class WebDataProvider implements JsHandler {
	private final Activity activity;
	private final ShareResultListener listener;
	private ActivityResultListener shareHelper;

	public WebDataProvider(Activity activity, Application application, ShareResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public boolean handle(String method, int id, JSONObject params) {
		if ("share".equals(method)) {
			listener.onShareResult(params.optInt("type"), params.optString("text"), params.optString("image"),
					params.optString("callback"));
			return true;
		}
		if (!(listener instanceof OpenRequestListener)) {
			return false;
		}
		OpenRequestListener requests = (OpenRequestListener) listener;
		if ("open".equals(method)) {
			requests.onOpenRequest(params.optBoolean("protected"), params.optString("url"), params.optString("title"));
		} else if ("close".equals(method)) {
			requests.onCloseRequest(id);
		} else if ("sms".equals(method)) {
			requests.onSmsRequest(id, params.optString("number"), params.optString("message"));
		} else if ("refresh".equals(method)) {
			requests.onRefreshRequest(id);
		} else if ("cancel".equals(method)) {
			requests.onCancelRequest(id);
		} else if ("dismiss".equals(method)) {
			requests.onDismissRequest(id);
		} else if ("copy".equals(method)) {
			requests.onCopyRequest(id, params.optString("message"), params.optString("title"));
		} else {
			return false;
		}
		return true;
	}

	/** The share helper of the last share (null before one), which wants the share screens' results. */
	public ActivityResultListener getShareHelper() {
		return shareHelper;
	}

	/** The user the page's texts are for: the current account's address (null without one). */
	public Object getUserData(SessionManager sessionManager) {
		MailAccount account = UICommand.getCurrentAccount();
		return account == null ? null : account.getEmail();
	}

	/** Shares the text (and picture) and tells the page's callback function that it was handed on. */
	public void handleShare(SessionManager sessionManager, int type, String txt, String imgUrl, String callback) {
		shareHelper = new DefaultShareHelper(activity);
		shareHelper.share(type, txt, null, activity, imgUrl, txt, null, txt, null);
		if (!TextUtils.isEmpty(callback)) {
			sessionManager.runScript(callback + "(true)");
		}
	}

	public void handleClose(SessionManager sessionManager, int id) {
		sessionManager.sendResult(id, result("success", true));
		activity.finish();
	}

	public void handleSms(SessionManager sessionManager, int id, String number, String message) {
		boolean sent = true;
		try {
			SmsManager.getDefault().sendTextMessage(number, null, message, null, null);
		} catch (RuntimeException e) {
			sent = false;
		}
		sessionManager.sendResult(id, result("success", sent));
	}

	public void handleRefresh(SessionManager sessionManager, int id) {
		sessionManager.reload();
	}

	public void handleCancel(int id, SessionManager sessionManager) {
		sessionManager.sendResult(id, result("cancelled", true));
	}

	public void handleDismiss(int id, SessionManager sessionManager) {
		UiUtils.dismissDialog();
		sessionManager.sendResult(id, result("success", true));
	}

	private static JSONObject result(String name, boolean value) {
		JSONObject json = new JSONObject();
		try {
			json.put(name, value);
		} catch (JSONException e) {
			// a plain key
		}
		return json;
	}
}
