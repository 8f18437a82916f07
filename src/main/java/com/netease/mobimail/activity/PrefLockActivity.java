/*
 * Manages the app lock setting, with a switch that reflects UICommand.isAppLocked and two text
 * actions that start resetting or verifying the lock pattern. Results of those flows return in
 * onActivityResult. It closes the screen when no pattern remains set or, for one result, marks a
 * lock as pending before closing.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.PrefSwitchItem;
import com.netease.mobimail.util.UiUtils;

public class PrefLockActivity extends BaseActivity implements View.OnClickListener {

    private TextView modifyView;

    private TextView clearView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_lock);

        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.pref_main_lock));

        modifyView = (TextView) findViewById(R.id.tv_modify);
        clearView = (TextView) findViewById(R.id.tv_clear);

        modifyView.setOnClickListener(this);
        clearView.setOnClickListener(this);

        PrefSwitchItem lockItem = (PrefSwitchItem) findViewById(R.id.show_lock_item);
        boolean isLocked = UICommand.isAppLocked(this);
        lockItem.setSwitchState(isLocked);
        // The switch starts from the current lock state, and LockSwitchListener handles changes.
        lockItem.setSwitchListener(new LockSwitchListener(this));
    }

    public static void launch(Activity launcher) {
        Intent i = new Intent(launcher, PrefLockActivity.class);
        UICommand.startActivityWithTransition(launcher, i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify:
                UICommand.startResetLockPattern(this);
                break;
            case R.id.tv_clear:
                UICommand.startVerifyLockPattern(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Under request 102, result 4 shows a toast and closes only if no pattern is set anymore,
        // and result 7 closes silently in the same case; while a pattern still exists the screen
        // stays open.
        if (requestCode == 102) {
            if (resultCode == 4) {
                // 如果仍未设置手势密码，关闭页面
                if (!UICommand.isPatternSet(this)) {
                    UiUtils.showToast(this, R.string.alp_msg_pattern_has_been_deleted, Toast.LENGTH_SHORT);
                    finish();
                }
            } else if (resultCode == 7) {
                if (!UICommand.isPatternSet(this)) {
                    finish();
                }
            }
        } else if (requestCode == 103) {
            // Under request 103, result 4 always sets a pending lock on the lock helper and
            // closes; result 7 closes only when no pattern is set.
            if (resultCode == 4) {
                getLockHelper().setPendingLock(true);
                finish();
            } else if (resultCode == 7) {
                if (!UICommand.isPatternSet(this)) {
                    finish();
                }
            }
        }
        // The base class receives every result after the handling above, including results this
        // method does not match.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
