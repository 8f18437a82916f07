/*
 * EditText that runs the default handling for each text context menu action, then calls an
 * optional ClickCallback, and returns the default result unchanged.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MailComposeSubjectEdit extends EditText {
	private ClickCallback contextMenuListener;
	
	public MailComposeSubjectEdit(Context context) {
		super(context);
	}
	public MailComposeSubjectEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * notify the listener after a context menu item has been handled
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean val = super.onTextContextMenuItem(id);
		if (contextMenuListener != null) {
			// Runs whether or not the default handling succeeded.
			contextMenuListener.onClick();
		}
		return val;
	}

	public void setOnContextMenuItemSelectedListener(ClickCallback l) {
		contextMenuListener = l;
	}
}
