package com.netease.mobimail.module.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The camera of ScanQRCodeActivity: opens it on the preview surface, focuses, and hands preview
 * frames to the scan one at a time (each frame asks for the next once it is scanned), as
 * pictures cropped to the scan frame in the middle of the preview.
 */
public class CameraManager {
	private static final String TAG = "CameraManager";

	private final Context context;
	private final SurfaceHolder holder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Camera camera;
	private Camera.AutoFocusCallback autoFocusCallback;
	private Camera.PreviewCallback previewCallback;

	public CameraManager(Context context, SurfaceHolder holder) {
		this.context = context;
		this.holder = holder;
	}

	/** Told when the preview surface comes and goes; opening the camera waits for it. */
	public void setSurfaceCallback(SurfaceHolder.Callback callback) {
		holder.addCallback(callback);
	}

	public void setAutoFocusCallback(Camera.AutoFocusCallback callback) {
		autoFocusCallback = callback;
	}

	/** Gets the preview frames to scan. */
	public void setPreviewCallback(Camera.PreviewCallback callback) {
		previewCallback = callback;
	}

	/** Opens the camera on this surface and starts the preview and focusing. */
	public void open(SurfaceHolder surfaceHolder) {
		try {
			if (camera == null) {
				camera = Camera.open();
			}
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			autoFocus();
		} catch (IOException e) {
			Log.w(TAG, "no camera preview", e);
		} catch (RuntimeException e) {
			Log.w(TAG, "camera not available", e);
		}
	}

	/** The preview runs on; the scan waits for the next frame, which goes to the preview callback. */
	public void suspend() {
		requestForPreviewFrame(previewCallback);
	}

	public void autoFocus() {
		if (camera != null) {
			camera.autoFocus(autoFocusCallback);
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/** Starts the preview again after this many milliseconds and scans its next frame. */
	public void restartPreviewDelayed(int delayMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (camera != null) {
					camera.startPreview();
					requestForPreviewFrame(previewCallback);
				}
			}
		}, delayMillis);
	}

	/** Hands the next preview frame (only that one) to this callback. */
	public void requestForPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null) {
			camera.setOneShotPreviewCallback(callback);
		}
	}

	/** A preview frame (the camera's NV21 format) as a picture; null if it can't be read. */
	public Bitmap toBitmap(byte[] data) {
		if (camera == null || data == null) {
			return null;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
		if (!image.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out)) {
			return null;
		}
		byte[] jpeg = out.toByteArray();
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** The square in the middle of the picture that the scan frame shows. */
	public Bitmap crop(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 3 / 4;
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
	}
}
