/*
 * Handles taps on the footer's load-more strip. It ignores taps while the progress image or the
 * no-more text is visible; otherwise it records a statistics count, shows the progress state and
 * requests the next page.
 */
package com.netease.mobimail.module.maillist;

import android.view.View;

import com.netease.mobimail.module.stat.StatisticsManager;

class LoadMoreClickListener implements android.view.View.OnClickListener {

        LoadMoreClickListener(MailListFooter footer) {
            this.footer = footer;
        }

        final MailListFooter footer;

        @Override
        public void onClick(View v) {
            if (footer.loadMoreProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            if (footer.noMoreText.getVisibility() == View.VISIBLE) {
                return;
            }
            StatisticsManager.getInstance().recordCount("op-more-mails", 1, new Object[0]);
            // State 1 is set before loadNextPage, so isLoadMoreShown is already true while the
            // page loads. MailListFooter drops this state while the list is refreshing.
            footer.showState(1);
            footer.listView.loadNextPage();
        }
    }
