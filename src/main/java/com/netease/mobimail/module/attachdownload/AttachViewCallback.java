package com.netease.mobimail.module.attachdownload;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.mobimail.activity.ImageViewActivity;

/**
 * What the attachment pager needs of its screen: the screen itself, its top bar and its title.
 */
public class AttachViewCallback {
	private final ImageViewActivity host;
	private final View headerView;
	private final TextView titleText;

	public AttachViewCallback(ImageViewActivity host, View headerView, ImageButton backButton, TextView titleText) {
		this.host = host;
		this.headerView = headerView;
		this.titleText = titleText;
	}

	public ImageViewActivity getHost() {
		return host;
	}

	public View getHeaderView() {
		return headerView;
	}

	public TextView getTitleText() {
		return titleText;
	}
}
