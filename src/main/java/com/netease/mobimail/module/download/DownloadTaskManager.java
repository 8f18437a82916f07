package com.netease.mobimail.module.download;

import android.content.Context;

import com.netease.mobimail.command.ThreadPoolTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The file downloads the app runs in the background for its guide pages; reset cancels them
 * before a new one starts.
 */
public final class DownloadTaskManager {
	private static DownloadTaskManager instance;

	private final List tasks = new ArrayList();

	private DownloadTaskManager() {
	}

	public static synchronized DownloadTaskManager getInstance(Context context) {
		if (instance == null)
			instance = new DownloadTaskManager();
		return instance;
	}

	public synchronized void reset() {
		for (int i = 0; i < tasks.size(); i++)
			((ThreadPoolTask) tasks.get(i)).cancel(true);
		tasks.clear();
	}
}
