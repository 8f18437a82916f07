/*
 * Callback that receives the contact item view the user asked to remove.
 */
package com.netease.mobimail.widget;

import android.view.View;

public interface ContactRemoveListener {
	void onRemove(View view);
}
