/*
 * Caches search results per account id, as two maps of maps. One maps an account to keyword →
 * result list, the other maps an account to group name → SortedIdList. Entries are only added,
 * replaced or dropped; nothing expires them. Only getInstance is synchronized, so the maps
 * themselves have no locking.
 */
package com.netease.mobimail.cache;

import com.netease.mobimail.db.entity.MailAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SearchResultCache {
	private static SearchResultCache instance = null;
	private Map resultsByKey = new HashMap();
	private Map groupsByKey = new HashMap();

	private SearchResultCache() {
	}

	public static synchronized SearchResultCache getInstance() {
		if (instance == null)
			instance = new SearchResultCache();
		return instance;
	}

	/**
	 * Drops both the account's results and its groups in one call.
	 */
	public void removeAccount(MailAccount account) {
		resultsByKey.remove(account.getAccountId());
		groupsByKey.remove(account.getAccountId());
	}

	public void removeGroup(MailAccount account, String group) {
		if (groupsByKey.containsKey(account.getAccountId())) {
			Map groups = (Map) groupsByKey.get(account.getAccountId());
			if ((groups != null) && groups.containsKey(group))
				groups.remove(group);
		}
	}

	/**
	 * Returns null for a null account, an account with no results, or a keyword with none cached.
	 */
	public List getResults(MailAccount account, String keyword) {
		List results = null;
		if ((resultsByKey != null) && (account != null)
				&& (resultsByKey.containsKey(account.getAccountId()))) {
			Map resultMap = (Map) resultsByKey.get(account.getAccountId());
			results = (List) resultMap.get(keyword);
		}
		return results;
	}

	/**
	 * Creates the account's keyword map on first use; storing the same keyword again replaces its
	 * list.
	 */
	public void putResults(MailAccount account, String keyword, List results) {
		Map resultMap = null;
		if (!resultsByKey.containsKey(account.getAccountId())) {
			resultMap = new HashMap();
			resultsByKey.put(account.getAccountId(), resultMap);
		} else {
			resultMap = (Map) resultsByKey.get(account.getAccountId());
		}
		resultMap.put(keyword, results);
	}

	public SortedIdList getGroup(MailAccount account, String keyword) {
		SortedIdList idList = null;
		if (groupsByKey.containsKey(account.getAccountId())) {
			Map groups = (Map) groupsByKey.get(account.getAccountId());
			idList = (SortedIdList) groups.get(keyword);
		}
		return idList;
	}

	public void putGroup(MailAccount account, String group, SortedIdList ids) {
		Map accGroup = null;
		if (groupsByKey.containsKey(account.getAccountId()))
			accGroup = (Map) groupsByKey.get(account.getAccountId());
		else {
			accGroup = new HashMap();
			groupsByKey.put(account.getAccountId(), accGroup);
		}
		accGroup.put(group, ids);
	}

	/**
	 * Returns the live inner map, or null if the account has no results yet.
	 */
	public Map getResultsMap(MailAccount account) {
		return (Map) resultsByKey.get(account.getAccountId());
	}

	/**
	 * Returns a new empty list tied to this cache; it is not stored until putGroup is called.
	 */
	public SortedIdList createGroup() {
		return new SortedIdList(this);
	}

	public void clear() {
		resultsByKey.clear();
		groupsByKey.clear();
	}
}
