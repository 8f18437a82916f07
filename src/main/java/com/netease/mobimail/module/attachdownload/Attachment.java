package com.netease.mobimail.module.attachdownload;

import android.text.TextUtils;

import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.UiUtils;

/**
 * One attachment of a mail as the attachment viewer and the forward download see it: which mail
 * part it is, where its file is, and the state of its download (request, task, progress).
 */
public class Attachment {
	long accountId;
	long mailId;
	String partId;
	long size;
	String folderName;
	String mailboxKey;
	String preview;
	String fileName;
	String localPath;
	String savePath;
	boolean downloaded;
	boolean image;
	boolean batch;
	boolean showDetail;
	int type;
	int progress;
	DownloadRequest request;
	ThreadPoolTask task;

	/**
	 * The key the download manager, the viewer pages and the mail's attachment list share.
	 */
	public String getKey() {
		return DownloadManager.getInstance().buildAttachmentKey(accountId, mailId, partId);
	}

	public long getAccount() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public long getMailId() {
		return mailId;
	}

	public void setMailId(long mailId) {
		this.mailId = mailId;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setMailboxKey(String mailboxKey) {
		this.mailboxKey = mailboxKey;
	}

	/**
	 * The online preview address of the file, if the server offers one.
	 */
	public String getPreviewUrl() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * The address of the attachment: its online preview where the server offers one (the preview
	 * button loads it), else where its file is or where the viewer expects it.
	 */
	public String getFilePath() {
		return TextUtils.isEmpty(preview) ? localPath : preview;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isImage() {
		return image || FileIconUtil.isImage(fileName != null ? fileName : localPath);
	}

	public void setImage(boolean image) {
		this.image = image;
	}

	/**
	 * Whether an app of the device can open the file.
	 */
	public boolean isOpenable() {
		String name = fileName != null ? fileName : localPath;
		return name != null && UiUtils.isMimeHandled(MailUtils.getAppContext(), FileIconUtil.getMimeType(name));
	}

	/**
	 * Set when the attachment is opened with the other pictures of its mail, which lets the
	 * viewer swipe between them.
	 */
	public boolean requiresLock() {
		return batch;
	}

	public void setBatch(boolean batch) {
		this.batch = batch;
	}

	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;
	}

	/**
	 * Type 0 is a file of the mail; any other type is an online preview.
	 */
	public boolean isOnline() {
		return type != 0;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The name the server gives an online preview.
	 */
	public String getRemoteName() {
		return preview;
	}

	public int getProgress() {
		return progress;
	}

	void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * The running download's callback; null when no download runs.
	 */
	public DownloadRequest getRequest() {
		return request;
	}

	public void setRequest(DownloadRequest request) {
		this.request = request;
	}

	public ThreadPoolTask getTask() {
		return task;
	}

	public void setTask(ThreadPoolTask task) {
		this.task = task;
	}
}
