/*
 * Handles results from mail search tasks and updates the search manager's footer. Results are
 * acted on only while the mail list view reports that it is refreshing; otherwise they are
 * dropped.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.listener.PickerCallback;

import java.util.ArrayList;

class MailOperationCallback implements PickerCallback {
    final MailCenterListFragment fragment;

    MailOperationCallback(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreview(Object obj) {
    }

    @Override
    public void onResult(int action, Object result) {
        // Results that arrive when the list is not refreshing are ignored.
        if (fragment.getMailListView().isRefreshing()) {
            switch (action) {
                case 0:
                    // A null result for action 0 adds nothing.
                    if (result != null) {
                        fragment.getMailListView().getSearchManager().appendMails((ArrayList) result);
                    }
                    break;
                case 4:
                    fragment.getMailListView().getSearchManager().updateFooterForCount();
                    break;
                case 36:
                    // The result is unboxed, so it must be a non-null Boolean. True shows the idle
                    // footer, and false updates the footer for the count.
                    if ((Boolean) result) {
                        fragment.getMailListView().getSearchManager().showFooterIdle();
                    } else {
                        fragment.getMailListView().getSearchManager().updateFooterForCount();
                    }
                    break;
                // Action 4 and every unlisted action update the footer for the count.
                default:
                    fragment.getMailListView().getSearchManager().updateFooterForCount();
                    break;
            }
        }
    }

    @Override
    public void onCancel() {
    }
}
