/*
 * A ScrollView that reports each size change to one registered listener after the base class has
 * handled it.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SizeChangeScrollView extends ScrollView {
    protected ScrollChangeListener sizeChangeListener;

    public SizeChangeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SizeChangeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangeScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base handling runs first, so the listener sees the new size already applied; a null
        // listener means no callback.
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != sizeChangeListener) {
            sizeChangeListener.onScrollChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChanged(ScrollChangeListener listener) {
        sizeChangeListener = listener;
    }

}
