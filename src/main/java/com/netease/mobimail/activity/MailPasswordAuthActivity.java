/*
 * Shows the login form again so the user can re-enter a mail password, and returns a result to the
 * activity that started it. start() launches it for a result, and its "manual" extra decides
 * whether a back button is offered. onCreate wires the views and the embedded LoginFragment, then
 * applies the orientation layout. onConfigurationChanged reapplies that layout on each rotation.
 * Both layout steps read the topBar, backButton and loginFragment fields that onCreate sets, so
 * they must not run before it.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.fragment.LoginFragment;
import com.netease.mobimail.util.UiUtils;

public class MailPasswordAuthActivity extends LockAwareActivity {
    private ImageButton backButton;
    private ViewGroup topBar;
    private LoginFragment loginFragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_auth);

        // The lock helper is switched off for this screen.
        getLockHelper().setEnabled(false);

        boolean manual = getIntent().getBooleanExtra("manual", false);
        // The result is set to 0 (Activity.RESULT_CANCELED) up front, so leaving without anything
        // else setting a result reports a cancel to the caller.
        setResult(0);
        this.topBar = (ViewGroup) findViewById(R.id.top_bar);
        this.backButton = (ImageButton) findViewById(R.id.btn_back);
        // With manual false the back button is hidden (8 is View.GONE) and gets no listener.
        if (!manual) {
            this.backButton.setVisibility(8);
        } else {
            this.backButton.setOnClickListener(new PasswordAuthCloseListener(this));
        }
        this.loginFragment = (LoginFragment) this.getSupportFragmentManager().findFragmentById(R.id.login_fragment);
        // The fragment comes from the layout; if the lookup fails, setup and later margin updates
        // are skipped.
        if (this.loginFragment != null) {
            this.loginFragment.setupForPasswordAuth();
        }
        // Configuration changes are not delivered at launch, so the starting orientation is
        // applied here by hand.
        applyOrientation(this.getResources().getConfiguration().orientation);
    }

    public static void start(Activity context, boolean manual) {
        Intent intent = new Intent(context, MailPasswordAuthActivity.class);
        intent.putExtra("manual", manual);
        // The caller receives the outcome in its onActivityResult under request code 104.
        UICommand.startActivityForResultWithTransition(context, intent, 104);
    }

    private void applyBarBackground(boolean isLandscape) {
        if (isLandscape) {
            this.backButton.setBackgroundResource(R.drawable.btn_mail_read_back_landscape);
            this.topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
        } else {
            this.backButton.setBackgroundResource(R.drawable.btn_mail_read_back);
            this.topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
        }
    }

    private void updateLoginLayout(boolean isLandscape) {
        int topMargin = 0;
        int leftMargin = 0;
        int rightMargin = 0;
        if (this.loginFragment != null) {
            if (UiUtils.isLargeScreen(this)) {
                int screenWidth = UiUtils.getScreenWidth(this);
                int screenHeight = UiUtils.getScreenHeight(this);
                if (isLandscape) {
                    topMargin = UiUtils.dpToPx(110);
                    // Using max() and min() makes the result the same whichever side the device
                    // reports as width. Example: a 1280x800 screen with a 600px login width gives
                    // (1280 - 600) / 2 = 340px on each side.
                    leftMargin = (Math.max(screenWidth, screenHeight) - getResources().getDimensionPixelSize(R.dimen.login_main_login_width)) / 2;
                    rightMargin = leftMargin;
                } else {
                    // For example, a 1280x800 screen gives 1280 * 0.16 = 204.8, truncated to
                    // 204px. The side margins are (800 - 600) / 2 = 100px for a 600px login width.
                    topMargin = (int) (((double) Math.max(screenWidth, screenHeight)) * 0.16d);
                    leftMargin = (Math.min(screenWidth, screenHeight) - getResources().getDimensionPixelSize(R.dimen.login_main_login_width)) / 2;
                    rightMargin = leftMargin;
                }
            } else if (isLandscape) {
                // leftMargin is still 0 here, so small screens in landscape get no top margin.
                topMargin = leftMargin;
            } else {
                topMargin = UiUtils.dpToPx(30);
            }
            this.loginFragment.setLoginMargins(rightMargin, topMargin, leftMargin, 0);
        }
    }

    private void applyOrientation(int orientation) {
        // Configuration orientation 2 is ORIENTATION_LANDSCAPE.
        applyBarBackground(orientation == 2);
        updateLoginLayout(orientation == 2);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
        // Any dialog that UiUtils is showing is dismissed after a rotation.
        UiUtils.dismissDialogIfShowing();
    }
}
