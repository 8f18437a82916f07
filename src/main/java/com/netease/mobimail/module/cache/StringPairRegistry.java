/*
 * Holds a process-wide list of two-string pairs, appended in order with duplicates allowed; each
 * lookup scans the list in order.
 */
package com.netease.mobimail.module.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StringPairRegistry {
	private List pairs;
	private static StringPairRegistry instance;

	public static StringPairRegistry getInstance() {
		if (instance == null)
			instance = new StringPairRegistry();
		return instance;
	}

	private StringPairRegistry() {
		this.pairs = new ArrayList();
	}

	public void add(String src, String dest) {
		String[] pair = { src, dest };
		this.pairs.add(pair);
	}

	// Removes the first pair that has the given value on either side.
	public void remove(String other) {
		for (Iterator localIterator = this.pairs.iterator(); localIterator
				.hasNext();) {
			// The break right after the removal means the iterator is never advanced over the
			// changed list.
			String[] pair = (String[]) localIterator.next();
			if ((other.equals(pair[0])) || (other.equals(pair[1]))) {
				this.pairs.remove(pair);
				break;
			}
		}
	}

	/**
	 * Matches only the first string of each pair, while remove matches either side.
	 */
	public boolean contains(String key) {
		for (Iterator localIterator = this.pairs.iterator(); localIterator
				.hasNext();) {
			String[] pair = (String[]) localIterator.next();
			if (key.equals(pair[0])) {
				return true;
			}
		}
		return false;
	}

	public void clear() {
		this.pairs.clear();
	}
}
