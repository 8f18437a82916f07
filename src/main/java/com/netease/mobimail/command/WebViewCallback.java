/*
 * Adapter that loads mail HTML into a WebView and passes it on: a type 4100 result, as
 * MailContentTask sends, is used as the HTML, while any other type falls back to the mail's
 * description. The chosen text is loaded with loadDataWithBaseURL and then forwarded to the
 * wrapped callback, always tagged 4100.
 */
package com.netease.mobimail.command;

import android.webkit.WebView;

import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.listener.PickerCallback;

/**
 * callback to load mail content in WebView
 * 
 * <br>File: com.netease.mobimail.command.WebViewCallback.java
 */
final class WebViewCallback implements PickerCallback
{
	final MailMessage mail;
	
	final WebView webView;
	
	final PickerCallback callback;
	
	WebViewCallback(MailMessage mail, WebView webView, PickerCallback callback)
	{
		this.mail = mail;
		this.webView = webView;
		this.callback = callback;
	}
	
	@Override
	public void onPreview(Object preview)
	{
		// unimplemented
	}
	
	@Override
	public void onResult(int type, Object result)
	{
		String text;
		if (type == 4100)
		{
			// The cast relies on the 4100 result being a String, which MailContentTask supplies.
			text = (String) result;
		}
		else
		{
			text = mail.getDescription();
		}
		
		if (webView != null)
		{
			try
			{
				// Exceptions from loading are swallowed, so the wrapped callback below still
				// receives the text.
				webView.loadDataWithBaseURL(null, text, "text/html", "utf-8",
						null);
			}
			catch (Exception e)
			{
				// ignore
			}
		}
		
		if (callback != null)
		{
			callback.onResult(4100, text);
		}
	}
	
	@Override
	public void onCancel()
	{
		// unimplemented
	}
	
}
