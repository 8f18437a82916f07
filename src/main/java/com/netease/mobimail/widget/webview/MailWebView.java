package com.netease.mobimail.widget.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The WebView of the reading pane. It carries a title bar view above the mail body and a tool bar
 * view below it (both laid out as its own children, scrolling with the page), reports scrolling
 * and zoom changes, and zooms to a given scale.
 */
public class MailWebView extends WebView {
    private View titleBar;
    private View toolBar;
    private ScaleChangeListener scaleListener;
    private UpdateListener scrollListener;
    private float lastScale;

    public MailWebView(Context context) {
        super(context);
    }

    public MailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static MailWebView create(Context context) {
        return new MailWebView(context);
    }

    public void setEmbeddedTitleBarCompat(View view) {
        titleBar = embed(titleBar, view);
    }

    public void setEmbeddedToolBarCompat(View view) {
        toolBar = embed(toolBar, view);
    }

    private View embed(View old, View view) {
        if (old != null && old.getParent() == this) {
            removeView(old);
        }
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0));
        }
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The title bar sits at the top of the page and the tool bar after the end of the body.
        if (titleBar != null) {
            titleBar.layout(0, 0, r - l, titleBar.getMeasuredHeight());
        }
        if (toolBar != null) {
            int top = Math.max((int) (getContentHeight() * getScale()), b - t - toolBar.getMeasuredHeight());
            toolBar.layout(0, top, r - l, top + toolBar.getMeasuredHeight());
        }
    }

    public void setOnScaleChangedListener(ScaleChangeListener listener) {
        scaleListener = listener;
    }

    public void setOnScrollListener(UpdateListener listener) {
        scrollListener = listener;
    }

    /**
     * Zooms the page to the given scale.
     */
    public void setZoom(float scale) {
        float current = getScale();
        if (scale > 0 && current > 0 && scale != current) {
            zoomBy(scale / current);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onUpdate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scale = getScale();
        if (scale != lastScale) {
            float old = lastScale;
            lastScale = scale;
            if (scaleListener != null && old != 0) {
                scaleListener.onScaleChanged(old, scale);
            }
            requestLayout();
        }
    }
}
