/*
 * Static entry points that forward mail, contact, update and settings operations to the
 * NetScheduler singleton. Most methods pass their arguments straight through. A few add logic:
 * syncWithRetry retries once after error code 9, fetchMails reports non-empty pages and marks them
 * unless the page was served from cache, and processMails brackets marking with a temporary state.
 * Several methods run only while NetworkTypeHelper reports a connection, and return without error
 * when offline.
 */
package com.netease.mobimail.sync;

import android.util.Log;

import com.netease.mobimail.db.entity.AccountServerSettings;
import com.netease.mobimail.db.entity.AdContainer;
import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.backup.GroupManager;
import com.netease.mobimail.module.backup.MemberLoader;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.compose.MailDraft;
import com.netease.mobimail.util.NetworkTypeHelper;

import java.util.List;

import org.json.JSONObject;

public final class MailFacade {

	/**
	 * Looked up on every call, so no scheduler reference is held by this class.
	 */
	private static NetScheduler manager() {
		return NetScheduler.getInstance();
	}

	/**
	 * Only MailException code 9 leads to clearCache, a 3000 ms pause and one more startSync whose
	 * exception propagates. Any other code is rethrown unchanged.
	 */
	public static void syncWithRetry(final MailAccount account) throws MailException {
		try {
			startSync(account);
		} catch (MailException ex) {
			// on error code 9, clean up and retry once after a short pause
			if (9 != ex.getErrorCode())
				throw ex;
			
			clearCache(account);

			try {
				// An interrupt ends the pause early, and the retry still runs.
				Thread.sleep(3000L);
			} catch (InterruptedException ex2) {
			}
			startSync(account);
		}
	}

	public static void startSync(final MailAccount account) throws MailException {
		manager().syncFolders(account);
	}
	
	public static void refreshAccount(final MailAccount account) throws MailException {
		manager().syncAllFolders(account);
	}
	
	public static void resetAccount(final MailAccount account) throws MailException {
		manager().syncPending(account);
	}

	public static void fetchMails(final MailAccount account, final String folderName,
			final int offset, final int limit, final boolean fromCache, 
			final FetchCallback callback) throws MailException {
		// A limit of zero or less makes no scheduler call and no callback.
		if (limit > 0) {
			List<MailMessage> list = manager().listMessages(account, folderName, offset, limit);
			// Statistics are recorded only inside this branch, so a null callback also skips the
			// fetch-mail count.
			if ((callback != null) && (list.size() > 0)) {
				callback.onMailsFetched(list);
				StatisticsManager.getInstance().recordCount("fetch-mail", list.size(), account.getEmail());
			}

			// With fromCache false, the same list, even an empty one, goes to markMessages with
			// the callback, which may be null.
			if (!fromCache) {
				manager().markMessages(account, list, folderName, callback);
			}
		}
	}

	public static void processMails(final MailAccount account, final List<MailMessage> mails, 
			final String folderName, final FetchCallback callback) throws MailException {
		// state 1 marks the mails as being processed; reset those still marked afterwards
		for (MailMessage mail : mails) {
			mail.setState(1);
		}
		try {
			manager().markMessages(account, mails, folderName, callback);
		} finally {
			// The finally block runs on success or on exception, so a mail markMessages left at 1
			// returns to 0 and any other state it set is kept. For example, with three mails where
			// one becomes 2 during marking, two return to 0 and that one stays 2.
			for (MailMessage mail : mails) {
				if (mail.getState() == 1) {
					mail.setState(0);
				}
			}
		}
	}

	public static List queryMails(final MailAccount account, final String decoder, final List folders) throws MailException {
		return manager().searchMessages(account, decoder, folders);
	}

	public static void attachMails(final MailAccount account, final MailMessage message, final List attachs) throws MailException {
		// A null or empty attachment list makes no upload call.
		if (attachs != null && attachs.size() > 0) {
			manager().uploadMessage(account, message, attachs);
		}
	}

	public static void downloadAttachment(final MailAccount account, final MailMessage message, final MailAttachment attach, 
			final FetchCallback callback) throws MailException {
		// A null attachment returns without calling the scheduler.
		if (attach != null) {
			manager().uploadMessageWithAttachment(account, message, attach, callback);
		}
	}

	public static void sendMail(final MailAccount account, final MailMessage message, 
			final ProgressCallback callback) throws MailException {
		try {
			manager().fullSyncMessage(account, message, callback);
		} catch (MailException ex) {
			Log.w("SendMail", "code is " + ex.getErrorCode() + ", message is " + ex.getMessage());
			throw ex;
		}
	}

	public static void fetchRemote(final MailAccount account, final int option, 
			final String folderName, final MailActionListener listener) throws MailException {
		// When offline the sync is skipped and the listener gets no call from here.
		if (NetworkTypeHelper.getInstance().isConnected()) {
			manager().performSync(account, option, folderName, listener);
		}
	}

	public static void refreshIfOnline(final MailAccount account) {
		if (NetworkTypeHelper.getInstance().isConnected()) {
			// Passes no progress listener, so the caller gets no progress reports.
			manager().syncContacts(account, (SyncProgressListener) null);
		}
	}

	public static void syncIfOnline(final MailAccount account) {
		if (NetworkTypeHelper.getInstance().isConnected()) {
			// Passes true with no listener, whereas refreshInbox passes false with its listener.
			manager().syncContactsGuarded(account, true, null);
		}
	}
	
	public static void refreshInbox(final MailAccount account, final SyncProgressListener listener) {
		if (NetworkTypeHelper.getInstance().isConnected()) {
			// Sender and signature are synced before the guarded contact sync, in that order.
			manager().syncSenderAndSignature(account);
			manager().syncContactsGuarded(account, false, listener);
		}
	}

	public static void updateFolder(final MailAccount account, final String folderName) throws MailException {
		manager().clearFolder(account, folderName);
	}

	public static void clearCache(final MailAccount account) {
		// Also the cleanup step syncWithRetry runs before its retry.
		manager().cleanupSync(account);
	}

	public static AccountServerSettings getSummary(final MailAccount account) throws MailException {
		return manager().getEnterpriseConfig(account);
	}
	
	public static List queryRange(final MailAccount account, final String addr, final Long lowerBound, 
			final Long upperBound) throws MailException {
		return manager().loadMessagesInRange(account, addr, lowerBound, upperBound);
	}
	
	public static MailDraft getDetail(final MailAccount account, final String addr) throws MailException {
		return manager().loadComposeResult(account, addr);
	}

	public static void updateMail(final MailAccount account, final MailMessage message, 
			final FolderInfo info) throws MailException {
		manager().deliverMessage(account, message, info);
	}

	public static void applyMailUpdate(final MailAccount account, final MailMessage message, 
			final FolderInfo info) throws MailException {
		manager().saveMessage(account, message, info);
	}

	public static String readText(final MailAccount account, final String folderName, 
			final long messageId) throws MailException {
		return manager().getMessageBodyHtml(account, folderName, messageId);
	}
	
	public static FolderViewState currentAccount() throws MailException {
		return manager().checkAppUpdate();
	}
	
	public static void login(final String url, final String md5, 
			final ProgressCallback callback) throws MailException {
		manager().downloadUpdateApk(url, md5, callback);
	}

	public static void register(final String url, final String path, 
			final ProgressCallback callback) throws MailException {
		manager().downloadFile(url, path, callback);
	}

	public static AdContainer getAccountInfo() throws MailException {
		return manager().fetchAds();
	}

	public static JSONObject getConfigJson() throws MailException {
		return manager().fetchOnlineSettings();
	}

	public static void syncFolder(final MailAccount account, final GroupManager bkAccount, 
			final ProgressCallback callback) throws MailException {
		manager().restoreContacts(account, bkAccount, callback);
	}

	public static int countMails(final MailAccount account, final MemberLoader imageLoader, 
			final ProgressCallback callback) throws MailException {
		return manager().backupContacts(account, imageLoader, callback);
	}

	public static void renameFolder(final MailAccount account, final String folderName) throws MailException {
		manager().updateAccountSetting(account, folderName);
	}
}
