/*
 * Base activity that registers itself with the application while it is alive and passes lifecycle
 * and result events to a LockController created with it. onCreate applies the controller's secure
 * flag, and resume and pause are forwarded. Activity results the controller handles are kept from
 * the superclass. A back press also stops the controller and can play a scale-down exit animation.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.module.lock.LockController;
import com.netease.mobimail.util.UiUtils;

public class LockableActivity extends Activity {
    /**
     * setFinishAnimationEnabled turns this off to skip the scale-down transition on back press.
     */
    private boolean finishAnimationEnabled = true;
    private LockController lockHelper = new LockController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobiMailApplication.addActivity(this);
        getLockHelper().updateSecureFlag();
    }

    @Override
    protected void onDestroy() {
        MobiMailApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The controller's onResume runs before the superclass's, while onPause forwards after it.
        lockHelper.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lockHelper.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return means the controller consumed the result.
        if (!lockHelper.handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        lockHelper.onStop();
        // The transition plays only if the flag is on, UiUtils reports the app in the background
        // and the back press actually finished the activity.
        if (finishAnimationEnabled && UiUtils.isAppInBackground(this) && isFinishing()) {
            overridePendingTransition(R.anim.keep_unchanged, R.anim.scale_down);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtils.onConfigurationChanged(this, newConfig);
    }

    public LockController getLockHelper() {
        return lockHelper;
    }

    public void setFinishAnimationEnabled(boolean enabled) {
        finishAnimationEnabled = enabled;
    }
}
