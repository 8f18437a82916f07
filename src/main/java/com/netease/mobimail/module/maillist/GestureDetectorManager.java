/*
 * Process-wide singleton holding three GestureDetectors that share one listener, handed out in
 * rotation by nextDetector.
 */
package com.netease.mobimail.module.maillist;

import android.content.Context;
import android.view.GestureDetector;

public final class GestureDetectorManager {

	private MailListGestureListener listener;

	private GestureDetectorManager(Context context) {
		this.context = context;
	}

	private Context context;

	private static GestureDetectorManager instance = null;

	public static GestureDetectorManager getInstance(Context context) {
		// Only the first call creates the instance, so later contexts are ignored and the first
		// one is kept.
		if (instance == null) {
			instance = new GestureDetectorManager(context);
		}
		return instance;
	}

	private GestureDetector[] gestureDetectors;
	private int index = 0;

	/**
	 * Must be called before nextDetector, which indexes the array built here. Each call rebuilds
	 * all three detectors around the new listener.
	 */
	public void setListener(MailListGestureListener listener) {
		this.listener = listener;
		gestureDetectors = new GestureDetector[3];
		for (int i = 0; i < 3; i++) {
			gestureDetectors[i] = new GestureDetector(context, listener);
		}

	}

	// Cycles through the three detectors.
	public GestureDetector nextDetector() {
		// index starts at 0 and is advanced before the lookup, so successive calls return
		// detectors 1, 2, 0, 1, 2, …
		if (index == 2) {
			index = 0;
		} else {
			index++;
		}
		return gestureDetectors[index];
	}
}
