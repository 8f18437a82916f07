package com.netease.mobimail.activity;

import android.content.Intent;
import android.net.Uri;

import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.util.MailUtils;

import java.io.File;

/**
 * Result of the partner app download started by GuideActivity: once the file is complete, the
 * system installer is opened on it.
 */
class GuideDownloadCallback implements PickerCallback {
    final GuideActivity activity;
    final String filePath;

    GuideDownloadCallback(GuideActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void onPreview(Object obj) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(int code, Object result) {
        if (code == 0 && new File(filePath).exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MailUtils.getAppContext().startActivity(intent);
        }
    }
}
