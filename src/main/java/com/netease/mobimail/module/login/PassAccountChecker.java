package com.netease.mobimail.module.login;

import android.app.Activity;
import android.util.Log;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.compose.LoginSession;
import com.netease.mobimail.compose.MailEntry;
import com.netease.mobimail.db.entity.MailAccount;

/**
 * Signs mail accounts in to and out of the vendor's webmail (pass) service for the webmail
 * screens. A sign-in goes through the webmail entry server (compose.MailEntry, as MailApi does)
 * with the account's own address and password; the session id it hands back is the account's
 * webmail token (MailAccount.setWebmailToken), which the sign-out screen lists and clears.
 * Network work runs on its own thread; the screen hears back on its main thread, unless
 * release() was called first.
 */
public class PassAccountChecker {
	private static final String TAG = "PassAccountChecker";

	private final Activity activity;
	private String passUserName;
	private boolean autoCheck;
	private boolean fromNeteasePass;
	private boolean released;
	private WebmailLoginView loginView;
	private WebmailListener logoutListener;

	public PassAccountChecker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The pass account the screen was opened for; the password is not kept, a local account
	 * signs in with its own.
	 */
	public void setPassAccount(String userName, String password) {
		this.passUserName = userName;
	}

	/** Whether check() signs in by itself when the pass account turns out to be a local account. */
	public void setAutoCheck(boolean autoCheck) {
		this.autoCheck = autoCheck;
	}

	public void setLoginView(WebmailLoginView loginView) {
		this.loginView = loginView;
	}

	public void setFromNeteasePass(boolean fromNeteasePass) {
		this.fromNeteasePass = fromNeteasePass;
	}

	public void setLogoutListener(WebmailListener listener) {
		this.logoutListener = listener;
	}

	/**
	 * Looks the pass account up among the local accounts; with auto check on, such an account is
	 * signed in to webmail right away (a new session id replaces an old one).
	 */
	public void check() {
		MailAccount account = UICommand.getAccountByName(passUserName);
		Log.d(TAG, "check " + passUserName + " found " + (account != null) + " fromPass " + fromNeteasePass);
		if (autoCheck && account != null) {
			login(account.getEmail());
		}
	}

	/** check() for the local account with this address, auto-signing in when autoCheck is set. */
	public void check(String address, boolean autoCheck) {
		MailAccount account = UICommand.getAccountByName(address);
		setPassAccount(address, account == null ? null : account.getPassword());
		setAutoCheck(autoCheck);
		check();
	}

	/** Runs check() again, e.g. after an account was added. */
	public void refresh() {
		check();
	}

	/** Signs the local account with this address in to webmail and keeps its session id. */
	public void login(final String address) {
		final MailAccount account = UICommand.getAccountByName(address);
		if (account == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					LoginSession session = MailEntry.getInstance().login(account.getEmail(), account.getPassword());
					account.setWebmailToken(session.getSid());
					ok = true;
				} catch (Throwable t) {
					Log.w(TAG, "webmail login failed for " + address, t);
				}
				final boolean success = ok;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!released && success && loginView != null) {
							loginView.onLoginSuccess();
						}
					}
				});
			}
		}).start();
	}

	/** Ends the webmail session (token) of the account with this address. */
	public void logout(String address, Long accountId, String token, Activity from) {
		MailAccount account = UICommand.getAccountByName(address);
		boolean ok = account != null && token != null && token.equals(account.getWebmailToken());
		if (ok) {
			account.setWebmailToken("");
		}
		if (!released && logoutListener != null) {
			if (ok) {
				logoutListener.onLogoutFinished();
			} else {
				logoutListener.logError();
			}
		}
	}

	/** The screen is going away: no more calls back to it. */
	public void release() {
		released = true;
		loginView = null;
		logoutListener = null;
	}
}
