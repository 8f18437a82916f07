/*
 * Theme helpers. resolveThemeAttribute looks up an attribute in the context's current theme and
 * returns the resource id behind it, or 0.
 */
package com.netease.mobimail.module.lock.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Window;

public class ThemeUtils {

	private static final String TAG = ThemeUtils.class.getName();

	// Intentionally does nothing.
	public static void hideStatusBar(Window w) {
	}

	public static int resolveThemeAttribute(Context context, int attr) {
		TypedValue typedvalueattr = new TypedValue();
		Resources.Theme theme = context.getTheme();
		// With resolveRefs set to true, references are followed to their final value. The result
		// is 0 when the attribute is absent or when it resolves to an inline value that carries no
		// resource id.
		if (theme.resolveAttribute(attr, typedvalueattr, true)) {
			return typedvalueattr.resourceId;
		}
		return 0;
	}
}
