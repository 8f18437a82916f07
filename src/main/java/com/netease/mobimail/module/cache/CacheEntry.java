/*
 * Per-path record in PictureCache: the source path, the current cached path, the running load task
 * and whether the load succeeded.
 */
package com.netease.mobimail.module.cache;

import com.netease.mobimail.command.ThreadPoolTask;

public final class CacheEntry {
	String cachedPath;

	ThreadPoolTask task;

	boolean done;

	String path;

	final PictureCache owner;

	public CacheEntry(PictureCache owner) {
		this.owner = owner;
		this.done = false;
	}
}
