package com.netease.mobimail.module.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the code in a picture with ZXing and tells the ScanCallback: a camera frame without a
 * code asks for the next frame, a chosen picture without one reports that none was found.
 */
public class ScanResultHandler {
	/** Scans one camera frame (already cropped to the scan frame). */
	public static void decodeBitmap(Context context, Bitmap bitmap, ScanCallback callback) {
		Result result = decode(bitmap);
		if (result != null) {
			callback.onBarcodeScanned(result.getBarcodeFormat(), result.getText());
		} else {
			callback.onScanRestart();
		}
	}

	/** Scans the picture file at this path (one chosen from the gallery). */
	public static void decode(Context context, String path, ScanCallback callback) {
		Bitmap bitmap = null;
		try {
			InputStream in = new FileInputStream(path);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// no such picture: nothing found in it
		}
		Result result = bitmap == null ? null : decode(bitmap);
		if (result != null) {
			callback.onBarcodeScanned(result.getBarcodeFormat(), result.getText());
		} else {
			callback.onScanNotFound();
		}
	}

	private static Result decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
		} catch (ReaderException e) {
			return null;
		}
	}
}
