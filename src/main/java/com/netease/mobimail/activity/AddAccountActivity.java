/*
 * Hosts the login fragment used to add an account and fits it to the screen orientation. onCreate
 * looks up the views and the fragment, applies the current orientation, wires the top-bar buttons
 * and hands the requested domain to the fragment. onConfigurationChanged applies the orientation
 * again later. applyOrientation drives two helpers: updateBackground swaps the top-bar drawables,
 * and updateLoginLayout computes the fragment's margins. Activity results are passed through to
 * the fragment.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.fragment.LoginFragment;
import com.netease.mobimail.util.UiUtils;

public class AddAccountActivity extends BaseFragmentActivity {
	LoginFragment loginFragment;

	private ImageButton backButton;
	private Button confirmButton;
	private ViewGroup topBar;
	LinearLayout mainLogin;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_account);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		confirmButton = (Button) findViewById(R.id.top_btn_confirm);
		topBar = (ViewGroup) findViewById(R.id.top_bar);
		mainLogin = (LinearLayout) findViewById(R.id.main_login);
		
		loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment);
		
		// Must come after the fragment lookup, because updateLoginLayout does nothing while
		// loginFragment is null.
		applyOrientation(getResources().getConfiguration().orientation);
		
		backButton.setOnClickListener(new AddAccountFirstClickListener(this));
		confirmButton.setOnClickListener(new AddAccountCancelListener(this));

		// Falls back to R.id.domain_others when the launcher set no "domain_type" extra; start is
		// the method that sets it.
		int domain = getIntent().getIntExtra("domain_type", R.id.domain_others);
		loginFragment.selectDomain(domain);
	}

	private void updateBackground(boolean landscape) {
		if (landscape) {
			backButton.setBackgroundResource(R.drawable.btn_mail_read_back_landscape);
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
		} else {
			backButton.setBackgroundResource(R.drawable.btn_mail_read_back);
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
		}
	}

	private void updateLoginLayout(boolean landscape) {
		if (loginFragment != null) {
			int top, bottom, right, left;
			// On large screens the login panel is centered horizontally; on other screens it keeps
			// the full width and at most gets a top offset.
			if (UiUtils.isLargeScreen(this)) {
				int width = UiUtils.getScreenWidth(this);
				int height = UiUtils.getScreenHeight(this);

				if (landscape) {
					top = UiUtils.dpToPx(110);
					bottom = 0;
					// Uses the longer side in landscape and the shorter side in portrait, so the
					// result does not depend on which side is reported as width. Example: a
					// 1280x800 screen with a 600px panel gives (1280-600)/2 = 340px on each side.
					right = (Math.max(width, height) - getResources().getDimensionPixelSize(R.dimen.login_main_login_width)) / 2;
					left = (Math.max(width, height) - getResources().getDimensionPixelSize(R.dimen.login_main_login_width)) / 2;
				} else {
					// Example: 1280x800 in portrait gives top = (int)(1280*0.16) = 204px and sides
					// of (800-600)/2 = 100px each.
					top = (int) (Math.max(width, height) * 0.16);
					bottom = 0;
					right = (Math.min(width, height) - getResources().getDimensionPixelSize(R.dimen.login_main_login_width)) / 2;
					left = (Math.min(width, height) - getResources().getDimensionPixelSize(R.dimen.login_main_login_width)) / 2;
				}
			} else {
				if (landscape) {
					top = 0;
					bottom = 0;
					right = 0;
					left = 0;
				} else {
					top = UiUtils.dpToPx(30);
					bottom = 0;
					right = 0;
					left = 0;
				}
			}
			// The argument order is right, top, left, bottom; left and right are always equal
			// here, so swapping them changes nothing.
			loginFragment.setLoginMargins(right, top, left, bottom);
		}
	}

	private void applyOrientation(int orientation) {
		updateBackground(orientation == Configuration.ORIENTATION_LANDSCAPE);
		updateLoginLayout(orientation == Configuration.ORIENTATION_LANDSCAPE);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientation(newConfig.orientation);
		UiUtils.initScreenMetrics();
	}


	@Override protected void onActivityResult(int 
			requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed on to the fragment unchanged, after the superclass has seen it.
		loginFragment.onActivityResult(requestCode, resultCode, data);
	}

	public static void start(Activity from, int domainId) {
		Intent intent = new Intent(from, AddAccountActivity.class);
		intent.putExtra("domain_type", domainId);
		UICommand.startActivityWithTransition(from, intent);
	}
}
