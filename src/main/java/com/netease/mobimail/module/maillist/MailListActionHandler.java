/*
 * Carries out mail list actions by code. In handleMailAction, 0 and 1 call markMailsRead with
 * false and true, 2 and 3 call markMailsFlagged with false and true, 4 opens a move-to-folder
 * dialog and 5 posts a DeleteMailsTask. When the list is refreshing, actions 0–3 go through
 * applyMailOperation, which also changes the shown summaries; otherwise UICommand is called
 * directly and the activity updates. Removals run through deleteMailsAndPickNext, which starts the
 * adapter's removal animation, schedules ResetAdapterTask and returns a row that the posted tasks
 * and MoveFolderListener pass to selectMailAt. onMailAction applies a single action by mail id,
 * but only while refreshing.
 */
package com.netease.mobimail.module.maillist;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.adapter.MailListAdapter;
import com.netease.mobimail.adapter.MoveToFolderAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.MailListItemCtrl;

import java.util.ArrayList;
import java.util.List;

public class MailListActionHandler {
    MailListView listView;
    MailCenterActivity activity;

    public MailListActionHandler(MailListView view) {
        listView = view;
        activity = (MailCenterActivity) listView.getContext();
    }

    /**
     * Only acts on large screens. A valid pos becomes the adapter's current row, its mail opens in
     * the detail pane and sliding is locked. With pos -1 and no current mail, the read pane shows
     * its no-selection state.
     */
    void selectMailAt(int pos) {
        if (UiUtils.isLargeScreen(activity)) {
            if (pos != -1) {
                MailListAdapter adapter = listView.getMailAdapter();
                adapter.setCurrentPosition(pos);
                MailMessageData curMail = adapter.findMailById(adapter
                        .getCurrentMailId());
                activity.showMailDetail(curMail.getId(), curMail.getMailboxKey(),
                        false, true, true);
                activity.lockSlide();
            } else if (listView.getMailAdapter().getCurrentMailId() == null) {
                activity.getReadFragment().showNoMailSelected();
                activity.lockSlide();
            }
        }
    }

    /**
     * In select mode, mails is first passed to the adapter's getSelectedMails so that the batch
     * comes from the selection; isBatchOp is kept for the move statistics.
     */
    public void handleMailAction(int action, ArrayList mails, boolean single) {
        boolean isBatchOp = listView.isSelectMode();
        if (isBatchOp) {
            listView.mailAdapter.getSelectedMails(mails);
        }
        switch (action) {
        case 0:
            // Outside the refreshing state the change goes straight to UICommand and the activity
            // reloads the list; inside it, applyMailOperation also updates the summaries in place.
            if (listView.isRefreshing()) {
                applyMailOperation(action, mails);
            } else {
                UICommand.markMailsRead(UICommand.getCurrentAccount(),
                        listView.mailboxKey, mails, false);
                activity.refreshMailList();
            }
            break;
        case 1:
            if (listView.isRefreshing()) {
                applyMailOperation(action, mails);
            } else {
                UICommand.markMailsRead(UICommand.getCurrentAccount(),
                        listView.mailboxKey, mails, true);
                activity.refreshMailList();
            }
            break;
        case 2:
            if (listView.isRefreshing()) {
                applyMailOperation(action, mails);
                // In the "flaged" mailbox, clearing a flag posts a removal task and returns early,
                // which skips the cleanup below; those tasks leave select mode and reset the
                // toolbar themselves.
                if (listView.mailboxKey.equals("flaged")) {
                    listView.post(new MailListUpdateTask(this, mails));
                    return;
                } else {
                    activity.updateReadMailStatus(mails, false);
                }
            } else {
                UICommand.markMailsFlagged(UICommand.getCurrentAccount(),
                        listView.mailboxKey, (List) mails, false);
                if (listView.mailboxKey.equals("flaged")) {
                    listView.post(new MailListFooterUpdateTask(this, mails));
                    return;
                } else {
                    activity.updateReadMailStatus(mails, false);
                }
            }
            break;
        case 3:
            if (listView.isRefreshing()) {
                applyMailOperation(action, mails);
            } else {
                UICommand.markMailsFlagged(UICommand.getCurrentAccount(),
                        listView.mailboxKey, (List) mails, true);
                activity.updateReadMailStatus(mails, true);
            }
            break;
        case 4:
            // Only opens the dialog; the move, the exit from select mode and the toolbar reset
            // happen in MoveFolderListener once a folder is tapped.
            MoveToFolderAdapter folderAdapter = new MoveToFolderAdapter(
                    activity);
            UiUtils.showListDialog(activity,
                    activity.getString(R.string.dialog_title_mail_move),
                    folderAdapter, new MoveFolderListener(this, mails,
                            folderAdapter, isBatchOp));
            break;
        case 5:
            // The cleanup below runs before this task, which repeats it 100 ms later.
            listView.postDelayed(new DeleteMailsTask(this, mails), 100);
            break;
        }
        // With single set, only mails.get(0) is refreshed in the adapter, so mails must hold at
        // least one element.
        if (single) {
            final MailMessageData curMail = (MailMessageData) mails.get(0);
            if (curMail != null) {
                listView.mailAdapter
                        .refreshMailById(curMail.getId().longValue());
            }
        } else {
            // Action 4 keeps select mode because the dialog still needs the selection.
            if (action != 4) {
                listView.setSelectMode(false);
                listView.mailAdapter.clearSelectedMails();
                resetToolbar();
            }
            if (listView.isRefreshing()) {
                // 当最后一个邮件都有去处后，退出刷新状态
                if (listView.getMailList().size() <= 0)
                    activity.setListRefreshing(false);
            }
        }
    }

    /**
     * Passes false for every flag of updateListFragment; it is called after each batch action or
     * removal.
     */
    final void resetToolbar() {
        activity.updateListFragment(false, false, false, false, false);
    }

    /**
     * Each summary is resolved to the stored entity with getMailEntity, falling back to the
     * summary itself, and collected in tmpMails for the UICommand call. Meanwhile the summary
     * objects are changed in place so that the list shows the new state at once.
     */
    public void applyMailOperation(int action, ArrayList mails) {
        ArrayList tmpMails = new ArrayList();
        for (MailMessageData mail : (ArrayList<MailMessageData>) mails) {
            MailMessageData realMail = UICommand.getMailEntity(
                    UICommand.getCurrentAccount(), mail.getId(),
                    listView.getCurMailboxKey());
            if (realMail != null) {
                tmpMails.add(realMail);
            } else {
                tmpMails.add(mail);
            }
            switch (action) {
            case 0:
                mail.setRead(false);
                break;
            case 1:
                mail.setRead(true);
                break;
            case 2:
                mail.setEncrypted(false);
                // updateReadMailStatus receives the whole list and runs once per mail in the loop.
                activity.updateReadMailStatus(mails, false);
                break;
            case 3:
                mail.setEncrypted(true);
                activity.updateReadMailStatus(mails, true);
                break;
            }
        }
        // mails must be non-empty; only the first mail's row is refreshed.
        MailMessageData curMail = (MailMessageData) mails.get(0);
        if (curMail != null) {
            listView.mailAdapter.refreshMailById(curMail.getId().longValue());
        }
        switch (action) {
        case 0:
            UICommand.markMailsRead(UICommand.getCurrentAccount(),
                    listView.mailboxKey, tmpMails, false);
            break;
        case 1:
            UICommand.markMailsRead(UICommand.getCurrentAccount(),
                    listView.mailboxKey, tmpMails, true);
            break;
        case 2:
            UICommand.markMailsFlagged(UICommand.getCurrentAccount(),
                    listView.mailboxKey, (List) tmpMails, false);
            break;
        case 3:
            UICommand.markMailsFlagged(UICommand.getCurrentAccount(),
                    listView.mailboxKey, (List) tmpMails, true);
            break;
        }
    }

    /**
     * Builds a new list instead of removing in place, keeping the original order; membership is
     * tested with contains, so it relies on MailMessageData equality.
     */
    public void removeMailsFromList(ArrayList mails) {
        ArrayList newMailsList = new ArrayList();
        for (MailMessageData mail : (List<MailMessageData>) listView
                .getMailList()) {
            if (!mails.contains(mail)) {
                newMailsList.add(mail);
            }
        }
        listView.setMailList(newMailsList);
    }

    /**
     * Scans the on-screen children from the bottom, skips views of other classes, and reports true
     * when an item shows the same object (==) as the last entry of the mail list.
     */
    private boolean isLastMailVisible() {
        for (int i = listView.getChildCount() - 1; i >= 0; i--) {
            View child = listView.getChildAt(i);
            if (child.getClass() == MailListItemCtrl.class) {
                MailListItemCtrl item = (MailListItemCtrl) child;
                int count = listView.getMailCount();
                // With no mails there is no last entry, so every child is skipped and the result
                // is false.
                if (count < 1) {
                    continue;
                }
                MailMessageData data = item.getMailAbs();
                if (data == listView.getMailList().get(count - 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the smallest index below list.size()-1 whose id equals the id of any mail in mails,
     * or list.size()-1 if none match; the last element is never compared. Each hit lowers the
     * bound. Example: list ids [10,20,30,40] and mails [30,20] start at 3, become 2 when 30 is
     * found at j=2, then 1 when 20 is found at j=1.
     */
    private int findMatchIndex(List list, List mails) {
        int size = list.size() - 1;
        for (int i = 0; i < mails.size(); ++i) {
            MailMessageData mail = (MailMessageData) mails.get(i);
            int j = 0;
            while (true) {
                if (j < size) {
                    if (mail.getId().longValue() == ((MailMessageData) list
                            .get(j)).getId().longValue()) {
                        size = j;
                        break;
                    }
                    ++j;
                } else {
                    break;
                }
            }
        }
        return size;
    }

    /**
     * On large screens it picks the row to show next. It returns -1 when every mail is being
     * removed (the current mail is reset) or when the current mail survives. Otherwise it returns
     * one row before the earliest removed row, clamped at 0. Example: removing ids 30 and 20 from
     * [10,20,30,40] while 20 is open gives findMatchIndex 1, so row 0.
     */
    final int deleteMailsAndPickNext(ArrayList mails) {
        int currentPos = -1;
        // Starting value for the minimum search below; any index from getItemIndexOf that is
        // smaller replaces it.
        int total = 10000000;
        MailListAdapter adapter = listView.getMailAdapter();
        if (UiUtils.isLargeScreen(activity)) {
            Long currentMailId = adapter.getCurrentMailId();
            if (currentMailId != null) {
                MailMessageData curMailData = adapter
                        .findMailById(currentMailId);
                if (curMailData != null && mails != null) {
                    List mailList = listView.getMailList();
                    if (mails.size() == mailList.size()) {
                        adapter.resetCurrent();
                        currentPos = -1;
                    } else {
                        if (mails.contains(curMailData)) {
                            currentPos = findMatchIndex(mailList, mails) - 1;
                            if (currentPos < 0) {
                                currentPos = 0;
                            }
                        } else {
                            currentPos = -1;
                        }
                    }
                }
            }
        }
        // If the last mail is off screen, or there are more child views than mails, the animation
        // is anchored at the lowest removed index with the second flag true. Otherwise it is
        // anchored at the highest index minus the count plus one, with the flag false.
        if (!isLastMailVisible()
                || listView.getChildCount() > listView.getMailCount()) {
            int pos = total;
            for (MailMessageData mail : (ArrayList<MailMessageData>) mails) {
                int i = adapter.getItemIndexOf(mail);
                if (i > pos) {
                    i = pos;
                }
                pos = i;
            }
            adapter.setAnimationState(true, true, pos);
        } else {
            int pos = -1;
            for (MailMessageData mail : (ArrayList<MailMessageData>) mails) {
                int i = adapter.getItemIndexOf(mail);
                if (i > pos) {
                    pos = i;
                }
            }
            // Example: removing rows 7 and 9 gives pos 9, so the anchor is 9-2+1=8.
            adapter.setAnimationState(true, false, pos - mails.size() + 1);
        }
        // Posted 600 ms later so that the animation plays before ResetAdapterTask turns it off.
        listView.postDelayed(new ResetAdapterTask(this, adapter), 600);
        return currentPos;
    }

    /**
     * Only acts while refreshing. It looks up the summary by id; actions 0–3 are applied through
     * applyMailOperation, and 4 and 5 drop the mail from the in-memory list. Unknown ids and other
     * codes do nothing.
     */
    public void onMailAction(int action, long mailId) {
        if (listView.isRefreshing()) {
            ArrayList mails = new ArrayList();
            MailMessageData targetMail = listView.findMailSummary(mailId);
            if (targetMail != null) {
                mails.add(targetMail);
                switch (action) {
                case 1:
                case 0:
                case 3:
                case 2:
                    applyMailOperation(action, mails);
                    break;
                case 4:
                case 5:
                    removeMailsFromList(mails);
                    break;
                }
            }
        }
    }
}
