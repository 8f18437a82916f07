/*
 * Static entry point for group operations. The synchronous methods delegate to one lazily created
 * ContactGroupService. The async methods wrap the same work in LoadGroupsTask, SyncGroupTask or
 * CountMembersTask and hand it to TaskExecutor. Those tasks call back into the synchronous methods
 * here, so the service is reached by the same path either way, and progress reaches progressAction
 * through a ProgressAdapter built inside each task.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.sync.ProgressCallback;
import com.netease.mobimail.task.CallableTask;
import com.netease.mobimail.task.TaskExecutor;

import java.util.List;

public final class ContactGroupFacade {

	private static ContactGroupService service = null;

	private ContactGroupFacade() {
	}

	/**
	 * Double-checked locking: the outer null test skips the lock once the service exists, and the
	 * inner test stops two threads that both saw null from creating two services.
	 */
	private static ContactGroupService getService() {
		if (service == null) {
			synchronized (ContactGroupFacade.class) {
				if (service == null) {
					service = new ContactGroupService();
				}

			}
		}

		return service;
	}

	// ///////////////////////Async方法///////////////////////////////////////////////

	/**
	 * 异步加载组列表
	 */
	public static CallableTask loadGroups(ResultCallback doneAction,
			ResultCallback cancelAction) {

		TaskExecutor executor = TaskExecutor.getInstance();
		LoadGroupsTask task = new LoadGroupsTask();

		return executor.execute(task, cancelAction, doneAction);
	}

	/**
	 * 异步同步group
	 */
	public static CallableTask syncGroupAsync(MailAccount group,
			ResultCallback doneAction, ResultCallback progressAction,
			ResultCallback cancelAction) {

		TaskExecutor executor = TaskExecutor.getInstance();

		SyncGroupTask task = new SyncGroupTask(group, progressAction);

		return executor.execute(task, cancelAction, doneAction);
	}

	/**
	 * 计算group成员数量
	 */
	public static CallableTask countMembersAsync(MailAccount group,
			ResultCallback doneAction, ResultCallback progressAction,
			ResultCallback cancelAction) {

		TaskExecutor executor = TaskExecutor.getInstance();

		CountMembersTask task = new CountMembersTask(group, progressAction);

		return executor.execute(task, cancelAction, doneAction);
	}

	public static List listGroups() throws MailException {
		return getService().listGroups();
	}

	public static void syncGroup(MailAccount group, ProgressCallback cb)
			throws MailException {
		getService().syncGroup(group, cb);
	}

	public static int loadMembers(MailAccount group, ProgressCallback cb)
			throws MailException {
		return getService().loadMembers(group, cb);
	}



}
