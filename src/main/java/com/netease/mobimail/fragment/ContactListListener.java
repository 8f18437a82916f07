/*
 * Callback contract for showing one flagged mail address, showing a list of mails, and refreshing.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.db.entity.FlaggedMailAddress;

import java.util.List;

public interface ContactListListener {
	
	public abstract void showMail(FlaggedMailAddress param1);

	public abstract void showMails(List param1);

	public abstract void refresh();
}
