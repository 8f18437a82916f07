/*
 * Interprets gestures on one mail list row held in item. A down event remembers the row's mail in
 * the adapter so a later long press acts on that mail; a horizontal fling may enter select mode
 * and end the swipe; a long press enters select mode or toggles selection. A single tap toggles
 * selection in select mode, and otherwise opens the mail as a draft, as an out-box mail to edit,
 * or in the detail view. Every boolean handler returns false.
 */
package com.netease.mobimail.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.module.cache.SyncState;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class MailListItemGestureListener extends GestureDetector.SimpleOnGestureListener {

	final MailListItemCtrl item;

	public MailListItemGestureListener(MailListItemCtrl item) {
		this.item = item;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		this.item.adapter.rememberMail(item.mailAbs);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only mostly horizontal flings count (|dy| < |dx|). Then a velocity above 100 or a
		// rightward travel above 150 enters select mode, and any rightward travel above 10 calls
		// onTouchUp; for example, dx 120, dy 30 and velocity 50 only calls onTouchUp.
		float xl = e2.getX() - e1.getX();
		float yl = e2.getY() - e1.getY();
		if (((velocityX > 100) || (xl > 150)) && (Math.abs(yl) < Math.abs(xl))) {
			item.enterSelectMode(false);
		}
		if (xl > 10 && (Math.abs(yl) < Math.abs(xl))) {
			item.onTouchUp(e2,true,false);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// No long press is handled while the row shows its operations view.
		if (item.currentView == item.opsView) {
			return;
		}
		// The target row is found through the mail remembered in onDown, after refreshing all
		// items, instead of being taken as item itself.
		item.getListView().getMailAdapter().refreshAllItems();
		MailListItemCtrl  ctrl = item.adapter.findItemView(item.adapter
				.getRememberedMail());
		if (ctrl != null) {
			if (!item.getListView().isSelectMode()) {
				if (ctrl.isContentShown()) {
					ctrl.enterSelectMode(true);
				}
			} else {
				if (ctrl.isContentShown()) {
					ctrl.toggleSelection();
				}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap that ends a swipe only clears the swiping flag.
		if (item.swiping) {
			item.swiping = false;
			return false;
		}

		if (item.getListView().isSelectMode()) {
			if (item.currentView == item.contentView) {
				item.toggleSelection();
			}
		} else {
			if (item.currentView == item.contentView) {
				item.adapter.setSelectedExcept(item.getItemIndex(), false);
				if(item.mailAbs == null) {
					return false;
				}

				if (item.getListView().hasSelection()) {
					// 在邮件列表中，如果此时有邮件已经选中，点击邮件进入邮件详情页面时，需要取消已选中状态
					item.getListView().getMailAdapter().clearSelection();
				}
				
				// Drafts open in the composer. A local out-box mail is first moved to a local
				// temporary folder, and only when recordPrevious accepts its id;
				// MailListItemReplyCallback then opens the moved mail.
				if (FolderType.DRAFT_BOX.equals(UICommand.getCurrentAccount().getFolderTypeByName(item.mailAbs.getMailboxKey()))) {
					MailComposeActivity.startEditDraft(item.activity, item.mailAbs.getId());
				} else if(item.mailAbs.getMailboxKey().equals("163ANDROID-LOCAL-OUT-BOX")){
					
					if (SyncState.forAccount(UICommand.getCurrentAccount()).
							recordPrevious(item.mailAbs.getId())) {
						List mailList = new ArrayList();
						mailList.add(item.mailAbs);
						UICommand.moveMails("163ANDROID-LOCAL-OUT-BOX", "163ANDROID-LOCAL-TEMP", mailList,
								new MailListItemReplyCallback(this));
					}
				} else {
					if (item.getListView().canOpenMail()) {
						if (item.mailAbs.getState() != 2) {
							item.getListView().setRecvFirst(item.getMailId());
						}
						
						if (UiUtils.isLargeScreen(item.activity)) {
							// 平板上不等待300ms延迟,直接处理
							item.getListView().getMailAdapter().setCurrentMailId(item.mailAbs.getId());
							item.getListView().refreshAdapter();
						} else {
							// On phones the row stays highlighted and marked as opened until
							// MailListItemResetTask clears both 300 ms later.
							item.opened = true;
							item.getListView().getMailAdapter().setHighlightedId(item.getMailId());
							item.invalidateAll();
							item.postDelayed(new MailListItemResetTask(this), 300);
						}
						
						StatisticsManager.getInstance()
								.recordCount("op-read-mail-from-list", 1);
						item.activity.showMailDetail(item.mailAbs.getId(),
								item.mailAbs.getMailboxKey(), true, true, true);
					}
				}
			}
		}
		return false;
	}
}
