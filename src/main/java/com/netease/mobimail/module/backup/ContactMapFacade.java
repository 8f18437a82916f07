/*
 * Chooses a ContactLoader for a request and returns its map or count, covering all groups, one
 * account or a list of accounts. The async methods run MapFromListTask or MapAllTask through
 * TaskExecutor, and those tasks call back into loadMap(List) and loadAllMap here.
 * listNonEmptyGroups and countAllGroups use only countContacts.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.task.CallableTask;
import com.netease.mobimail.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ContactMapFacade {

	// ///////////////////////Async方法///////////////////////////////////////////////

	/**
	 * 异步加载地址簿
	 */
	public static CallableTask loadMapAsync(List contacts,
			ResultCallback doneAction, ResultCallback cancelAction) {

		TaskExecutor executor = TaskExecutor.getInstance();

		MapFromListTask task = new MapFromListTask(contacts);

		return executor.execute(task, doneAction, cancelAction);

	}

	public static CallableTask loadAllMapAsync(MailAccount group,
			ResultCallback doneAction, ResultCallback cancelAction) {

		TaskExecutor executor = TaskExecutor.getInstance();

		MapAllTask task = new MapAllTask();

		return executor.execute(task, doneAction, cancelAction);

	}

	/**
	 * isAll is tested first, and then param is ignored; otherwise a MailAccount selects
	 * ContactGroupLoader and anything else is cast to List, so a param of another type throws
	 * ClassCastException.
	 */
	private static ContactLoader createLoader(Object param, boolean isAll) {
		ContactLoader result;
		if (isAll) {
			result = new AllGroupsLoader();
		} else if (param instanceof MailAccount) {
			result = new ContactGroupLoader((MailAccount) param);
		} else {
			List list = (List) param;
			result = new ContactListLoader(list);
		}

		return result;
	}

	/**
	 * 加载所有分组的联系人映射
	 */
	public static Map loadAllMap() throws MailException {
		ContactLoader loader = createLoader(null, true);
		return loader.loadMap();

	}

	/**
	 * 加载列表的联系人映射
	 */
	public static Map loadMap(List contacts) throws MailException {
		ContactLoader loader = createLoader(contacts, false);
		return loader.loadMap();
	}

	/**
	 * 加载组的联系人映射
	 */
	public static Map loadMap(MailAccount group) throws MailException {
		ContactLoader loader = createLoader(group, false);
		return loader.loadMap();
	}

	public static List listNonEmptyGroups() {
		DataManager dm = DataManager.getInstance();
		List allGroups = dm.getAccounts();

		List result = new ArrayList();
		// An account is kept when its ContactGroupLoader counts more than zero:
		// ContactIndexFacade.size() for the current account, countAllMails for any other.
		for (Object o : allGroups) {
			MailAccount group = (MailAccount) o;
			ContactLoader l = createLoader(group, false);
			if (l.countContacts() > 0) {
				result.add(group);
			}
		}

		return result;
	}

	/**
	 * 统计所有分组的联系人数量
	 */
	public static int countAllGroups() {
		ContactLoader loader = createLoader(null, true);
		return loader.countContacts();
	}

}
