/*
 * Drives MailListView's search mode. enterSearchMode ends select mode and any header refresh, sets
 * listView.refreshing and clears shown results; appendMails and the footer methods then present
 * results. exitSearchMode reverses the UI changes and cancels searches through SearchManager. On
 * small screens a PopupWindow mask under the search box, built on first use in searchPopup, exits
 * search when tapped; on large screens the activity's slide lock is used instead.
 */
package com.netease.mobimail.module.maillist;

import android.util.DisplayMetrics;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.module.cache.SearchManager;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;

import java.util.List;

public class SearchController {
    MailListView listView;
    PopupWindow searchPopup;
    private boolean searchActive;

    public SearchController(MailListView view) {
        listView = view;
    }

    /**
     * Clears the list in place and notifies the adapter, then sets the footer to no-result and at
     * once to "more", so the "more" state wins.
     */
    public void resetList() {
        if ((listView.getMailList() != null)) {
            listView.getMailList().clear();
            listView.mailAdapter.notifyDataSetChanged();
        }
        hideFooter();
        showFooterIdle();
    }

    /**
     * The mail list must be non-null; results are appended in arrival order.
     */
    public void appendMails(List mails) {
        listView.getMailList().addAll(mails);
        listView.mailAdapter.notifyDataSetChanged();
    }

    public void showFooterLoading() {
        listView.getFooterManager().showSearchLoading();
    }

    public void showFooterIdle() {
        listView.getFooterManager().showSearchMore();
    }

    public void updateFooterForCount() {
        if (listView.getMailCount() <= 0) {
            listView.getFooterManager().showSearchNoResult();
        } else {
            listView.getFooterManager().hideAll();
        }
    }

    public void hideFooter() {
       listView.getFooterManager().showSearchNoResult();
    }

    /**
     * Only large screens clear the shown list and hide the footers here; on small screens the list
     * is left as is.
     */
    public void clearSearchResults() {
        if (UiUtils.isLargeScreen(listView.getContext())
                && listView.getMailList() != null) {
            listView.getMailList().clear();
            listView.mailAdapter.notifyDataSetChanged();
            listView.getFooterManager().hideAll();
        }
    }

    /**
     * Returns early while already refreshing, so a repeated call neither records the statistic
     * again nor resets the results.
     */
    public void enterSearchMode() {
        if (listView.isRefreshing()) {
            return;
        }
        if (listView.isSelectMode()) {
            listView.exitSelectMode();
        }
        StatisticsManager.getInstance().recordCount("op-search", 1, new Object[0]);
        if (listView.getHeaderManager().isRefreshing()) {
            listView.getHeaderManager().finishRefresh(true);
        }
        listView.refreshing = true;
        listView.activity.setListLoading(true);
        listView.setFooterDividersEnabled(false);
        listView.getFooterManager().hideAll();
        clearSearchResults();
    }

    /**
     * Undoes enterSearchMode and is also what a tap on the mask calls. It restores the footer
     * dividers, puts the folder label into the header, clears the refreshing and loading flags and
     * empties the search box. It also removes the mask and keyboard, leaves fragment search mode
     * and cancels every running search.
     */
    public void exitSearchMode() {
        listView.setFooterDividersEnabled(true);
        String titleContent = "搜索："
                + listView.getCurFolderName();
        listView.getHeaderManager().setSearchText(titleContent);
        listView.refreshing = false;
        listView.activity.setListLoading(false);
        listView.activity.getListFragment().getSearchEdit().setText("");
        dismissSearchMask();
        UiUtils.hideSoftKeyboard(listView.activity, listView.getHeaderManager().getSearchView());
        listView.activity.getListFragment().getSearchEdit().clearFocus();
        listView.activity.getListFragment().setSearchMode(false);
        listView.getFooterManager().refreshState();
        SearchManager.getInstance(null).cancelAll();
    }

    /**
     * On small screens the popup is built only once and only while refreshing, sized from the
     * display metrics, with no animation. Showing it is posted to a later step of the UI thread,
     * reusing the same metrics.
     */
    public void showSearchMask() {
        if (UiUtils.isLargeScreen(listView.getContext())) {
            listView.activity.lockSlide();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            listView.activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            if (listView.isRefreshing() && searchPopup == null) {
                TextView maskView = new TextView(listView.activity);
                searchPopup = new PopupWindow(maskView, metrics.widthPixels,
                        metrics.heightPixels);
                searchPopup.setAnimationStyle(0);
                maskView.setBackgroundResource(R.drawable.bg_mail_search_mask);
                // 1 is PopupWindow.INPUT_METHOD_NEEDED, so the keyboard stays usable above the
                // mask.
                searchPopup.setInputMethodMode(1);
                maskView.setOnClickListener(new SearchMaskClickListener(this));
            }
            if (listView.isRefreshing()) {
                listView.post(new ShowSearchMaskTask(this, metrics));
            }
        }
    }

    public void dismissSearchMask() {
        if (UiUtils.isLargeScreen(listView.getContext())) {
            listView.activity.unlockSlide();
        } else if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
    }

    /**
     * Always false on large screens, because showSearchMask only builds the popup for small ones.
     */
    public boolean isSearchMaskShowing() {
        return !(UiUtils.isLargeScreen(listView.getContext()))
                && (searchPopup != null && searchPopup.isShowing());
    }

    /**
     * Resizes a showing mask to the middle pane width and the screen height; does nothing on large
     * screens or when hidden.
     */
    public void updateSearchMaskSize() {
        if (!(UiUtils.isLargeScreen(listView.getContext()))) {
            int listViewWidth = listView.activity.getMidViewWidth();
            if (searchPopup != null && searchPopup.isShowing()) {
                searchPopup.update(listViewWidth,
                        UiUtils.getScreenHeight(listView.getContext()));
            }
        }
    }

    /**
     * False only on a small screen with refreshing set and the mask already up; every other case
     * allows showing.
     */
    public boolean canShowSearchMask() {
        return ((UiUtils.isLargeScreen(listView.getContext())) || !listView.refreshing)
                || !isSearchMaskShowing();
    }

    public void setSearchActive(boolean active) {
        searchActive = active;
    }

    public boolean isSearchActive() {
        return searchActive;
    }
}
