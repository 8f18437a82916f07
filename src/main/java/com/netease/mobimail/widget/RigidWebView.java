package com.netease.mobimail.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.netease.mobimail.util.BackoffScheduler;
import com.netease.mobimail.util.TimeSource;

/**
 * A {@link WebView} that throttles size changes: a resize arriving within
 * 200 ms of the previous one is deferred to a scheduler instead of being
 * applied at once.
 */
public class RigidWebView extends WebView {
    /**
     * Shared by all instances. It is first built during field initialisation of the first view,
     * before any constructor body runs.
     */
    private static Handler mainThreadHandler;

    private int lastWidth;
    private int lastHeight;
    private boolean skipNextResize;
    private final TimeSource clock = TimeSource.instance;
    private final BackoffScheduler resizeThrottler =
            new BackoffScheduler(
                    this.getClass().getName(),
                    new RigidWebViewRefreshTask(this),
                    getMainThreadHandler(),
                    200,
                    300);
    /**
     * Starting at -1 makes the first resize apply at once, unless the clock reads below 199.
     */
    private long lastResizeTime = -1;
    private OnTouchListener touchListener;

    /** Lazily created handler bound to the main looper. */
    public static Handler getMainThreadHandler() {
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
        return mainThreadHandler;
    }

    public RigidWebView(Context context) {
        super(context);
    }

    public RigidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RigidWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, final int oldw, final int oldh) {
        // Recorded even when the change is deferred or dropped, so a later applySizeChange uses
        // the newest size.
        this.lastWidth = w;
        this.lastHeight = h;
        // Example: a size applied at 1000 and a new one at 1150 gives 150 < 200, so it is
        // scheduled. A new one at 1250 applies at once.
        final boolean wasResizedRecently = clock.now() - lastResizeTime < 200;
        // The flag clears on the first callback after forceResize either way. That callback is
        // dropped only if it falls inside the window.
        if (skipNextResize) {
            this.skipNextResize = false;
            if (wasResizedRecently) {
                // ignore resize callbacks resulting from forceResize
                return;
            }
        }
        if (wasResizedRecently) {
            // resized too recently: let the throttler apply it later
            resizeThrottler.schedule();
        } else {
            applySizeChange(oldw, oldh);
        }
    }

    private void applySizeChange(int oldw, int oldh) {
        super.onSizeChanged(lastWidth, lastHeight, oldw, oldh);
        // Stamped after the super call, so the window counts from when the size was applied.
        this.lastResizeTime = clock.now();
    }

    /**
     * Applies the last recorded size at once, passing the current width and
     * height as the old size.
     */
    final void forceResize() {
        this.skipNextResize = true;
        applySizeChange(this.getWidth(), getHeight());
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Only the first listener is kept here; later ones go to super instead.
        if (touchListener == null) {
            touchListener = l;
        } else {
            super.setOnTouchListener(l);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before normal dispatch for every event, and its return value does not stop
        // dispatch.
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
