package com.netease.mobimail.widget.zoom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView that zooms its picture with a ZoomController of its own.
 */
public class ZoomableImageView extends ImageView {

    private final ZoomController controller;

    public ZoomableImageView(Context context) {
        super(context);
        controller = new ZoomController(this);
    }

    public void setScale(float scale, float focalX, float focalY) {
        controller.zoomTo(scale, focalX, focalY);
    }

    public float getMinScale() {
        return ZoomController.MIN_ZOOM;
    }

    public void setOnViewTapListener(TapListener listener) {
        controller.setTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before the controller exists.
        if (controller != null) {
            controller.update();
        }
    }
}
