package com.netease.mobimail.module.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that plays an animated GIF: setGifImage gives the stream, prepare decodes it,
 * start plays it in a loop, fitted inside the view. Without a GIF it shows its image as usual.
 */
public class GifView extends ImageView {
	private InputStream stream;
	private Movie movie;
	private long startTime;
	private boolean playing;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(InputStream in) {
		stream = in;
	}

	/**
	 * Decodes the stream given to setGifImage.
	 */
	public void prepare() {
		movie = stream != null ? Movie.decodeStream(new BufferedInputStream(stream)) : null;
		if (movie != null) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			requestLayout();
		}
	}

	public void start() {
		playing = movie != null;
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	/**
	 * Stops playing and closes the stream.
	 */
	public void release() {
		playing = false;
		movie = null;
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
			stream = null;
		}
	}

	/**
	 * Releases the GIF and drops the image shown.
	 */
	public void recycle() {
		release();
		setImageDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!playing || movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));
		float scale = Math.min(1f, Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height()));
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		postInvalidateOnAnimation();
	}
}
