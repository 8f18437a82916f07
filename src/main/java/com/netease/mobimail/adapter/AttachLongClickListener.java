/*
 * Long-pressing an attachment thumbnail turns on the adapter's remove mode, starts the
 * press-animation window and redraws the list, but only when the mode was off.
 */
package com.netease.mobimail.adapter;

import android.view.View;

/**
 * 处理附件列表长按事件
 *
 */
class AttachLongClickListener implements View.OnLongClickListener {
	
	final AttachmentAdapter adapter;

	AttachLongClickListener(AttachmentAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		if (!adapter.multiSelect) {
			adapter.multiSelect = true;
			adapter.animator.setScaling(true);
			adapter.notifyDataSetChanged();
		}
		return true;
	}
}
