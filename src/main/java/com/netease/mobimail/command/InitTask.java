/*
 * Startup task that, off the main thread, creates the DataManager and StatisticsManager
 * singletons, loads the mail template into UICommand.pendingText and clears CacheManager;
 * afterwards it reports 0 to the optional callback and starts MobiMailService.
 */
package com.netease.mobimail.command;

import android.content.Context;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.service.MobiMailService;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.util.server.CacheManager;

/**
 * initialize data and start MobiMailService
 * 
 * <br>File: com.netease.mobimail.command.InitTask.java
 */
final class InitTask extends ThreadPoolTask<Void, Integer, Integer>
{
	final PickerCallback callback;
	
	final Context context;
	
	InitTask(PickerCallback callback, Context context)
	{
		super();
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		DataManager.getInstance();
		StatisticsManager.getInstance();
		// MailContentTask later fills ${width} and ${content} in this text, so it must be loaded
		// before any mail body is rendered.
		UICommand.pendingText = UiUtils.readMailTemplate();
		CacheManager.getInstance().clear();
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if (callback != null)
		{
			callback.onResult(result, null);
		}
		
		// Runs after the callback step whether or not a callback was set.
		MobiMailService.start(context);
	}
}
