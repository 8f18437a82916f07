/*
 * Keeps a list of Long ids, sorted again after every add so it stays in ascending natural order.
 */
package com.netease.mobimail.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortedIdList {
	final SearchResultCache owner;
	private List ids;

	public SortedIdList(SearchResultCache cache) {
		this.owner = cache;
		ids = new ArrayList();
	}

	public void addId(Long id) {
		ids.add(id);
		sortIds();
	}

	private void sortIds() {
		Collections.sort(ids);
	}

	/**
	 * Linear scan; the sorted order is not used.
	 */
	public boolean containsId(Long id) {
		return ids.contains(id);
	}

	public void addIds(List ids) {
		this.ids.addAll(ids);
		sortIds();
	}

	/**
	 * Returns the live list; adding to it directly skips the re-sort.
	 */
	public List getIds() {
		return ids;
	}

}
