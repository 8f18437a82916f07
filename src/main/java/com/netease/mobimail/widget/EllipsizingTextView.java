package com.netease.mobimail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of text. When it does not fit and a hint is set (e.g. "3 recipients"), the text is cut
 * with an ellipsis and the hint is shown after it.
 */
public class EllipsizingTextView extends TextView {
	// Set by the setText call in TextView's constructor, so it has no initializer here.
	private CharSequence fullText;
	private String hintText;
	private boolean settingText;

	public EllipsizingTextView(Context context) {
		super(context);
		setSingleLine(true);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
	}

	public void setHintText(String hintText) {
		this.hintText = hintText;
		requestLayout();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!settingText) {
			fullText = text == null ? "" : text;
		}
		super.setText(text, type);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		CharSequence shown = fullText == null ? "" : fullText;
		if (width > 0 && !TextUtils.isEmpty(hintText)
				&& getPaint().measureText(shown.toString()) > width) {
			float room = width - getPaint().measureText(hintText);
			shown = TextUtils.ellipsize(shown, getPaint(), Math.max(room, 0), TextUtils.TruncateAt.END)
					+ hintText;
		}
		if (!TextUtils.equals(shown, getText())) {
			settingText = true;
			setText(shown);
			settingText = false;
		}
	}
}
