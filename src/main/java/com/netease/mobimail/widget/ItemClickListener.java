/*
 * Callback for a tapped list row, given the row's view and its position.
 */
package com.netease.mobimail.widget;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(View view, int position);
}
