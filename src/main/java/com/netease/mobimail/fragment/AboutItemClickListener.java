/*
 * Click handler that hands its stored context and FolderViewState item to
 * UICommand.startUpdateDownload whenever the bound view is clicked, ignoring the clicked view.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderViewState;

class AboutItemClickListener implements View.OnClickListener {
    final PrefAboutFragment fragment;
    final Context context;
    final FolderViewState item;

    AboutItemClickListener(PrefAboutFragment fragment, Context context, FolderViewState item) {
        this.fragment = fragment;
        this.context = context;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        UICommand.startUpdateDownload(context, item);
    }
}
