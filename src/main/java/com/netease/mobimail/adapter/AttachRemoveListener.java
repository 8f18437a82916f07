/*
 * Handles a tap on a row's remove button by hiding the button and passing the row's thumbnail
 * view, item and bound position to the adapter's action listener.
 */
package com.netease.mobimail.adapter;

import android.view.View;

/**
 * 附件列表中控件删除按钮点击监听器
 */
class AttachRemoveListener implements View.OnClickListener {
	final AttachmentAdapter adapter;
	final AttachViewHolder holder;
	final AttachmentItem attachment;
	final int position;
	
	AttachRemoveListener(AttachmentAdapter adapter, 
			AttachViewHolder holder, AttachmentItem attachment, int position) {
		
		this.adapter = adapter;
		this.holder = holder;
		this.attachment = attachment;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// With no listener the tap does nothing and the button stays visible.
		if(adapter.listener != null) {
			holder.removeButton.setVisibility(View.GONE);
			adapter.listener.onAttachmentAction(holder.thumbView, attachment, position);
		}
	}
}
