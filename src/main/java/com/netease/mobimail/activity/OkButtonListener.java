/*
 * Click handler that returns the shown folder to the caller as a file URI in the result data, then
 * finishes with a transition.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.mobimail.command.UICommand;

/**
 * OK of FileExplorerTabletActivity's "save to" mode: returns the folder shown as the result.
 */
class OkButtonListener implements View.OnClickListener {
    final FileExplorerTabletActivity activity;

    OkButtonListener(FileExplorerTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        // DirectoryLoadTask sets currentDir only after its list is shown, so during a load this
        // still names the previous folder.
        result.setData(Uri.fromFile(activity.currentDir));
        activity.setResult(Activity.RESULT_OK, result);
        UICommand.finishWithTransition(activity);
    }
}
