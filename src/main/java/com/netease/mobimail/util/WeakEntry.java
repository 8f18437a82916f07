/*
 * A weak reference to a cached value that also keeps its key. Once the value is collected and the
 * reference is queued, the cache can use the key to find the map entry to remove.
 */
package com.netease.mobimail.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

class WeakEntry extends WeakReference {

	Object key;

	public WeakEntry(Object key, Object value, ReferenceQueue queue) {
		super(value, queue);
		this.key = key;
	}
}
