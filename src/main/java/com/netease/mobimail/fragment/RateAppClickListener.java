package com.netease.mobimail.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.mobimail.module.lock.LockManager;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;

class RateAppClickListener implements View.OnClickListener {
    final PrefMainFragment fragment;

    RateAppClickListener(PrefMainFragment f) { this.fragment = f; } 
    
    @Override
    public void onClick(View v) {
        LockManager.getInstance().setLocked(true);
        StatisticsManager.getInstance().recordCount(
                "op-evaluate", 1, new Object[0]);
        
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="
                + fragment.mActivity.getPackageName()));
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the store screen to be cleared from this task
        // when the task is reset.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent object is reused for the fallback; only its data URI is replaced.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                    + fragment.mActivity.getPackageName()));
            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                UiUtils.showAlertDialog(
                        fragment.mActivity,
                        false,
                        "", 
                        "评分需先安装应用市场，推荐您安装示例应用中心。",
                        new RateAppDialogListener(this));
            }
    }

}

}
