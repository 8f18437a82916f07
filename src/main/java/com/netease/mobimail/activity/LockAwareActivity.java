/*
 * Base activity that ties each screen to the app-wide activity list and to a LockController.
 * Lifecycle events and activity results go to the controller in a fixed order around the
 * superclass calls. Back presses can end with a scale-down exit animation, which subclasses can
 * turn off with setAnimateExit.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.module.lock.LockController;
import com.netease.mobimail.util.UiUtils;

public class LockAwareActivity extends AppCompatActivity {

    /**
     * Starts true. Subclasses pass false to setAnimateExit to keep the default exit transition.
     */
    private boolean animateExit = true;

    /**
     * Created with the activity, so it exists before onCreate uses it.
     */
    private LockController lockHelper = new LockController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobiMailApplication.addActivity(this);
        // Applied right after registration, before any subclass sets its content.
        getLockHelper().updateSecureFlag();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass tears the activity down.
        MobiMailApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The lock controller sees resume before the superclass does.
        lockHelper.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lock controller sees pause after the superclass has paused.
        lockHelper.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lock controller gets each result first; only results it does not handle reach the
        // superclass.
        if (!lockHelper.handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the back press has been handled, which may already have started finishing
        // the activity.
        lockHelper.onStop();
        // The scale-down exit runs only when enabled, the activity is finishing, and
        // the app is in the background.
        if (animateExit && UiUtils.isAppInBackground(this) && isFinishing()) {
            overridePendingTransition(R.anim.keep_unchanged, R.anim.scale_down);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtils.onConfigurationChanged(this, newConfig);
    }

    public void setAnimateExit(boolean animateExit) {
        this.animateExit = animateExit;
    }

    public LockController getLockHelper() {
        return this.lockHelper;
    }
}
