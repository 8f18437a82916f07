/*
 * Callback the attachment adapter invokes when a row's remove button is tapped.
 */
package com.netease.mobimail.adapter;

import android.view.View;

/**
 * 附件列表附加控件按钮点击回调监听
 */
public interface AttachActionListener {
	void onAttachmentAction(View v, AttachmentItem at, int position);
}
