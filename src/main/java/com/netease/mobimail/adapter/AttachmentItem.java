/*
 * Attachment record used by the adapter; the copy constructor copies mime type, name, state, size,
 * uri and path from an AttachmentInfo, and position stays -1 until set.
 */
package com.netease.mobimail.adapter;

import com.netease.mobimail.util.AttachmentInfo;

/**
 * 附件信息
 */
public class AttachmentItem extends AttachmentInfo {
	private int position = -1;

	public AttachmentItem() {
		super();
	}

	public AttachmentItem(AttachmentInfo info) {
		this.setMimeType(info.getMimeType());
		this.setName(info.getName());
		this.setState(info.getState());
		this.setSize(info.getSize());
		this.setUri(info.getUri());
		this.setPath(info.getPath());
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
