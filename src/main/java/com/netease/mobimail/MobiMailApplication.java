/*
 * Application subclass that keeps a static registry of open activities and a handle to the main
 * thread. When the first activity registers, the log file is started, and the mail service is
 * started too if a session is active. finishAll empties the registry and then finishes every
 * activity, newest first. onCreate must run before runOnMainThread, because it records the main
 * thread and creates the Handler that cross-thread calls post to; it also begins command
 * initialization.
 */
package com.netease.mobimail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.service.MobiMailService;
import com.netease.mobimail.util.LogFile;

import java.util.ArrayList;
import java.util.List;

public class MobiMailApplication extends Application
{
	private static MobiMailApplication instance = null;
	/**
	 * Shared list without synchronization; getActivities returns this list itself rather than a
	 * copy.
	 */
	private static List activities = new ArrayList();
	private static Handler mainHandler = null;
	private static Thread mainThread = null;
	
	public static boolean hasActivities()
	{
		return activities.size() > 0;
	}
	
	public static void addActivity(Activity activity)
	{
		// Only the change from empty to non-empty starts logging and the service; activities
		// registered later skip it.
		if (activities.size() == 0)
		{
			LogFile.start();
			if (UICommand.isSessionActive())
			{
				MobiMailService.start(activity);
			}
		}
		activities.add(activity);
	}
	
	public static void removeActivity(Activity activity)
	{
		if (activities.contains(activity))
		{
			activities.remove(activity);
		}
	}
	
	public static List getActivities()
	{
		return activities;
	}
	
	public static void finishAll()
	{
		List list = new ArrayList();
		list.addAll(activities);
		activities.clear();
		
		int n;
		for (n = list.size();n > 0;n -= 1)
		{
			Activity activity = (Activity)list.get(n - 1);
			activity.finish();
		}
		list.clear();
	}
	
	public static void runOnMainThread(Runnable runnable)
	{
		if (Thread.currentThread() != mainThread)
		{
			mainHandler.post(runnable);
		}
		else
		{
			runnable.run();
		}
	}
	
	public static MobiMailApplication getInstance()
	{
		return instance;
	}
	
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		mainThread = Thread.currentThread();
		mainHandler = new Handler();
		UICommand.startInitialization((Context)this,(PickerCallback)null);
		Log.v("MobiMailApplication","application created");
	}
}
