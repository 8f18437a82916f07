/*
 * A two-level cache. The LRU map holds the most recent maxSize values strongly, while the weak map
 * holds a weak reference to every value put, so values evicted from the LRU map stay reachable
 * until the garbage collector clears them. Each public method is synchronized, and all but clear
 * first drain the reference queue so the weak map drops cleared entries.
 */
package com.netease.mobimail.util;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

public class WeakLruCache {

	private final HashMap weakMap = new HashMap();

	private final HashMap lruMap;

	private ReferenceQueue refQueue = new ReferenceQueue();

	public WeakLruCache(final int maxSize) {
		lruMap = new LruMap(this, 16, 0.75f, true, maxSize);
	}

	private void expungeStale() {
		for (;;) {
			WeakEntry entry = (WeakEntry) refQueue.poll();
			if (entry == null) {
				break;
			}
			// The two-argument remove deletes the entry only if the key still maps to this
			// WeakEntry, so a newer put under the same key survives when its old entry is queued.
			weakMap.remove(entry.key, entry);
		}
	}

	public synchronized boolean containsKey(Object key) {
		expungeStale();
		// Only the weak map is checked, so a key can still report present after its value was
		// cleared but before the entry is queued.
		return weakMap.containsKey(key);
	}

	public synchronized Object put(Object key, Object value) {
		expungeStale();
		lruMap.put(key, value);
		WeakEntry entry = (WeakEntry) weakMap.put(key, new WeakEntry(key, value, refQueue));
		// Returns the previous value, or null if there was none or it was already collected.
		return entry == null ? null : entry.get();
	}

	public synchronized Object get(Object key) {
		expungeStale();
	    Object value = lruMap.get(key);
	    // A miss in the LRU map falls back to the weak reference, and a value found there is not
	    // put back into the LRU map.
	    if (value == null) {
	    	WeakEntry entry = (WeakEntry) weakMap.get(key);
	    	if (entry == null) {
	    		value = null;
	    	} else {
	    		value = entry.get();
	    	}
	    }
	    return value;
	}

	public synchronized void clear() {
		lruMap.clear();
	    weakMap.clear();
	    // With a fresh queue, references from before the clear are never polled, since no map
	    // holds them any more.
	    refQueue = new ReferenceQueue();
	}
}
