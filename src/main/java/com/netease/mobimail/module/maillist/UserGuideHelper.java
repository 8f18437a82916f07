/*
 * Shows a guide tip over the mail list when LaunchTracker reports guide 1 as due. scheduleGuide
 * disables the list and posts ShowUserGuideTask, which builds the tip from createGuideView; the
 * callbacks toggle the highlight of the third mail row and re-enable the list.
 */
package com.netease.mobimail.module.maillist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.module.guide.LaunchTracker;
import com.netease.mobimail.module.guide.TipPopup;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.MailListItemCtrl;

public class UserGuideHelper {
    MailListView listView;
    MailCenterActivity activity;

    public UserGuideHelper(MailListView view) {
        listView = view;
        activity = (MailCenterActivity) listView.getContext();
    }

    public void maybeShowUserGuide() {
        if (LaunchTracker.getInstance().isGuideDue(1)
                && !TipPopup.getInstance().isShowing(activity)) {
            scheduleGuide();
        }
    }

    /**
     * If child 0 is a mail item the target is child 2; otherwise one leading view is assumed and
     * child 3 is used. Nothing happens when there are too few children.
     */
    public void setGuideItemHighlight(boolean highlight) {
        if (listView.getChildCount() > 0) {
            int lastPos = listView.getChildAt(0).getClass() == MailListItemCtrl.class ? 2
                    : 3;
            if (listView.getChildCount() >= lastPos + 1) {
                MailListItemCtrl item = (MailListItemCtrl) listView
                        .getChildAt(lastPos);
                if (item != null) {
                    item.animateLayout(highlight);
                }
            }
        }
    }

    /**
     * The image top is content height minus list height, plus the third item's top, plus 30 dp.
     * Example: 1800 - 1500 + 400 + 90 px = 790 px. On large screens the image is shifted right
     * past the middle pane plus 5 dp.
     */
    final View createGuideView() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.user_guide_content, null);
        ImageView img = (ImageView) layout.findViewById(R.id.content);
        img.setImageResource(R.drawable.img_userguid_listfling);
        View lastItem = getItemViewAt(2);
        if (lastItem != null) {
            int top = UiUtils.getContentHeight(activity) - listView.getHeight();
            top += lastItem.getTop();
            top += UiUtils.dpToPx(30);
            int leftMargin = UiUtils.isLargeScreen(activity) ? activity
                    .getMidViewWidth() + UiUtils.dpToPx(5) : 0;
            UiUtils.setMargins2(img, leftMargin, top, 0, 0);
        }
        return layout;
    }

    /**
     * Needs at least three mails; the list stays disabled until the task or the tip click
     * re-enables it.
     */
    private void scheduleGuide() {
        if (listView.getMailList().size() >= 3) {
            listView.setEnabled(false);
            listView.postDelayed(new ShowUserGuideTask(this), 1000);
        }
    }

    /**
     * Offsets by the header count; returns null when pos is not among the visible mail items.
     */
    private View getItemViewAt(int pos) {
        return pos >= getVisibleItemCount() ? null : listView.getChildAt(listView
                .getHeaderViewsCount()
                + pos);
    }

    final int getVisibleItemCount() {
        return listView.getChildCount() - listView.getHeaderViewsCount()
                - listView.getFooterViewsCount();
    }
}
