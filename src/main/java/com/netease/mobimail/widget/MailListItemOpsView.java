/*
 * Draws a row of four operation icons over a mail list item and turns touches on them into an
 * operation code. setup takes icon sizes, hit rectangles and label positions from the activity's
 * mail list view. Per-op touch state in opStates, plus the starred and read flags from setFlags,
 * decides which bitmap onDraw paints. In draft and out boxes the first three ops are dimmed and
 * only the fourth can be pressed or resolved. Every touch method ends with invalidate so the new
 * state is painted.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.util.UiUtils;

public class MailListItemOpsView extends View {
	private MailListView listView;
	
	private Paint paint;
	private boolean starred = false;
	private boolean read = false;
	/**
	 * Static, so every instance shares the size that the most recent setup call read.
	 */
	private static int iconWidth = 0;
	private static int iconHeight = 0;
	private Rect iconBounds = new Rect();
	/**
	 * Touch state per op, indexed 0 to 3 in the order read/unread, star, move, delete: 0 idle, 1
	 * pressed by markPressed, 2 hit by resolveOpAt.
	 */
	private int opStates[] = new int[4];
	private boolean labelsHidden = true;
	
	/**
	 * Shared with the list view and indexed 0 to 3 by onDraw and both touch methods, so it must
	 * hold at least four rectangles.
	 */
	private Rect opRects[] = null;
	private Point textPoints[] = null;
	
	public MailListItemOpsView(Context context) {
		super(context);
		setup(context);
	}
	public MailListItemOpsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public void setup(Context context) {
		// The context must be a MailCenterActivity whose mail list view already exists, or the
		// cast or the icon-manager calls below fail.
		listView = ((MailCenterActivity)context).getMailListView();
		iconWidth = listView.getIconManager().getOpsIconWidth();
		iconHeight = listView.getIconManager().getOpsIconHeight();
		
		setBackgroundResource(R.drawable.bg_mail_center_list_item_normal);
		
		paint = new Paint();
		// Alpha 0x40 is 64 of 255; this paint dims the ops that are unavailable in draft and out
		// boxes.
		paint.setAlpha(0x40);
		
		// Text labels are drawn only when isTabletMode() returns false, and hideLabels turns them off
		// for good.
		labelsHidden = listView.isTabletMode();
		resetStates();
		
		opRects = listView.getOpsViewRectOps();
		textPoints = listView.getOpsViewTextPoint();
	}
	
	public void resetStates() {
		for (int i = 0; i < 4; i ++)
			opStates[i] = 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		boolean draftOrOutBox = isDraftOrOutBox();
		int i;
		
		// The source rectangle covers the whole icon, so drawBitmap scales each icon into its op
		// rectangle.
		iconBounds.set(0, 0, iconWidth, iconHeight);
		
		//op0
		i = 0;
		// For this op an unread item uses icon 1 and a read item icon 0; the second argument picks
		// the idle/hit variant (true) or the pressed variant (false).
		if (opStates[i] == 0) {
			if (!read) {
				if (draftOrOutBox)
					canvas.drawBitmap(listView.getIconManager().getOpsIcon(1,true), iconBounds, opRects[i], paint);
				else
					canvas.drawBitmap(listView.getIconManager().getOpsIcon(1, true), iconBounds, opRects[i], null);
			}
			else {
				if (draftOrOutBox)
					canvas.drawBitmap(listView.getIconManager().getOpsIcon(0, true), iconBounds, opRects[i], paint);
				else
					canvas.drawBitmap(listView.getIconManager().getOpsIcon(0, true), iconBounds, opRects[i], null);
			}
		}
		else if (opStates[i] == 1) {
			// Pressed icons are never dimmed; markPressed does not set state 1 on this op in draft
			// and out boxes.
			if (!read)
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(1, false), iconBounds, opRects[i], null);
			else
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(0, false), iconBounds, opRects[i], null);
		}
		else {
			if (!read)
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(1, true), iconBounds, opRects[i], null);
			else
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(0, true), iconBounds, opRects[i], null);
		}
		
		//op1
		i = 1;
		if (opStates[i] == 0) {
			if (starred) {
				if (draftOrOutBox)
					canvas.drawBitmap(listView.getIconManager().getOpsIcon(3, true), iconBounds, opRects[i], paint);
				else
					canvas.drawBitmap(listView.getIconManager().getOpsIcon(3, true), iconBounds, opRects[i], null);
			}
			else {
				if (draftOrOutBox)
					canvas.drawBitmap(listView.getIconManager().getOpsIcon(2, true), iconBounds, opRects[i], paint);
				else
					canvas.drawBitmap(listView.getIconManager().getOpsIcon(2, true), iconBounds, opRects[i], null);
			}
		}
		else if (opStates[i] == 1) {
			if (starred)
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(3, false), iconBounds, opRects[i], null);
			else
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(2, false), iconBounds, opRects[i], null);
		}
		else {
			if (starred)
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(3, true), iconBounds, opRects[i], null);
			else
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(2, true), iconBounds, opRects[i], null);
		}
		//op2
		i = 2;
		// Idle and hit draw the same icon, and unlike ops 0 and 1 the move icon stays dimmed in
		// draft and out boxes even in the pressed state.
		if (opStates[i] == 0 || opStates[i] == 2) {
			if (draftOrOutBox)
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(4, true), iconBounds, opRects[i], paint);
			else
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(4, true), iconBounds, opRects[i], null);
		}
		else
			if (draftOrOutBox)
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(4, false), iconBounds, opRects[i], paint);
			else
				canvas.drawBitmap(listView.getIconManager().getOpsIcon(4, false), iconBounds, opRects[i], null);
		//op3
		i = 3;
		// Delete is never dimmed, since it is the one op that stays usable in draft and out boxes.
		if (opStates[i] == 0 || opStates[i] == 2)
			canvas.drawBitmap(listView.getIconManager().getOpsIcon(5, true), iconBounds, opRects[i], null);
		else
			canvas.drawBitmap(listView.getIconManager().getOpsIcon(5, false), iconBounds, opRects[i], null);
		
		if (!labelsHidden) {
			// A fresh paint is built on each draw, with the label colour and 13dp text.
			Paint p = new Paint();
			p.setColor(Color.rgb(0x56, 0x8d, 0xcf));
			p.setTextSize(UiUtils.dpToPx(13));
			p.setAntiAlias(true);
			canvas.drawText("已读/未读", textPoints[0].x, textPoints[0].y, p);
			canvas.drawText("星标", textPoints[1].x, textPoints[1].y, p);
			canvas.drawText("移动", textPoints[2].x, textPoints[2].y, p);
			canvas.drawText("删除", textPoints[3].x, textPoints[3].y, p);
		}
	}
	
	/**
	 * setup is the only other writer of this flag, so labels stay off until setup runs again.
	 */
	public void hideLabels() {
		labelsHidden = true;
	}
	
	/**
	 * The flags only show on the next draw; call refresh or invalidate afterwards.
	 */
	public void setFlags(boolean starred, boolean read) {
		this.starred = starred;
		this.read = read;
	}
	
	public void refresh() {
		resetStates();
		invalidate();
	}
	
	public void markPressed(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		boolean draftOrOutBox = isDraftOrOutBox();
		
		// Comparisons are strict, so a touch exactly on a rectangle edge hits nothing; other ops
		// keep their earlier state until resetStates.
		for (int i = 0; i < 4; i ++) {
			if (x > opRects[i].left &&
				x < opRects[i].right &&
				y > opRects[i].top &&
				y < opRects[i].bottom)
			{
				// in draft and out boxes only the delete op can be pressed
				if (!draftOrOutBox || i >= 3)
					opStates[i] = 1;
				break;
			}
		}
		
		invalidate();
	}
	
	/**
	 * 
	 * @return 0 - 已读
	 *         1 - 未读
	 *         2 - 取消星标
	 *         3 - 设为星标
	 *         4 - 移动
	 *         5 - 删除
	 *        -1 - 无
	 */
	public int resolveOpAt(MotionEvent event, boolean isRelease) {
		// States are cleared first, so with isRelease true the scan is skipped, i stays -1, the
		// icons return to idle and -1 is returned.
		int result = -1;
		
		float x = event.getX();
		float y = event.getY();
		boolean draftOrOutBox = isDraftOrOutBox();
		int i = -1;
		
		resetStates();
		
		if (!isRelease) {
			for (i = 0; i < 4; i ++) {
				if (x > opRects[i].left &&
					x < opRects[i].right &&
					y > opRects[i].top &&
					y < opRects[i].bottom)
				{
					// In draft and out boxes a hit on ops 0 to 2 is ignored and the scan goes on;
					// with no hit on op 3 the loop ends with i at 4 and the result stays -1.
					if (draftOrOutBox && i != 3) {
						opStates[i] = 0;
					}
					else {
						opStates[i] = 2;
						break;
					}
				}
				else {
					opStates[i] = 0;
				}
			}
		}
		
		invalidate();
		
		if (!isRelease) {
			// Example: in the inbox a touch inside opRects[1] on a starred mail breaks the loop at
			// i = 1, sets state 2 and returns 2.
			if (i == 0 && !draftOrOutBox) { //read/unread
				result = read ? 1 : 0;
			}
			else if (i == 1 && !draftOrOutBox) { //star
				result = starred ? 2 : 3;
			}
			else if (i == 2 && !draftOrOutBox) { //move
				result = 4;
			}
			else if (i == 3) { //delete
				result = 5;
			}
		}
		
		return result;
	}
	
	private boolean isDraftOrOutBox() {
		MailAccount account = UICommand.getCurrentAccount();
		String curMailboxKey = listView.getCurMailboxKey();
		
		// The key "flaged" is never looked up as a folder, so it always counts as neither draft
		// nor out box.
		if (!curMailboxKey.equals("flaged")) {
			FolderType ft = account.getFolderTypeByName(curMailboxKey);
			if (ft == FolderType.DRAFT_BOX || ft == FolderType.OUT_BOX)
				return true;
		}
		return false;
	}
}
