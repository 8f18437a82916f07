/*
 * Forwards a tap in the folder list to the fragment's adapter, asking it to apply the folder at
 * that position as the choice.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

class FolderItemClickListener implements AdapterView.OnItemClickListener {

    final PrefFolderFragment fragment;

    FolderItemClickListener(PrefFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        fragment.mAdapter.applyFolderChoice(position);
    }
}
