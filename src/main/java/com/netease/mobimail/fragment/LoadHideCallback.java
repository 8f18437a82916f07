/*
 * Result callback that clears the contact list fragment's loading state on any event, ignoring the
 * event's payload.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.listener.ResultCallback;

class LoadHideCallback implements ResultCallback {
	
	final ContactListFragment fragment;
	
	LoadHideCallback(ContactListFragment contactlistfragment) {
		super();
		fragment = contactlistfragment;
	}
	
	public void onEvent(Object obj) {
		fragment.setLoading(false);
	}
}
