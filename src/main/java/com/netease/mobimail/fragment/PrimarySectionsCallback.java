/*
 * Applies a grouping result to the fragment's othersAdapter. When the fragment is inactive nothing
 * happens, and loading stays set. On result code 0 with a Map as the first argument, the adapter
 * gets those groups and resultContacts, the navigation bar gets the adapter's section keys, and
 * the title is updated.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.task.TaskResult;

import java.util.Map;

class PrimarySectionsCallback implements ResultCallback {
	
	final ContactListFragment fragment;
	
	PrimarySectionsCallback(ContactListFragment contactlistfragment) {
		super();
		fragment = contactlistfragment;
	}
	
	public void onEvent(Object obj) {
		if (!fragment.isActive())
			return;
		fragment.setLoading(false);
		TaskResult taskresult = (TaskResult)obj;
				
		if (taskresult.getCode() != 0 )
			return;
		
		Object aobj[] = taskresult.getArgs();
		if ( aobj != null && (aobj[0] instanceof Map)) {
			fragment.othersAdapter.setGroups((Map) aobj[0]);
			fragment.othersAdapter.setContacts(fragment.resultContacts);
			fragment.navigationBar.setNavigationKeys((Character[])((Character[]) fragment.othersAdapter.getSections()));
			fragment.updateTitle();
		}
		
	}
}
