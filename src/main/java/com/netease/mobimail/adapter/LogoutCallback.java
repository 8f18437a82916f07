package com.netease.mobimail.adapter;

/**
 * Told by LogoutAccountAdapter which account's webmail sign-out button was pressed.
 */
public interface LogoutCallback {
	void onLogout(String address);
}
