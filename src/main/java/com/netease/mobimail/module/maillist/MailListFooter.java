/*
 * Drives the mail list's footer row: one inflated layout holding a load-more strip, a full-height
 * loading/no-mail panel and a search strip. Every show method funnels a state code into showState,
 * which drops codes that don't fit the list's isRefreshing() mode and swaps some codes by mail
 * count. It then sets visibilities and animations, sizes the footer and stores the code. The
 * is-methods read that stored code. Separately, per-account folder flags record whether more mail
 * can be loaded, and refreshState turns them back into a footer state.
 */
package com.netease.mobimail.module.maillist;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.listener.FetchStats;
import com.netease.mobimail.util.UiUtils;

import java.util.HashMap;

public class MailListFooter {

    MailListView listView;
    RelativeLayout footerView;
    /**
     * The same instance is added by showState and removed by RemovePreDrawListenerTask, which
     * looks it up through this field.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    TextView noMoreText;

    /**
     * Holds the last code applied by showState after remapping. It is 0 before any call, even
     * though the load-more strip starts hidden.
     */
    private int state;
    /**
     * Maps the current account's email to an inner map from folder key to Boolean, filled by
     * putFolderFlag.
     */
    private HashMap stateByAccount;
    ImageView loadMoreProgress;
    AnimationDrawable loadMoreAnimation;
    AnimationDrawable loadingAnimation;
    private AnimationDrawable searchAnimation;
    private ImageView searchMoreProgress;
    private ImageView loadingProgress;
    private ViewGroup loadingLayout;
    private ViewGroup searchLoadMoreLayout;
    private ViewGroup loadMoreLayout;
    private ImageView noMailImage;
    private TextView loadMoreText;
    private TextView searchNoResultText;
    private ImageView dividerLine;

    /**
     * Inflates the footer, finds its parts, hooks up the load-more click and appends the footer to
     * the list. listView.inflater must already be set.
     */
    public MailListFooter(MailListView listView) {
        state = 0;
        stateByAccount = new HashMap();
        preDrawListener = new FooterPreDrawListener(this);
        this.listView = listView;
        footerView = (RelativeLayout) this.listView.inflater.inflate(
                R.layout.mail_center_list_footer, null);
        loadMoreLayout = (ViewGroup) footerView.findViewById(R.id.ll_load_more);
        loadingLayout = (ViewGroup) footerView.findViewById(R.id.rl_loading);
        searchLoadMoreLayout = (ViewGroup) footerView.findViewById(R.id.ll_search_load_more);
        loadMoreProgress = (ImageView) loadMoreLayout.findViewById(R.id.mail_center_list_footer_pbLoadMore);
        // These casts, and the two below, throw ClassCastException unless the layout gives each
        // image an AnimationDrawable background.
        loadMoreAnimation = (AnimationDrawable) loadMoreProgress.getBackground();
        searchMoreProgress = (ImageView) searchLoadMoreLayout.findViewById(R.id.img_search_more);
        searchAnimation = (AnimationDrawable) searchMoreProgress.getBackground();
        loadingProgress = (ImageView) loadingLayout.findViewById(R.id.img_loading);
        loadingAnimation = (AnimationDrawable) loadingProgress.getBackground();
        dividerLine = (ImageView) footerView.findViewById(R.id.img_divider_line);
        loadMoreText = (TextView) loadMoreLayout.findViewById(R.id.mail_center_list_footer_txtLoadMore);
        noMoreText = (TextView) loadMoreLayout.findViewById(R.id.mail_center_list_footer_txtNoMore);
        searchNoResultText = (TextView) searchLoadMoreLayout.findViewById(R.id.txt_search_no_result);
        noMailImage = (ImageView) loadingLayout.findViewById(R.id.img_nomail);
        loadMoreLayout.setOnClickListener(new LoadMoreClickListener(this));
        loadMoreLayout.setVisibility(View.GONE);
        // The footer is added with null data and isSelectable set to true.
        this.listView.addFooterView(footerView, null, true);
    }

    /**
     * Has three modes. needStopAll stops the load-more and loading animations and leaves search
     * alone. needShowLoading stops load-more and posts a start of the loading animation. Otherwise
     * it stops loading and posts StartSearchAnimationTask, which starts the load-more animation.
     * Starts go through listView.post, so they run after the current call returns.
     */
    private void updateAnimations(boolean needShowLoading, boolean needStopAll) {
        if (needStopAll) {
            if (loadMoreAnimation.isRunning()) {
                loadMoreAnimation.stop();
            }
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        } else if (needShowLoading) {
            if (loadMoreAnimation.isRunning()) {
                loadMoreAnimation.stop();
            }
            listView.post(new StartLoadingAnimationTask(this));
        } else {
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            listView.post(new StartSearchAnimationTask(this));
        }
    }

    /**
     * Stops the search animation when needStop is true, otherwise starts it if idle. The isRunning
     * checks make repeated calls harmless.
     */
    private void updateSearchAnimation(boolean needStop) {
        if (needStop) {
            if (searchAnimation.isRunning()) {
                searchAnimation.stop();
            }
        } else if (!searchAnimation.isRunning()) {
            searchAnimation.start();
        }
    }

    /**
     * Codes 0 to 4 are the normal list footer and 5 to 8 the search footer. The steps run in a
     * fixed order: mode filter, count remapping, visibility, two sizing passes, then storing
     * state. A dropped code therefore leaves state and the views unchanged.
     */
    void showState(int footerState) {
        // States 0-4 are ignored while isRefreshing() is true, states 5-8 otherwise.
        if (listView.isRefreshing() ? footerState == 4 || footerState == 1
                || footerState == 3 || footerState == 2
                || footerState == 0 : footerState == 5
                || footerState == 8 || footerState == 7
                || footerState == 6) {
            return;
        }
        // Remaps by mail count: with no mails, 0 becomes 3; with mails, 3 and 4 become 0. Example:
        // showLoading() on a list of 12 mails ends in state 0, showing the load-more text.
        if (footerState == 0 && listView.getMailCount() <= 0) {
            footerState = 3;
        } else if (3 == footerState && listView.getMailCount() > 0) {
            footerState = 0;
        } else if (4 == footerState && listView.getMailCount() > 0) {
            footerState = 0;
        }
        // Every applied code hides the divider and asks the header manager to show search.
        dividerLine.setVisibility(View.GONE);
        listView.getHeaderManager().showSearch();
        switch (footerState) {
        // 0: load-more strip with its text only, and animations stopped.
        case 0:
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            searchLoadMoreLayout.setVisibility(View.GONE);
            loadMoreText.setVisibility(View.VISIBLE);
            noMoreText.setVisibility(View.GONE);
            loadMoreProgress.setVisibility(View.GONE);
            updateAnimations(false, true);
            break;
        // 1: load-more strip showing just the progress image. Its animation is started through the
        // posted task.
        case 1:
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            searchLoadMoreLayout.setVisibility(View.GONE);
            loadMoreText.setVisibility(View.GONE);
            noMoreText.setVisibility(View.GONE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            updateAnimations(false, false);
            break;
        // 2: every section and child hidden; the sizing below gives the footer zero height.
        case 2:
            loadMoreLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            searchLoadMoreLayout.setVisibility(View.GONE);
            loadMoreText.setVisibility(View.GONE);
            noMailImage.setVisibility(View.GONE);
            noMoreText.setVisibility(View.GONE);
            loadMoreProgress.setVisibility(View.GONE);
            updateAnimations(false, true);
            break;
        // 3: full-height panel showing the no-mail image without the spinner.
        case 3:
            loadMoreLayout.setVisibility(View.GONE);
            searchLoadMoreLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            noMailImage.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            updateAnimations(false, true);
            break;
        // 4: full-height panel with the spinner, and the loading animation posted to start.
        case 4:
            loadMoreLayout.setVisibility(View.GONE);
            searchLoadMoreLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            noMailImage.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            updateAnimations(true, false);
            break;
        // 5: search strip with the progress image shown but the search animation stopped.
        case 5:
            loadMoreLayout.setVisibility(View.GONE);
            searchLoadMoreLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            searchMoreProgress.setVisibility(View.VISIBLE);
            searchNoResultText.setVisibility(View.GONE);
            updateSearchAnimation(true);
            break;
        // 6: same views as 5, but with the search animation running.
        case 6:
            loadMoreLayout.setVisibility(View.GONE);
            searchLoadMoreLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            searchMoreProgress.setVisibility(View.VISIBLE);
            searchNoResultText.setVisibility(View.GONE);
            updateSearchAnimation(false);
            break;
        // 7: all three sections hidden; children keep whatever visibility they had.
        case 7:
            loadMoreLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            searchLoadMoreLayout.setVisibility(View.GONE);
            updateSearchAnimation(true);
            break;
        // 8: search strip showing only the no-result text.
        case 8:
            loadMoreLayout.setVisibility(View.GONE);
            searchLoadMoreLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            searchMoreProgress.setVisibility(View.GONE);
            searchNoResultText.setVisibility(View.VISIBLE);
            updateSearchAnimation(true);
            break;
        }
        // params is read once. In-place edits are followed by setLayoutParams so the change is
        // applied. In new AbsListView.LayoutParams, -1 means MATCH_PARENT width.
        android.view.ViewGroup.LayoutParams params = footerView
                .getLayoutParams();
        if (footerState == 2 || footerState == 7) {
            if (params != null) {
                params.width = ViewGroup.LayoutParams.FILL_PARENT;
                params.height = 0;
                footerView.setLayoutParams(params);
            } else {
                footerView.setLayoutParams(new AbsListView.LayoutParams(
                        -1, 0));
            }
        } else if (footerState == 4 || footerState == 3
                || footerState == 8) {
            // getHeight() is 0 before the list is laid out. The footer then gets height 0 for now,
            // and FooterPreDrawListener resizes it on the next pre-draw.
            int listHeight = listView.getHeight();
            if (listHeight == 0) {
                listView.getViewTreeObserver().addOnPreDrawListener(
                        preDrawListener);
            }
            if (params != null) {
                params.width = ViewGroup.LayoutParams.FILL_PARENT;
                params.height = listHeight;
                footerView.setLayoutParams(params);
            } else {
                footerView.setLayoutParams(new AbsListView.LayoutParams(
                        -1, listHeight));
            }
        } else if (params != null) {
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            footerView.setLayoutParams(params);
        } else {
            footerView
                    .setLayoutParams(new AbsListView.LayoutParams(
                            -1,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // This second pass overrides the first for codes 5 to 8. Code 8 fills the parent instead
        // of using the list height, 7 stays at 0, and 5 and 6 get a fixed 52dp strip instead of
        // wrap_content.
        if (footerState == 8) {
            if (params != null) {
                params.width = ViewGroup.LayoutParams.FILL_PARENT;
                params.height = ViewGroup.LayoutParams.FILL_PARENT;
                footerView.setLayoutParams(params);
            } else {
                footerView
                        .setLayoutParams(new AbsListView.LayoutParams(
                                -1,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
        } else if (footerState == 7) {
            if (params != null) {
                params.width = ViewGroup.LayoutParams.FILL_PARENT;
                params.height = 0;
                footerView.setLayoutParams(params);
            } else {
                footerView.setLayoutParams(new AbsListView.LayoutParams(
                        -1, 0));
            }
        } else if (footerState == 6 || footerState == 5) {
            if (params != null) {
                params.width = ViewGroup.LayoutParams.FILL_PARENT;
                params.height = UiUtils.dpToPx(52);
                footerView.setLayoutParams(params);
            } else {
                footerView
                        .setLayoutParams(new AbsListView.LayoutParams(
                                -1, UiUtils.dpToPx(52)));
            }
        }

        // Stores the remapped code, so isNoMail() and the other checks report what is shown rather
        // than what was requested.
        state = footerState;
    }

    public View getFooterView() {
        return footerView;
    }

    public boolean isLoading() {
        // State 4 is the full-height loading spinner; isLoadingShown makes the same test.
        return state == 4;
    }

    public boolean isNoMail() {
        return state == 3;
    }

    public boolean isLoadMoreShown() {
        // True after state 1, the load-more progress state that LoadMoreClickListener sets.
        return state == 1;
    }

    public boolean isSearchShown() {
        // isShown() also requires the strip to be attached with visible ancestors. With the
        // animation idle, this holds after states 5 and 8 but not after 6.
        return listView.isRefreshing() && searchLoadMoreLayout.isShown() && !searchAnimation.isRunning();
    }

    /**
     * These wrappers still pass through the mode filter and count remapping, so showLoadMore() on
     * an empty list shows the no-mail panel.
     */
    public void showLoadMore() {
        showState(0);
    }

    public void showEmptyHidden() {
        showState(2);
    }

    public void showNoMail() {
        showState(3);
    }

    public void showLoading() {
        showState(4);
    }

    public void showSearchNoResult() {
        showState(8);
    }

    public void hideAll() {
        showState(7);
    }

    public void showSearchLoading() {
        showState(6);
    }

    public void showSearchMore() {
        showState(5);
    }

    /**
     * Stores the flag under the current account's email and creates that account's inner map on
     * first use. Calling again with the same key overwrites the earlier value.
     */
    public void putFolderFlag(String key, boolean flag) {
        String acctUid = UICommand.getCurrentAccount()
                .getEmail();
        if (stateByAccount.containsKey(acctUid)) {
            ((HashMap) stateByAccount.get(acctUid)).put(key, flag);
        } else {
            HashMap map = new HashMap();
            map.put(key, flag);
            stateByAccount.put(acctUid, map);
        }
    }

    // Returns 1 if the flag is set, 2 if it is cleared, 3 if it is unknown.
    public int getFolderFlag(String key) {
        String acctUid = UICommand.getCurrentAccount()
                .getEmail();
        // An account with no inner map, and a key never stored, both fall through to 3. A stored
        // false gives 2.
        if (stateByAccount.containsKey(acctUid)) {
            HashMap map = (HashMap) stateByAccount
                    .get(acctUid);
            if (map.containsKey(key))
                if (((Boolean) map.get(key)).booleanValue()) {
                    return 1;
                } else {
                    return 2;
                }
        }
        return 3;
    }

    /**
     * Records the flag for the folder the list currently shows. onLoadResult calls this after
     * every fetch result.
     */
    public void updateForCurrentFolder(boolean flag) {
        putFolderFlag(listView.mailboxKey, flag);
    }

    /**
     * Rebuilds the footer from the stored folder flag, but only outside refresh mode. The "flaged"
     * folder always gets state 2. With no flag yet (3) the footer is left as it is; 1 shows
     * load-more and 2 hides it.
     */
    public void refreshState() {
        if (listView.isRefreshing()) {
            return;
        }
        if (listView.mailboxKey.equals("flaged")) {
            showState(2);
            return;
        }
        int flag = getFolderFlag(listView.mailboxKey);
        if (flag == 3) {
            return;
        }
        if (flag == 1) {
            showState(0);
        } else {
            showState(2);
        }
    }

    /**
     * setBackground exists from API 16; older levels use setBackgroundDrawable. Call
     * refreshAnimationDrawables afterwards, because the animation fields still point at the
     * previous drawables until then.
     */
    public void setLoadingBackgrounds(Drawable loadmore_progress,
            Drawable loadmore2_progress, Drawable search_progress) {
        if (Build.VERSION.SDK_INT >= 16) {
            loadMoreProgress.setBackground(loadmore_progress);
            loadingProgress.setBackground(loadmore2_progress);
            searchMoreProgress.setBackground(search_progress);
        } else {
            loadMoreProgress.setBackgroundDrawable(loadmore_progress);
            loadingProgress.setBackgroundDrawable(loadmore2_progress);
            searchMoreProgress.setBackgroundDrawable(search_progress);
        }
    }

    public void refreshAnimationDrawables() {
        loadingAnimation = (AnimationDrawable) loadingProgress.getBackground();
        loadMoreAnimation = (AnimationDrawable) loadMoreProgress.getBackground();
        searchAnimation = (AnimationDrawable) searchMoreProgress.getBackground();
    }

    public void stopLoadingAnimation() {
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    public boolean isLoadingShown() {
        return state == 4;
    }

    public void onLoadResult(FetchStats fstats) {
        // A fetch that returned fewer mails than requested is treated as the end of the folder:
        // the footer hides and the flag is stored as false. A full page shows load-more and stores
        // true. Example: 20 requested and 13 fetched gives state 2 and flag false, which
        // refreshState later turns back into state 2.
        if (fstats.getFetchedCount() < fstats.getRequestedCount()) {
            showEmptyHidden();
            updateForCurrentFolder(false);
        } else {
            showLoadMore();
            updateForCurrentFolder(true);
        }
    }

    /**
     * Only reapplies state 3, so the remapping can switch to load-more once mails exist: state 3
     * with 5 mails becomes 0. It is dropped while the list is refreshing.
     */
    public void resumeLoading() {
        if (state == 3) {
            showState(state);
        }
    }
}
