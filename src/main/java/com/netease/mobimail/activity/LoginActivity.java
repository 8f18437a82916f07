/*
 * Shows the login screen, optionally sliding the splash logo up before the login area appears. It
 * keeps a static reference to the live instance between onCreate and onDestroy. It hides the back
 * control of the embedded domain-choosing fragment, and on configuration changes re-runs the
 * orientation-based layout and dismisses any showing dialog through UiUtils.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.netease.mobimail.R;
import com.netease.mobimail.fragment.ChooseDomainFragment;
import com.netease.mobimail.util.UiUtils;

/**
 * Activity 登录界面
 * 
 */
public class LoginActivity extends LockAwareActivity {
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no instance
	 * is between those calls.
	 */
	private static LoginActivity instance = null;
	private ChooseDomainFragment domainFragment;
	private ImageView splashView;
	private ViewGroup loginContainer;
	
	public static LoginActivity getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		instance = this;
		
		Intent intent = getIntent();
        // Both extras default to true when the launch intent lacks them.
        boolean animate = intent.getBooleanExtra("animate", true);
        boolean fillLoginField = intent.getBooleanExtra("remember_last", true);
        
        splashView = (ImageView)findViewById(R.id.main_splash);
        loginContainer = (ViewGroup)findViewById(R.id.main_login);
        
        applyLogoPadding(getResources().getConfiguration().orientation);

        // The logo moves up over 300 ms. The container's fade has zero duration and a 300 ms start
        // offset, so the container appears all at once as the logo stops.
        if (animate) {
                splashView.setVisibility(View.VISIBLE);
                loginContainer.setVisibility(View.VISIBLE);
                Animation anim1 = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.mail_logo_move_up);
                Animation anim2 = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fade_in);
                anim1.setDuration(300);
                anim2.setDuration(0);
                anim2.setStartOffset(300);
                splashView.startAnimation(anim1);
                loginContainer.startAnimation(anim2);
        } else {
                splashView.setVisibility(View.GONE);
                loginContainer.setVisibility(View.VISIBLE);
        }
        
        // The fragment is looked up in the inflated layout and may be absent, hence the null
        // checks here and in layoutDomainFragment.
        domainFragment = (ChooseDomainFragment)getSupportFragmentManager().findFragmentById(R.id.choose_domain_fragment);
        if (domainFragment != null) {
        	domainFragment.setBackVisible(false);
        }
        
        layoutDomainFragment(getResources().getConfiguration().orientation);
	}
	
	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
	
	/**
	 * The dimension is chosen by orientation and reduced by UiUtils.getTopOffset(). For example,
	 * 100 minus an offset of 24 gives 76.
	 */
	private void applyLogoPadding(int orientation) {
		// Logo 顶部内边距需减去顶部偏移量
		int topPadding = (int) getResources().getDimension(
				orientation == Configuration.ORIENTATION_LANDSCAPE ? R.dimen.launch_logo_padding_top_landscape
						: R.dimen.launch_logo_padding_top)
				- UiUtils.getTopOffset();
		splashView.setPadding(0, topPadding, 0, 0);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    layoutDomainFragment(newConfig.orientation);
	    UiUtils.dismissDialogIfShowing();
	}

	/**
	 * Only large screens compute margins. Landscape uses half the gap between the longer screen
	 * side and the login width; for example, (1920 - 600) / 2 = 660. Portrait uses 18% of the
	 * longer side, truncated; for example, 1920 gives 345.
	 */
	private void layoutDomainFragment(int orientation) {
		if (domainFragment != null) {
			if (UiUtils.isLargeScreen(this)) {
				int screenWidth = UiUtils.getScreenWidth(this);
				int screenHeight = UiUtils.getScreenHeight(this);

				int margin;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					UiUtils.dpToPx(120);
					margin = (Math.max(screenWidth, screenHeight) - getResources()
							.getDimensionPixelSize(R.dimen.login_main_login_width)) / 2;
				} else {
					margin = (int) (Math.max(screenWidth, screenHeight) * 0.18);
					int sideMargin = (Math.min(screenWidth, screenHeight) - getResources()
							.getDimensionPixelSize(R.dimen.login_main_login_width)) / 2;
				}
			} else {
				if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
					int padding = UiUtils.dpToPx(40);
				}
			}
		}
	}
}
