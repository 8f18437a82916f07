/*
 * Draws the separator under a mail row, indented from the left by a margin that follows the
 * adapter's select-mode offset, so the line shifts with the row content as select mode opens.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.util.UiUtils;

public final class MailListItemDividerView extends View {

	private MailCenterActivity activity;
	private MailListView listView;
	private Paint paint;
	private Path path;

	// 左侧起点坐标
	private int leftStartX;

	// /////////////////内部实现区域

	public MailListItemDividerView(Context context) {
		super(context);
		init(context);
	}

	public MailListItemDividerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Reuses the list view's shared Paint; onDraw sets its color on each pass.
	 */
	private void init(Context context) {
		activity = (MailCenterActivity) context;
		listView = activity.getMailListView();
		paint = listView.getPaint();
		path = new Path();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int start = listView.getMailAdapter().getHashPrime();
		int mode = UiUtils.pxToDp(listView.getMailAdapter().getMode());
		// The mode value in dp, capped at the prime value and floored at 0, plus 28 dp: mode 20 dp
		// with a cap of 40 gives 48 dp.
		int offset = mode > start ? start : mode;
		if (offset < 0) {
			offset = 0;
		}

		offset += 28;

		leftStartX = UiUtils.dpToPx(offset);

		paint.setColor(Color.rgb(211, 216, 222));
		// A 1 px tall view gets a single line; a taller one gets a filled rectangle from
		// leftStartX to the right edge.
		if (getHeight() == 1) {
			canvas.drawLine(leftStartX, 0, getWidth(), 1, paint);
		} else {
			path.reset();
			path.moveTo(leftStartX, 0);
			path.lineTo(getWidth(), 0);
			path.lineTo(getWidth(), getHeight());
			path.lineTo(leftStartX, getHeight());
			path.close();
			canvas.drawPath(path, paint);
		}
	}

}
