package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cover over the camera preview while scanning a QR code: the screen is dimmed around a
 * square frame in the middle, and a scan line moves down the frame while scanning is on.
 */
public class QRCodeScanFrameView extends View {
	private boolean scanning = false;
	private int lineOffset = 0;
	private final Paint paint = new Paint();

	public QRCodeScanFrameView(Context context) {
		super(context);
	}

	public QRCodeScanFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanState(boolean scanning) {
		this.scanning = scanning;
		invalidate();
	}

	public boolean getScanState() {
		return scanning;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int size = Math.min(width, height) * 2 / 3;
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(0x99, 0, 0, 0));
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top + size, width, height, paint);
		canvas.drawRect(0, top, left, top + size, paint);
		canvas.drawRect(left + size, top, width, top + size, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		canvas.drawRect(left, top, left + size, top + size, paint);
		if (scanning && size > 0) {
			paint.setColor(Color.GREEN);
			lineOffset = (lineOffset + 4) % size;
			canvas.drawLine(left, top + lineOffset, left + size, top + lineOffset, paint);
			postInvalidateDelayed(20);
		}
	}
}
