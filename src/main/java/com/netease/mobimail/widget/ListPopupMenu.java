/*
 * Wraps a PopupWindow around an inflated layout holding a ListView fed by the given adapter, and
 * shows it as a drop-down anchored to a view. The constructors build the content first and then
 * the window, because the window is created around that content view. Item and dismiss listeners
 * are forwarded to the list and the window; null listeners are ignored, so a listener set earlier
 * is never cleared.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.mobimail.R;

public class ListPopupMenu {
	private Context context;
	private ListView listView;
	private View contentView;
	private PopupWindow popupWindow;
	/**
	 * Right padding in pixels for the content view; initContent reads it, so it is assigned before
	 * initContent runs.
	 */
	private int paddingRight = 0;

	public ListPopupMenu(Context context, ListAdapter adapter, int width,
			int height, int paddingRight) {
		this.context = context;
		this.paddingRight = paddingRight;
		initContent(adapter);
		initPopup(width, height);
	}

	public ListPopupMenu(Context context, ListAdapter adapter, int width,
			int height) {
		this(context, adapter, width, height, 0);
	}

	public ListPopupMenu(Context context, ListAdapter adapter, int width) {
		// The height defaults to wrap-content and the padding to 0.
		this(context, adapter, width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void initContent(ListAdapter adapter) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		contentView = layoutInflater.inflate(R.layout.popup_menu, null);
		this.contentView.setPadding(0, 0, paddingRight, 0);
		listView = (ListView) contentView.findViewById(R.id.popup_menu);
		listView.setAdapter(adapter);
	}

	private void initPopup(int width, int height) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentView, width, height);
		}
	}

	public void show(View anchor, int xoff, int yoff) {
		showAsDropDown(anchor, xoff, yoff);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void showAsDropDown(View anchor, int xoff, int yoff) {
		// These settings are reapplied on every show; the empty background is what lets outside
		// touches dismiss the popup on older platform versions.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(anchor, xoff, yoff);
		popupWindow.update();
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		if (onItemClickListener != null) {
			listView.setOnItemClickListener(onItemClickListener);
		}
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		if (onDismissListener != null) {
			popupWindow.setOnDismissListener(onDismissListener);
		}
	}
}
