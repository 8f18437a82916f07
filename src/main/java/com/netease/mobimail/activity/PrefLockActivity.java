package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.core.ActivityNavigator;
import com.netease.mobimail.util.DialogUtil;
import com.netease.mobimail.util.ResourceUtils;
import com.netease.mobimail.widget.PrefSwitchButtonItem;

public class PrefLockActivity extends BaseActivity implements View.OnClickListener {

    private TextView modifyView;

    private TextView clearView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_lock);

        actionBar = getSupportActionBar();
        actionBar.setTitle(ResourceUtils.getString(R.string.pref_main_lock));

        modifyView = (TextView) findViewById(R.id.tv_modify);
        clearView = (TextView) findViewById(R.id.tv_clear);

        modifyView.setOnClickListener(this);
        clearView.setOnClickListener(this);

        PrefSwitchButtonItem lockItem = (PrefSwitchButtonItem) findViewById(R.id.show_lock_item);
        boolean isLocked = ActivityNavigator.isLockEnabled();
        lockItem.setSwitchState(!isLocked);
        lockItem.setSwitchListener(new ResendCountDownTimer(this));
    }

    public static void launch(Activity launcher) {
        Intent i = new Intent(launcher, PrefLockActivity.class);
        ActivityNavigator.openActivity(launcher, i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify:
                ActivityNavigator.modifyLock(this);
                break;
            case R.id.tv_clear:
                ActivityNavigator.clearLock(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            if (resultCode == 4) {
                // 如果仍未设置手势密码，关闭页面
                if (!ActivityNavigator.isPatternSet(this)) {
                    DialogUtil.showToast(this, R.string.alp_msg_pattern_has_been_deleted, Toast.LENGTH_SHORT);
                    finish();
                }
            } else if (resultCode == 7) {
                if (!ActivityNavigator.isPatternSet(this)) {
                    finish();
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == 4) {
                getLockHelper().setLocked(true);
                finish();
            } else if (resultCode == 7) {
                if (!ActivityNavigator.isPatternSet(this)) {
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
