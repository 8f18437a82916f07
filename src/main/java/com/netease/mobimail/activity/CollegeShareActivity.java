/*
 * Shows a stored share image and lets the user skip or share; both actions first save the current
 * account and run account cleanup. Sharing pulls text from the account's share result JSON and
 * passes it to DefaultShareHelper along with success, error and open-request callbacks. Activity
 * results are forwarded to activityResultListener. onResume sends the user to MailCenterActivity
 * once shareState holds a value other than -1 or 2.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.share.ShareHelper;
import com.netease.mobimail.module.share.ShareManager;
import com.netease.mobimail.module.share.model.ShareResult;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.share.ActivityResultListener;
import com.netease.mobimail.share.DefaultShareHelper;
import com.netease.mobimail.share.OpenRequestListener;
import com.netease.mobimail.util.BitmapUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CollegeShareActivity extends BaseActionBarActivity {

	/**
	 * Starts at -1 and is package-private, so other classes in the package can set the value that
	 * onResume reacts to.
	 */
	int shareState = -1;
	private OpenRequestListener shareCallback = new CollegeShareListener(this);
	ActivityResultListener activityResultListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_college_share);

		ImageView iv = (ImageView) this.findViewById(R.id.content_view);
		String path = ShareHelper.getImagePath();

		// Unless the path is non-empty and names an existing file, the image view stays empty.
		if (TextUtils.isEmpty(path) == false && new File(path).exists()) {
			iv.setImageBitmap(BitmapUtils.decodeFile(path, -1));
		}

		StatisticsManager.getInstance().recordCount(a.auu.a_2.c(""), 1);
	}

	public void skip(View v) {
		MailAccount account = UICommand.getCurrentAccount();
		DataManager.getInstance().saveAccount(account);
		UICommand.deleteAccountCleanup(account);

		Intent intent = new Intent(this, MailCenterActivity.class);
		// CLEAR_TOP removes the activities above an existing MailCenterActivity in the task
		// instead of stacking a new screen on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		finish();
	}
	
	public void share(View v) {
		MailAccount account = UICommand.getCurrentAccount();
		DataManager.getInstance().saveAccount(account);
		UICommand.deleteAccountCleanup(account);

		ShareResult result = ShareManager.getInstance().getShareResult(account);
		String content = null;
		String json = result.getJson();
		// If the JSON is empty, fails to parse or yields empty content, nothing is shared and the
		// screen stays open.
		if (TextUtils.isEmpty(json) == false) {
			try {
				content = ShareHelper.parse(new JSONObject(json)).getContent();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(content) == false) {
				DefaultShareHelper.share(this, new ShareSuccessCallback(this), shareCallback, content, new ShareErrorCallback(this));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (activityResultListener != null) {
			// Request code 32973 is forwarded with a first argument of 2 and every other code with
			// 3. Nothing is forwarded while the listener is null.
			if (requestCode == 32973) {
				activityResultListener.onResult(2, requestCode, resultCode, data);
			} else {
				activityResultListener.onResult(3, requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (shareState != -1 && 2 != shareState) {
			Intent intent = new Intent(this, MailCenterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			finish();
		}
	}
}
