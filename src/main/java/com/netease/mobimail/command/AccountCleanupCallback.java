/*
 * PickerCallback that, once a result of type 0 arrives, asks UICommand.scanFile to scan
 * accountName and then shows the toast resource notifyId; previews and cancellations are ignored.
 */
package com.netease.mobimail.command;

import android.content.Context;

import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.util.UiUtils;

/**
 * scan the file and notify user when the operation succeeded
 * 
 * <br>File: com.netease.mobimail.command.AccountCleanupCallback.java
 */
final class AccountCleanupCallback implements PickerCallback
{
	final Context context;
	
	/**
	 * Handed to UICommand.scanFile as its second argument, the same slot DownloadAttachmentTask
	 * fills with a local file name.
	 */
	final String accountName;
	
	final int notifyId;
	
	AccountCleanupCallback(Context context, String accountName, int notifyId)
	{
		this.context = context;
		this.accountName = accountName;
		this.notifyId = notifyId;
	}
	
	@Override
	public void onPreview(Object preview)
	{
		// unimplemented
	}
	
	@Override
	public void onResult(int type, Object result)
	{
		// Only type 0 triggers the scan and the toast; every other result type is dropped
		// silently.
		if (type == 0)
		{
			UICommand.scanFile(context, accountName);
			UiUtils.showToast(context, notifyId);
		}
	}
	
	@Override
	public void onCancel()
	{
		// unimplemented
	}
	
}
