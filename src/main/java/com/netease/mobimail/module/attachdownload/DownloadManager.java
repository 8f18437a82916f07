package com.netease.mobimail.module.attachdownload;

import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The attachment downloads of the running app, by key (account, mail and part), so that the
 * viewer, the mail's attachment list and the forward screen share one download per attachment.
 */
public class DownloadManager {
	private static DownloadManager instance;

	private final Map attachments = new HashMap();
	private final Set pending = new HashSet();

	public static synchronized DownloadManager getInstance() {
		if (instance == null)
			instance = new DownloadManager();
		return instance;
	}

	public String buildAttachmentKey(long accountId, long mailId, String partId) {
		return accountId + "/" + mailId + "/" + partId;
	}

	/**
	 * Where the file of a mail part is: the file of a download tracked here, else the mail folder
	 * the downloads are written to.
	 */
	public String buildLocalPath(long mailId, String partId, String fileName) {
		for (Iterator it = attachments.values().iterator(); it.hasNext();) {
			Attachment a = (Attachment) it.next();
			if (a.getMailId() == mailId && partId != null && partId.equals(a.getPartId()) && a.getLocalPath() != null)
				return a.getLocalPath();
		}
		try {
			return FileManager.getMailDir() + fileName;
		} catch (MailException e) {
			return null;
		}
	}

	public Attachment findAttachment(String key) {
		return (Attachment) attachments.get(key);
	}

	/**
	 * Tracks the attachment whose download has just started under key.
	 */
	public void addAttachment(String key, Attachment attachment) {
		attachments.put(key, attachment);
		pending.remove(key);
	}

	public void removeAttachment(String key) {
		attachments.remove(key);
		pending.remove(key);
	}

	/**
	 * The running download task of key, or null.
	 */
	public ThreadPoolTask findTask(String key) {
		Attachment a = findAttachment(key);
		return a != null ? a.getTask() : null;
	}

	/**
	 * Notes that a download of key has been asked for and is about to start.
	 */
	public void markPending(String key) {
		pending.add(key);
	}

	/**
	 * Asks for the download of a part of a mail of an account.
	 */
	public void enqueue(long accountId, long mailId, String partId) {
		markPending(buildAttachmentKey(accountId, mailId, partId));
	}

	/**
	 * Asks for the download of a part of a mail of the current account, saved as fileName.
	 */
	public void download(long mailId, String partId, String fileName) {
		MailAccount account = UICommand.getCurrentAccount();
		if (account != null)
			enqueue(account.getAccountId().longValue(), mailId, partId);
	}

	/**
	 * Ends the download of key: the task is done or cancelled, the request answered.
	 */
	void finish(String key) {
		Attachment a = findAttachment(key);
		if (a != null) {
			a.setTask(null);
			a.setRequest(null);
		}
		pending.remove(key);
	}
}
