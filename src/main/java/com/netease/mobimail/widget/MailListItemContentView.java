/*
 * Paints one mail-list row by hand in onDraw rather than with child views, using bitmaps, a shared
 * TextPaint and other state fetched from the hosting activity's mail list view. setMailData or
 * setSummaryState store the row's mail id, texts and icon switches and then call invalidate.
 * onDraw then paints the background, the checkbox sliding in by an animated offset, the status
 * icons, date, title, subject and a one- or two-line summary, and finally an optional shake guide
 * balloon. Every step mutates the shared paint and the two scratch Rect fields, so each step sets
 * its own size and color before measuring or drawing.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.cache.MessageFlagCache;
import com.netease.mobimail.module.guide.GuideFlags;
import com.netease.mobimail.module.guide.LaunchTracker;
import com.netease.mobimail.module.guide.TipPopup;
import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.module.maillist.RefreshTimer;
import com.netease.mobimail.util.UiUtils;

import java.util.List;

public class MailListItemContentView extends View {

    /**
     * Scratch rectangles reused by every drawing step so onDraw allocates none; each step
     * overwrites them, and drawIcon also resizes them to its bitmap, so no value carries from one
     * step to the next.
     */
    private Rect srcRect = new Rect();

    private Rect destRect = new Rect();

    /**
     * Re-read from the list view on every draw; while it is null, onDraw paints nothing at all.
     */
    private List mailList = null;

    private MailCenterActivity activity;

    /**
     * Per-row switches written by the two setters; drawContent also forces showUnreadIcon to false
     * in the draft box, and it stays false until a setter runs again.
     */
    private boolean showStarIcon = true;
    private boolean showUnreadIcon = true;
    private boolean showFlagIcon = true;
    private boolean showDeleteIcon = true;
    private boolean showAltIcon = true;
    private boolean shakeEnabled;

    private long mailId;

    private String title = "";
    private String subject = "";
    private String summary = "";
    private String dateText = "";

    /**
     * Gray used for the first part of the shake hint; the quoted word after it is drawn in white.
     */
    private int shakeTextColor = Color.rgb(180, 180, 180);

    public MailListView getListView() {
        return activity.getMailListView();
    }

    public MailListItemContentView(Context context) {
        super(context);
        this.initActivity(context);
    }

    public MailListItemContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initActivity(context);
    }

    private void initActivity(Context context) {
        // The context must be a MailCenterActivity, otherwise this cast throws ClassCastException
        // when the view is created.
        this.activity = (MailCenterActivity) context;
        mailList = this.activity.getMailListView().getMailList();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fetched again here rather than relying on the constructor, since the list view may hand
        // out a different list between draws.
        mailList = activity.getMailListView().getMailList();
        if (mailList != null) {
            drawContent(canvas);

            // Drawn last so the balloon sits on top of the row's text and icons.
            drawShakeHint(canvas);
        }
    }

    private void drawStatusIcon(Canvas canvas) {
        // Assumes the parent is a MailListItemCtrl; dragging suppresses the pressed and active
        // backgrounds below.
        boolean dragging = ((MailListItemCtrl)this.getParent()).isDragging();
        this.destRect.set(0, 0, this.getWidth(), this.getHeight());

        boolean selected = getListView().getMailAdapter().containsSelected(Long.valueOf(mailId));
        boolean marked = getListView().getMailAdapter().isHighlighted(Long.valueOf(mailId));
        Bitmap bitmap = null;
        // Selected rows get the normal background; otherwise a highlighted row that is not being
        // dragged gets the pressed one. For example, a highlighted row being dragged keeps the
        // normal background.
        if (selected) {
            bitmap = getListView().getIconManager().getItemBackground();
        } else if (marked && !selected && !dragging) {
            bitmap = getListView().getIconManager().getItemPressedBackground();
        } else {
            bitmap = getListView().getIconManager().getItemBackground();
        }

        // On large screens the row of the current mail gets the active background, but only
        // outside select mode, when not dragging and when not selected.
        if (UiUtils.isLargeScreen(activity) &&
                !getListView().isSelectMode() && !dragging &&
                getListView().getMailAdapter().isCurrentMail(Long.valueOf(mailId)) && !selected) {
            bitmap = getListView().getIconManager().getItemActiveBackground();
        }

        // The whole bitmap is stretched over destRect, which was set to the full view size above.
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, srcRect, destRect, null);
    }

    private boolean canShowShakeHint() {
        RefreshTimer shakeInfo = getListView().getShakeInfo();
        // Every condition must hold: shake is enabled for this row, guide 4 is still pending, the
        // launch count is 0, 1 or 2, the shared timer has not timed out, no tip popup is showing
        // and neither guide 1 nor guide 4 is due.
        return shakeEnabled
                && GuideFlags.getInstance().isGuidePending(4)
                && UICommand.getLaunchCount() < 3
                && !shakeInfo.isTimedOut()
                && !TipPopup.getInstance().isShowing(this.activity)
                && !LaunchTracker.getInstance().isGuideDue(1)
                && !LaunchTracker.getInstance().isGuideDue(4);
    }

    private void drawShakeHint(Canvas canvas) {
        if (!canShowShakeHint()) {
            return;
        }

        // The hint is shown on a single item only: the first one drawn claims it.
        RefreshTimer shakeInfo = getListView().getShakeInfo();
        // The first row to get here records its mail id in the shared RefreshTimer and starts it;
        // once the timer reports a timeout, canShowShakeHint hides the hint on every row.
        if (shakeInfo.getLastTime() == null) {
            shakeInfo.setLastTime(Long.valueOf(mailId));
            shakeInfo.start();
        } else if (mailId != shakeInfo.getLastTime().longValue()) {
            return;
        }

        Bitmap bmpLeft = getListView().getIconManager().getBalloonBackground("left");
        int leftMargin = 25;
        int topMargin = 30;
        int height = bmpLeft.getHeight();

        TextPaint paint = getListView().getPaint();
        paint.setTextSize(toPx(14));
        String hint1 = "摇一摇，移至\"归档\"";
        paint.getTextBounds(hint1, 0, hint1.length(), destRect);

        // Middle segment width is chosen so the left cap plus the middle equals the text width
        // plus 6dp. For example, with text 200px, left cap 30px and 6dp = 12px, the middle is
        // 182px and the two together are 212px.
        int width = destRect.width() - bmpLeft.getWidth() + toPx(6);

        int left = toPx(leftMargin);
        int top = toPx(topMargin);
        srcRect.set(0, 0, bmpLeft.getWidth(), height);
        // The three balloon pieces are laid left to right from (25dp, 30dp) at the left cap's
        // height; only the middle bitmap is stretched horizontally.
        destRect.set(left, top, left + bmpLeft.getWidth(), top + height);
        canvas.drawBitmap(bmpLeft, srcRect, destRect, null);

        left = left + bmpLeft.getWidth();
        Bitmap bmpMid = getListView().getIconManager().getBalloonBackground("mid");
        srcRect.set(0, 0, bmpMid.getWidth(), height);
        destRect.set(left, top, left + width, top + height);
        canvas.drawBitmap(bmpMid, srcRect, destRect, null);

        left = left + width;
        Bitmap bmpRight = getListView().getIconManager().getBalloonBackground("right");
        srcRect.set(0, 0, bmpRight.getWidth(), height);
        destRect.set(left, top, left + bmpRight.getWidth(), top + height);
        canvas.drawBitmap(bmpRight, srcRect, destRect, null);

        paint.setColor(shakeTextColor);
        String moveTxt = "摇一摇，移至";
        // srcRect is reused to measure the gray prefix, so the white quoted word starts 2dp past
        // its end (33dp against 31dp).
        paint.getTextBounds(moveTxt, 0, moveTxt.length(), srcRect);
        canvas.drawText(moveTxt, toPx(31), toPx(58), paint);

        paint.setColor(Color.WHITE);
        String ban = "\"归档\"";
        canvas.drawText(ban, toPx(33) + srcRect.width(), toPx(58), paint);
    }

	/**
	 * In the outbox only the sending icon is drawn, for flag 5. Elsewhere the unread icon goes on
	 * top and the slot below holds icon 3, or icon 5 when showFlagIcon is off. Every icon is
	 * shifted right by delta dp so it slides along with the checkbox.
	 */
	private void drawRowIcons(Canvas canvas, int delta) {
		if (getListView().isOutBox()) {
			int status = MessageFlagCache.getInstance().getFlag(Long.valueOf(mailId));
			if (status == 5) {
				destRect.set(toPx(6), toPx(29), toPx(24), toPx(47));
				destRect.offset(toPx(delta), 0);
				drawIcon(canvas, 6, srcRect, destRect, 255);
			}
		} else {
			if (showUnreadIcon) {
				destRect.set(toPx(6), toPx(32), toPx(24), toPx(50));
				destRect.offset(toPx(delta), 0);
				drawIcon(canvas, 1, srcRect, destRect, 255);
			}

			if (showFlagIcon) {
				destRect.set(toPx(6), toPx(53), toPx(24), toPx(71));
				destRect.offset(toPx(delta), 0);
				drawIcon(canvas, 3, srcRect, destRect, 255);
			} else if (showAltIcon) {
				destRect.set(toPx(6), toPx(53), toPx(24), toPx(71));
				destRect.offset(toPx(delta), 0);
				drawIcon(canvas, 5, srcRect, destRect, 255);
			}
		}
	}

    private void drawContent(Canvas canvas) {
        // Background first, so everything drawn after it lands on top.
        drawStatusIcon(canvas);

        if (getListView().isDraftBox()) {
            showUnreadIcon = false;
        }

        // delta is the adapter mode converted from px to dp, clamped to [0, count]. For example,
        // with count 40, a mode of 55dp gives 40 and a negative mode gives 0.
        int count = getListView().getMailAdapter().getHashPrime();
        int delta = UiUtils.pxToDp(getListView().getMailAdapter().getMode());
        if (delta > count) {
            delta = count;
        }

        if (delta < 0) {
            delta = 0;
        }

        // headerwidth is the left edge of the text column in dp, 30 plus delta; with delta 20 the
        // title, subject and summary start at 50dp.
        int headerwidth = 30;
        if (getListView().isSelectMode()) {
            headerwidth += delta;
        } else {
            headerwidth += delta;
        }

        boolean selected = getListView().getMailAdapter().containsSelected(Long.valueOf(mailId));
        int alpha = (int)(255 * delta / count);

        destRect.set(toPx(13), toPx(37), toPx(31), toPx(55));
        // The checkbox is offset by (delta - count) dp, so with delta 0 it sits count dp to the
        // left of its home at 13dp and with delta == count it is fully in place. For example,
        // count 40 and delta 10 give -30dp.
        destRect.offset(UiUtils.dpToPx(delta - count), 0);
        drawIcon(canvas, selected ? 8 : 7, srcRect, destRect, 255);

        // Resets the shared paint alpha that drawIcon changes.
        getListView().getPaint().setAlpha(255);
        drawRowIcons(canvas, delta);

        TextPaint paint = getListView().getPaint();
        paint.setTextSize(toPx(13));
        paint.setFakeBoldText(false);
        paint.setColor(Color.rgb(159, 159, 159));
        // The date is right-aligned 10dp inside the list's real width; left then serves as the
        // right limit for the title.
        paint.getTextBounds(dateText, 0, dateText.length(), destRect);
        int realWidth = this.getListView().getRealWidth();
        int left = realWidth - destRect.width() - toPx(10);
        canvas.drawText(dateText, left, toPx(25), paint);

        if (title == null) {
            title = "";
        }

        paint.setTextSize(toPx(18));
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.getTextBounds(title, 0, title.length(), destRect);
        // The icon drawn through drawIcon type 4 ends 6dp before the date, and left moves to its
        // left edge so the title ellipsizes before it.
        if (showDeleteIcon) {
            Bitmap bitmap = getListView().getIconManager().getAttachIcon();

            destRect.right = left - toPx(6);
            destRect.top = toPx(12);
            destRect.left = destRect.right - bitmap.getWidth();
            destRect.bottom = destRect.top + bitmap.getHeight();
            drawIcon(canvas, 4, srcRect, destRect, 255);

            left = destRect.left;
        }

        // When shake is enabled and supported and the list is not shaking, a mark bitmap precedes
        // the title; the title then starts 6dp past the bitmap and its available width shrinks by
        // the bitmap width.
        if (shakeEnabled && getListView().isShakeSupported() && !getListView().isShaking()) {
            Bitmap bitmap = getListView().getIconManager().getMarkFilter();
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            destRect.set(toPx(headerwidth), toPx(10), toPx(headerwidth) + bitmap.getWidth(), toPx(10) + bitmap.getHeight());
            canvas.drawBitmap(bitmap, srcRect, destRect, null);

            if (!title.equals("")) {
                String t = (String)TextUtils.ellipsize(title, paint, left - toPx(headerwidth + 4) - bitmap.getWidth(), TextUtils.TruncateAt.END);
                canvas.drawText(t, toPx(headerwidth + 6) + bitmap.getWidth(), toPx(24), paint);
            }
        } else {
            if (!title.equals("")) {
                String t = (String)TextUtils.ellipsize(title, paint, left - toPx(headerwidth + 10), TextUtils.TruncateAt.END);
                canvas.drawText(t, toPx(headerwidth), toPx(24), paint);
            }
        }

        paint.setTextSize(toPx(14));
        paint.setColor(Color.BLACK);
        // The default string is stored in the field, so later draws skip this lookup.
        if (subject == null || subject.equals("")) {
            subject = this.activity.getString(R.string.mail_subject_empty_def);
        }
        int right = this.getListView().getRealWidth();
        // The star bitmap sits 8dp from the right edge, and the subject is ellipsized to end at
        // its left edge.
        if (this.showStarIcon) {
            Bitmap bitmap = this.getListView().getIconManager().getFlagIcon();
            destRect.right = right - toPx(8);
            destRect.top = toPx(31);
            destRect.left = destRect.right - bitmap.getWidth();
            destRect.bottom = destRect.top + bitmap.getHeight();
            drawIcon(canvas, 2, srcRect, destRect, 255);

            right = destRect.left;
        }
        // The ellipsized form is drawn, and the field keeps the full subject for later draws.
        String shownSubject = (String)TextUtils.ellipsize(subject, paint, right - toPx(headerwidth + 10), TextUtils.TruncateAt.END);
        canvas.drawText(shownSubject, toPx(headerwidth), toPx(47), paint);

        paint.setTextSize(toPx(13));
        paint.setColor(Color.rgb(159, 159, 159));

        // In the outbox the summary is replaced by a status text chosen by the cached flag. Flags
        // 0 and 5 fall through to the normal summary drawing. Any other flag draws the error icon
        // and one line at 75dp, then returns, skipping the summary layout. A flag outside 1, 2, 3,
        // 4 and 6 keeps the previous summary text.
        if (getListView().isOutBox()) {
            int left1 = toPx(headerwidth);
            int status = MessageFlagCache.getInstance().getFlag(mailId);
            switch (status) {
            case 0:
                summary = "待发送";
                break;
            case 5:
                summary = "正在发送...";
                break;
            default:
                Bitmap bitmap = this.getListView().getIconManager().getSendErrorIcon();
                destRect.left = left1;
                destRect.top = toPx(58);
                destRect.right = destRect.left + bitmap.getWidth();
                destRect.bottom = destRect.top + bitmap.getHeight();

                drawIcon(canvas, 9, srcRect, destRect, 255);
                if (status == 1) {
                    summary = "原邮件已不存在";
                } else if (status == 2) {
                    summary = "网络连接失败";
                } else if (status == 4) {
                    summary = "密码错误";
                } else if (status == 3) {
                    summary = "服务器连接超时";
                } else if (status == 6) {
                    summary = "服务器拒绝发送";
                }

                canvas.drawText(summary, toPx(headerwidth + 5) + destRect.width(), toPx(75), paint);
                return;
            }

        }

        // A null summary draws nothing. Otherwise StaticLayout wraps it at the column width: one
        // line is ellipsized at 68dp, and longer text puts its first line at 68dp and the
        // ellipsized rest at 85dp.
        int right2 = this.getListView().getRealWidth();
        if (summary != null) {
            if (summary.equals("")) {
                summary = this.activity.getString(R.string.mail_summary_empty_def);
            }
            StaticLayout sl = new StaticLayout(summary, paint, right2 - toPx(headerwidth + 10), Layout.Alignment.ALIGN_NORMAL, 0.6f, 0f, false);
            int line = sl.getLineCount();
            // Offset where the second wrapped line begins. For example, with start 20 the first
            // line draws chars 0 to 18 and the second line begins at char 19.
            int start = sl.getLineStart(1);
            if (line == 1) {
                String t = (String)TextUtils.ellipsize(summary, paint, right2 - toPx(headerwidth + 10), TextUtils.TruncateAt.END);
                canvas.drawText(t, toPx(headerwidth), toPx(68), paint);
            } else {
                canvas.drawText(summary.substring(0, start - 1), toPx(headerwidth), toPx(68), paint);
                String t = (String)TextUtils.ellipsize(summary.substring(start - 1, summary.length()), paint,
                        right2 - toPx(headerwidth + 10), TextUtils.TruncateAt.END);
                canvas.drawText(t, toPx(headerwidth),
                        toPx(85), paint);
            }
        }
    }

    /**
     * from is stored as the subject, content as the summary and selected as showFlagIcon; a null
     * mailId throws NullPointerException when unboxed.
     */
    public void setMailData(Long mailId, boolean starIcon, boolean unread, boolean selected,
            boolean deleteIcon, boolean shake, boolean altIcon, String title, String from,
            String content, String dateText) {
        this.mailId = mailId;
        this.showStarIcon = starIcon;
        this.showUnreadIcon = unread;
        this.showFlagIcon = selected;
        this.showDeleteIcon = deleteIcon;
        this.shakeEnabled = shake;
        this.showAltIcon = altIcon;
        this.title = title;
        this.subject = from;
        this.summary = content;
        this.dateText = dateText;
        this.invalidate();
    }

    /**
     * icon1 sets the unread icon, icon2 the star icon and icon3 the showDeleteIcon switch; the
     * other fields keep their values.
     */
    public void setSummaryState(String summary, boolean icon1,
            boolean icon2, boolean icon3) {
        this.summary = summary;
        this.showUnreadIcon = icon1;
        this.showStarIcon = icon2;
        this.showDeleteIcon = icon3;
        this.invalidate();
    }

    public long getMailId() {
        return this.mailId;
    }

    // Icon types: 1 unread, 2 flag, 3 flagged, 4 delete, 5 alternative,
    // 6 sending, 7 unselected, 8 selected, 9 error.
    private void drawIcon(Canvas canvas, int type, Rect src, Rect dest, int alpha) {
        // Only dest.left and dest.top from the caller matter, since right and bottom are reset to
        // the bitmap size and the icon is drawn unscaled. Any type outside 1 to 9 leaves bm null,
        // and the first call on it throws NullPointerException.
        Bitmap bm = null;
        switch(type) {
        case 1:
            bm = this.getListView().getIconManager().getUnreadIcon();
            break;
        case 2:
            bm = this.getListView().getIconManager().getFlagIcon();
            break;
        case 3:
            bm = this.getListView().getIconManager().getReplyIcon();
            break;
        case 4:
            bm = this.getListView().getIconManager().getAttachIcon();
            break;
        case 5:
            bm = this.getListView().getIconManager().getForwardIcon();
            break;
        case 6:
            bm = this.getListView().getIconManager().getOutIcon();
            break;
        case 7:
            bm = this.getListView().getIconManager().getCheckNormalIcon();
            break;
        case 8:
            bm = this.getListView().getIconManager().getCheckSelectedIcon();
            break;
        case 9:
            bm = this.getListView().getIconManager().getSendErrorIcon();
            break;
        default:
            break;
        }

        Paint paint = this.getListView().getPaint();
        paint.setAlpha(alpha);
        src.left = 0;
        src.top = 0;
        src.right = bm.getWidth();
        src.bottom = bm.getHeight();
        dest.right = dest.left + bm.getWidth();
        dest.bottom = dest.top + bm.getHeight();
        canvas.drawBitmap(bm, src, dest, paint);
    }

    /**
     * Converts dp to px through UiUtils; every coordinate in this view is written in dp and passed
     * through here.
     */
    public int toPx(int dp) {
        return UiUtils.dpToPx(dp);
    }
}
