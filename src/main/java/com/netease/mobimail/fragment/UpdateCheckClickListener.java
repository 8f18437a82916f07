/*
 * Click handler that opens a loading dialog, stores it in the fragment, and starts a version check
 * whose callback dismisses it.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.LoadingDialog;

class UpdateCheckClickListener implements View.OnClickListener {
    final PrefAboutFragment fragment;
    final Context context;

    UpdateCheckClickListener(PrefAboutFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Stored before checkVersion so the callback can find and dismiss it, even if it fires at
        // once.
        fragment.mUpdateProgress = LoadingDialog.show(context, null, context.getString(R.string.update_wait), false);
        UICommand.checkVersion(new UpdateCheckCallback(this));
    }
}
