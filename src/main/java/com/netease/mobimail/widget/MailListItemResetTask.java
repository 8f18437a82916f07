/*
 * Ends the delayed highlight after a phone tap: it sets the highlighted id to -1, clears the row's
 * opened flag and refreshes all items.
 */
package com.netease.mobimail.widget;

class MailListItemResetTask implements Runnable {
	final MailListItemGestureListener owner;
	
	MailListItemResetTask(MailListItemGestureListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		this.owner.item.getListView().getMailAdapter().setHighlightedId(-1);
		this.owner.item.opened = false;
		this.owner.item.getListView().getMailAdapter().refreshAllItems();
	}
}
