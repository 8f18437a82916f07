/*
 * Click handler that sets a cancelled result on FileExplorerTabletActivity and then finishes it
 * through UICommand's transition.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.view.View;

import com.netease.mobimail.command.UICommand;

/**
 * Cancel of FileExplorerTabletActivity: closes the page without a result.
 */
class CancelButtonListener implements View.OnClickListener {
    final FileExplorerTabletActivity activity;

    CancelButtonListener(FileExplorerTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The result is set before finishing so the caller receives RESULT_CANCELED.
        activity.setResult(Activity.RESULT_CANCELED);
        UICommand.finishWithTransition(activity);
    }
}
