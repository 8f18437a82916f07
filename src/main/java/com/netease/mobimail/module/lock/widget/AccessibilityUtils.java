/*
 * Forwards text to the view's announceForAccessibility so screen readers speak it.
 */
package com.netease.mobimail.module.lock.widget;

import android.view.View;

public class AccessibilityUtils {

	public static void announceText(View view, CharSequence text) {
		view.announceForAccessibility(text);
	}

}
