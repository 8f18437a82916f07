package com.netease.mobimail.widget;

import android.view.View;

/**
 * Told which entry of a share panel was pressed: the view (tagged R.id.position with its
 * model.ShareItem) and its index.
 */
public interface DialogKeyListener {
	void onShareClicked(View v, int index);
}
