/*
 * Turns touch gestures on an ImageView into changes of its image matrix. Every touch event goes to
 * a scale detector for pinch and a gesture detector for drag, double tap and single tap. Pinch and
 * double tap go through zoomTo, drag posts a translation, and each path ends in apply(). apply()
 * multiplies baseMatrix by zoomMatrix, pulls the result back into view and writes that correction
 * into zoomMatrix too, so it persists. update() recomputes baseMatrix and resets zoomMatrix; it
 * runs at construction, on a scale-type change and whenever the view's size changes.
 */
package com.netease.mobimail.widget.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Pinch, drag and double-tap zoom for an ImageView. The image is drawn through its image matrix:
 * a base matrix fits the drawable into the view (FIT_CENTER, or CENTER_INSIDE when set), and the
 * zoom matrix holds the user's zoom (1 to 3) and pan. A single tap goes to the TapListener.
 */
public class ZoomController implements View.OnTouchListener, View.OnLayoutChangeListener {

    static final float MIN_ZOOM = 1.0f;
    static final float MAX_ZOOM = 3.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Scratch array that getCurrentZoom fills from zoomMatrix on each call.
     */
    private final float[] values = new float[9];
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private TapListener tapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomController(ImageView view) {
        imageView = view;
        // The MATRIX scale type makes the ImageView draw through setImageMatrix, which apply()
        // relies on.
        imageView.setScaleType(ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomTo(getCurrentZoom() * detector.getScaleFactor(), detector.getFocusX(),
                                detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
                        // The distances run from the current point back to the previous one, so
                        // negating them moves the image with the finger; apply() then stops it
                        // leaving the view.
                        zoomMatrix.postTranslate(-distanceX, -distanceY);
                        apply();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Toggles the zoom: at 1 it jumps to 3 around the tapped point, and at any
                        // zoom above 1 it returns to 1.
                        zoomTo(getCurrentZoom() > MIN_ZOOM ? MIN_ZOOM : MAX_ZOOM, e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (tapListener != null) {
                            tapListener.onTap(imageView, e.getX(), e.getY());
                        }
                        return true;
                    }
                });
        // Before the first layout the view has no size, so this only resets the zoom;
        // onLayoutChange fits the image once the size arrives.
        update();
    }

    /**
     * Zooms to scale (clamped to 1..3) around the view point x, y.
     */
    public void zoomTo(float scale, float x, float y) {
        scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        // Example: at current zoom 2, a request for 5 clamps to 3, so a factor of 1.5 brings
        // zoomMatrix to 3 about x, y.
        float factor = scale / getCurrentZoom();
        zoomMatrix.postScale(factor, factor, x, y);
        apply();
    }

    public float getCurrentZoom() {
        zoomMatrix.getValues(values);
        // zoomMatrix only ever gets uniform scales and translations, so its X scale is the user's
        // zoom.
        return values[Matrix.MSCALE_X];
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    public void setTapListener(TapListener listener) {
        tapListener = listener;
    }

    public void cleanup() {
        imageView.setOnTouchListener(null);
        imageView.removeOnLayoutChangeListener(this);
        tapListener = null;
    }

    /**
     * Fits the current drawable into the view again and drops the user's zoom.
     */
    void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        zoomMatrix.reset();
        if (drawable == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A small image under CENTER_INSIDE keeps its own size and is only centred; otherwise it
        // is scaled to fit with its aspect ratio kept, e.g. 200x100 in a 400x400 view becomes
        // 400x200 at y 100.
        if (scaleType == ScaleType.CENTER_INSIDE && width <= viewWidth && height <= viewHeight) {
            baseMatrix.setTranslate((viewWidth - width) / 2f, (viewHeight - height) / 2f);
        } else {
            baseMatrix.setRectToRect(new RectF(0, 0, width, height),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Keeps the image on screen (centred along an axis where it is smaller than the view) and sets
     * the combined matrix on the view.
     */
    private void apply() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = shift(rect.left, rect.right, imageView.getWidth());
        float dy = shift(rect.top, rect.bottom, imageView.getHeight());
        // Writing the correction into zoomMatrix as well makes later gestures start from the
        // corrected position.
        zoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        // Example: content at 50..150 in a size of 300 returns 50, centring it at 100..200;
        // content at 20..620 returns -20, pinning its start to 0; content at -400..200 returns
        // 100, pinning its end to 300.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While zoomed in, the pager around the image must not take the drag.
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(getCurrentZoom() > MIN_ZOOM);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the later events of the gesture coming to this listener.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits the image; a move that keeps the size leaves the zoom as it
        // is.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
