/*
 * Keeps, per account id, an in-memory list of recently used addresses. Each list is loaded lazily
 * from SharedPrefsManager as one comma-separated string under "RECENT-CONTACTS-" plus the id, and
 * is written back only by saveRecent. The single instance must be given its storage through
 * initialize before any list is first loaded.
 */
package com.netease.mobimail.db.entity;

import android.text.TextUtils;

import com.netease.mobimail.data.SharedPrefsManager;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.HtmlTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecentContactsManager {
	private static RecentContactsManager instance;	
	private SharedPrefsManager storage;
	private Map recentByAccount = new HashMap();	

	public static synchronized RecentContactsManager getInstance(){
		if (instance == null) {
			instance = new RecentContactsManager();
		}
		return instance;
	}

	public void initialize(SharedPrefsManager storage){
			// Only the first storage passed in is kept; later calls are ignored.
			if (this.storage == null) {
				this.storage = storage;
			}
	}

	private void loadRecent(Long account) throws MailException{
		String str = this.storage.getString(new StringBuilder()
				.append("RECENT-CONTACTS-").append(account).toString());
		if (TextUtils.isEmpty(str)) {
			return;
		}

		String[] addrs = str.split(",");
		List list = ensureRecentList(account);
		for (String addr : addrs)
			list.add(addr);
	}

	private synchronized List ensureRecentList(Long account) throws MailException{
		List list;
		if (!this.recentByAccount.containsKey(account)) {
			list = new ArrayList();
			// The empty list is registered before loadRecent runs, because loadRecent calls back
			// into ensureRecentList and must get this list instead of recursing again.
			this.recentByAccount.put(account, list);
			loadRecent(account);
		} else {
			list = (List) this.recentByAccount.get(account);
		}
		return list;
	}

	public void addRecentContact(Long account, String addr) throws MailException{
		List list = ensureRecentList(account);
		// A repeated address moves to the end; a new one added to a list of 20 first evicts the
		// oldest entry at index 0, so adding one at a time keeps the list at 20 or fewer.
		if (list.contains(addr))
			list.remove(addr);
		else if (list.size() >= 20)
			list.remove(0);

		list.add(addr);
	}

	public List getRecentContacts(Long account) throws MailException{
		List list = ensureRecentList(account);
		return list;
	}

	public void saveRecent(Long account) throws MailException{
		if (this.storage != null) {
			List list = ensureRecentList(account);
			String str = HtmlTextUtils.join(list, ',');
			this.storage.putString2(
					new StringBuilder().append("RECENT-CONTACTS-")
							.append(account).toString(), str);
		}
	}

	public boolean isRecent(Long account, String addr) throws MailException{
		boolean recent = ensureRecentList(account).contains(addr);
		return recent;
	}

	private RecentContactsManager() {
	}
}
