/*
 * Shows a full-screen image named by a URL extra and fades it in together with a logo. It then
 * starts an AdTimerThread with an id parsed from the image's file name.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.netease.mobimail.R;
import com.netease.mobimail.module.lock.LockManager;
import com.netease.mobimail.util.FileIconUtil;

public class ADActivity extends BaseActionBarActivity {

	boolean active = true;
	private AlphaAnimation fadeAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_view);

		initAnimation();

		Intent intent = getIntent();
		String url = intent
				.getStringExtra(a.auu.a_2.c(""));
		ImageView iv = (ImageView) this.findViewById(R.id.ad_view);
		ImageView adLogo = (ImageView) this.findViewById(R.id.ad_logo);
		iv.setImageURI(Uri.parse(url));
		iv.startAnimation(fadeAnimation);
		adLogo.startAnimation(fadeAnimation);

		// Long.parseLong throws NumberFormatException unless what remains of the file name is a
		// plain number, and that would end onCreate here.
		long adId = parseAdId(url);
		new AdTimerThread(this, adId, 100).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LockManager.getInstance().setLockVisible(true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		active = false;
		finish();
	}

	private void initAnimation() {
		// A single animation from transparent to opaque over 400 ms is shared by both views, and
		// fillAfter keeps them opaque once it ends.
		fadeAnimation = new AlphaAnimation(0, 1);
		fadeAnimation.setDuration(400);
		fadeAnimation.setFillAfter(true);
	}

	private long parseAdId(String path) {
		String filename = FileIconUtil.getFileName(path);
		int index = filename.lastIndexOf(a.auu.a_2.c(""));
		// A marker found at position 0, or not found at all (-1), leaves the name whole.
		if (index > 0) {
			filename = filename.substring(0, index);
		}
		String[] segments = filename.split(a.auu.a_2.c(""));
		filename = segments[segments.length - 1];
		index = filename.lastIndexOf(a.auu.a_2.c(""));
		if (index > 0) {
			filename = filename.substring(0, index);
		}
		return Long.parseLong(filename);
	}

}
