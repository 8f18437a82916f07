/*
 * Click listener on the small-screen search mask; a tap anywhere on the mask leaves search mode.
 */
package com.netease.mobimail.module.maillist;

import android.view.View;

class SearchMaskClickListener implements View.OnClickListener {
    final SearchController controller;

    SearchMaskClickListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.exitSearchMode();
    }
}
