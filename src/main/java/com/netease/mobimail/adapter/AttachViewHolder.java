/*
 * Caches the child views of one attachment row so getView can rebind a recycled row without
 * looking them up again; layoutParams belongs to the row's content view and gets the thumbnail
 * size on each bind.
 */
package com.netease.mobimail.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 发信箱附件列表 {@link AttachmentItem} ViewHolder
 */
public class AttachViewHolder {
	protected ImageView thumbView;
	protected ImageButton removeButton;
	protected TextView nameView;
	protected TextView sizeView;
	protected ProgressBar progressBar;
	protected LinearLayout.LayoutParams layoutParams;

	final AttachmentAdapter adapter;
	
	public AttachViewHolder(AttachmentAdapter adapter) {
		this.adapter = adapter;
	}
}
