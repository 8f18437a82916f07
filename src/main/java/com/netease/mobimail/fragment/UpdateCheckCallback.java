/*
 * Receives the version check result: it closes the waiting dialog opened by
 * UpdateCheckClickListener, then shows the update dialog when data holds a FolderViewState, or a
 * toast saying the current version is newest when data is null.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.util.UiUtils;

class UpdateCheckCallback implements ResultCallback {
    final UpdateCheckClickListener owner;

    UpdateCheckCallback(UpdateCheckClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(Object data) {
        if (owner.fragment.mUpdateProgress != null && owner.fragment.mUpdateProgress.isShowing()) {
            owner.fragment.mUpdateProgress.dismiss();
            // Nulled so a later check starts with no dialog recorded.
            owner.fragment.mUpdateProgress = null;
        }

        if (data != null) {
            // 有新版本
            UICommand.showUpdateDialog(owner.context, (FolderViewState) data);
        }
        else {
            UiUtils.showToast(owner.context, R.string.update_current_version_newest);
        }
    }
}
