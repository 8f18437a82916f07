/*
 * Draws the light grey separator under a mail-list row, starting at a left inset that is wider in
 * edit mode. setListView must be called before drawing, because the paint comes from the list
 * view.
 */
package com.netease.mobimail.module.maillist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.util.DeviceUtil;
import com.netease.mobimail.util.DialogUtil;

/**
 * ListView自定义条目分隔条；颜色淡灰
 * 
 */
public final class MailListItemDividerView extends View {
    private MailListView listView;
    private Paint paint;
    private int lineInset;
    private Path path;

    public MailListItemDividerView(Context context) {
        super(context);
        init(context);
    }

    public MailListItemDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        path = new Path();
    }

    public void setListView(MailListView listView) {
        this.listView = listView;
        paint = this.listView.getPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (DeviceUtil.isEditMode()) {
            // The inset is 51 dp in edit mode and 28 dp otherwise.
            lineInset = DialogUtil.dpToPx(51);
        } else {
            lineInset = DialogUtil.dpToPx(28);
        }

        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setColor(Color.rgb(211, 216, 222));
        // A one-pixel-tall view gets a single line; a taller view gets a closed path around the
        // area from the inset to the right edge.
        if (getHeight() == 1) {
            canvas.drawLine(lineInset, 0, getWidth(), 0, paint);
        } else {
            path.reset();
            path.moveTo(lineInset, 0);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(lineInset, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }

}
