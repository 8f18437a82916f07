/*
 * Ends the other-accounts load by hiding the list fragment's loading dialog and clearing its
 * loading flag. The result object is ignored.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.listener.ResultCallback;

class ContactListCallback implements ResultCallback {
	final ContactListFragment fragment;

	ContactListCallback(ContactListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onEvent(Object result) {
		fragment.setLoading(false);
	}
}
