package com.netease.mobimail.module.login;

/**
 * The screen that PassAccountChecker signs a mail account in to webmail for; told once the
 * account holds its webmail session.
 */
public interface WebmailLoginView {
	void onLoginSuccess();
}
