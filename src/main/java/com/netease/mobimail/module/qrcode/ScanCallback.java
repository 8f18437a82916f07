package com.netease.mobimail.module.qrcode;

import com.google.zxing.BarcodeFormat;

/**
 * Told by ScanResultHandler what a picture held: a code and its text, no code in a chosen
 * picture (onScanNotFound), or no code in a camera frame, so the next frame should be scanned
 * (onScanRestart).
 */
public interface ScanCallback {
	void onBarcodeScanned(BarcodeFormat format, String text);

	void onScanNotFound();

	void onScanRestart();
}
