package com.netease.mobimail.command;

import android.text.TextUtils;
import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.util.HtmlTextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * download inline attachments, process mail content, and replace inline
 * resources with local file path
 * 
 * <br>File: com.netease.mobimail.command.MailContentTask.java
 */
final class MailContentTask extends ThreadPoolTask<Void, Integer, Integer>
{
	final MailMessage mail;
	
	final MailAccount account;
	
	/**
	 * When set, a body whose second editor-split part is empty ends the task early, so the raw
	 * body is delivered without cid rewriting or the template.
	 */
	final boolean stripSignature;
	
	final int width;
	
	final PickerCallback callback;
	
	/**
	 * Null when the mail has no body text; then the cid and template steps are skipped and null is
	 * delivered.
	 */
	String content = null;
	
	MailContentTask(MailMessage mail, MailAccount account,
			boolean stripSignature, int width, PickerCallback callback)
	{
		super();
		this.mail = mail;
		this.account = account;
		this.stripSignature = stripSignature;
		this.width = width;
		this.callback = callback;
	}
	
	/**
	 * process mail content and download inline resources
	 */
	@Override
	protected Integer doInBackground(Void... params)
	{
		// Governs only the setSigned update and the inline download below; body processing runs
		// either way.
		boolean canDownload = UICommand.isMailAvailable(mail, account);
		
		content = UICommand.getMailBodyText(account, mail);
		
		try
		{
			if (content != null)
			{
				if (stripSignature
						&& TextUtils.isEmpty(HtmlTextUtils
								.splitEditorContent(content)[1]))
				{
					return 0;
				}
				
				content = UICommand.processMailHtml(account, mail, content);
			}
		}
		catch (Exception e)
		{
			// Any failure in splitting or processing is only logged, and content keeps whatever
			// value it had reached.
			Log.v("UICommand", "" + e.getMessage());
		}
		
		List<MailAttachment> all = mail.getExtras();
		List<MailAttachment> inline = new ArrayList<MailAttachment>();
		List<MailAttachment> pending = new ArrayList<MailAttachment>();
		for (MailAttachment part : all)
		{
			// Inline parts with the androidmail/html or androidmail/text content types go into
			// neither list, so they are never downloaded or substituted.
			if (part.isInline()
					&& !part.getContentType().equalsIgnoreCase("androidmail/html")
					&& !part.getContentType().equalsIgnoreCase("androidmail/text"))
			{
				inline.add(part);
				if (!part.isDownloaded())
				{
					pending.add(part);
				}
			}
		}
		
		// only download inline attachments
		if (canDownload)
		{
			// The flag is saved before the download starts, so it stays stored even if the
			// download fails.
			mail.setSigned(true);
			DataManager.getInstance().updateMailFlag(account, mail);
			
			try
			{
				if (pending.size() > 0)
				{
					MailFacade.attachMails(account, mail, pending);
					// Purged only after a successful download; on a MailException the parts stay
					// undownloaded and the cid step skips them.
					DataManager.getInstance().purgeMail(account, mail);
				}
			}
			catch (MailException e)
			{
				// ignore
			}
		}
		
		if (content != null)
		{
			// process cid
			for (MailAttachment part : inline)
			{
				if (part.isDownloaded())
				{
					// (?-i) forces case-sensitive matching and \Q...\E quotes the content id, so
					// an id like a.b@c matches literally; quoteReplacement keeps a $ or \ in the
					// path from being read as a group reference.
					String cid = "cid(?-i):\\Q" + part.getContentId() + "\\E";
					String file = "file://" + part.getLocalFileName();
					content = content.replaceAll(cid, Matcher.quoteReplacement(file));
				}
			}
			
			// fill the mail template with view width and content
			content = UICommand.pendingText.replace("${width}",
					String.valueOf(width)).replace("${content}", content);
		}
		
		Log.v("UICommand", "process mail content done");
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if (callback != null)
		{
			// The type is 4100 on every path, including the early return and a null content.
			callback.onResult(4100, content);
		}
	}
}
