/*
 * A LinkedHashMap that evicts its eldest entry once a put grows it past maxSize. With access order
 * on, as WeakLruCache builds it, the eldest entry is the least recently used one.
 */
package com.netease.mobimail.util;

import java.util.LinkedHashMap;
import java.util.Map;

class LruMap extends LinkedHashMap {

	final int maxSize;

	final WeakLruCache cache;

	LruMap(WeakLruCache cache, int initialCapcacity, float loadFactor, boolean accessOrder, int maxSize) {
		super(initialCapcacity, loadFactor, accessOrder);
		this.cache = cache;
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		// With maxSize 2, putting a, putting b, getting a and then putting c evicts b.
		return size() > maxSize;
	}
}
