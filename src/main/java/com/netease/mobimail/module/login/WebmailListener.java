package com.netease.mobimail.module.login;

/**
 * Told by PassAccountChecker how a webmail sign-out went: onLogoutFinished once the account's
 * webmail session is gone, logError when the sign-out failed.
 */
public interface WebmailListener {
	void logError();

	void onLogoutFinished();
}
