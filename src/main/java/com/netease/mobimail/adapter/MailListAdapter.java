/*
 * Turns the mail list owned by a MailListView into MailListItemCtrl rows and tracks several
 * separate kinds of selection. getCount and getView read straight from the list view, so
 * setListView must run before the adapter is attached. Every row view ever inflated is kept in
 * itemViews, which lets the methods here find, refresh, animate, reset or invalidate rows by mail
 * id. The state kept apart includes: one selectedMail whose ops view is shown; the selectedMails
 * set used in select mode; rememberedId, which routes touch events; highlightedId; and, on large
 * screens only, a currentPosition and currentMailId pair that the later methods keep pointing at
 * the same mail as the list changes.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.MailListItemCtrl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MailListAdapter extends BaseAdapter {

    private MailCenterActivity activity = null;
    private MailListView        listView = null;
    private LayoutInflater      inflater = null;

    /**
     * Grows by one for each newly inflated row and is never pruned here. It may hold rows that are
     * off screen or scrapped, so the lookups below filter with isShown or getScrapState.
     */
    private HashSet<MailListItemCtrl>  itemViews  = new HashSet<MailListItemCtrl>();
    private MailMessageData            selectedMail;
    
    /**
     * Multi-select set; addSelected matches entries with equals, while removeSelected and
     * containsSelected match them by id.
     */
    private ArrayList<MailMessageData> selectedMails = new ArrayList<MailMessageData>();
    private MailListItemCtrl currentItem = null;
    private MailMessageData  pendingMail = null;

    private Animation moveUpAnim;
    private Animation moveDownAnim;
    /**
     * animIndex, animating and reverse are set together by setAnimationState and read by getView
     * for each row it binds.
     */
    private int       animIndex;
    private boolean   animating = false;
    private View      footer    = null;
    private boolean   reverse;

    /**
     * Stays -1 until the first ACTION_DOWN passes through handleTouch.
     */
    private long     rememberedId   = -1;

    /**
     * Changed only when UiUtils.isLargeScreen is true. A null id means there is no current mail,
     * and position -1 means no current index.
     */
    private Long currentMailId = null;
    private int currentPosition = -1;
    /**
     * -1 means nothing is highlighted.
     */
    private long highlightedId = -1L;
    
    private int mode = 0;
    
    public MailListAdapter(Context context) {
        // The context must be a MailCenterActivity. Both animations are loaded once and shared by
        // every row and the footer.
        activity = (MailCenterActivity) context;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        moveUpAnim = AnimationUtils.loadAnimation(activity, R.anim.move_up);
        moveDownAnim = AnimationUtils.loadAnimation(activity, R.anim.move_down);

    }

    /**
     * The footer is captured here so that getView and setAnimationState can start and clear its
     * animation.
     */
    public void setListView(MailListView v) {
        listView = v;
        footer = listView.getFooterView();
    }

    @Override
    public int getCount() {
        return listView.getMailCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads mails straight from listView.getMailList
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is wired to this adapter and registered in itemViews. A recycled row gets
        // animateToContent(false, true) before it is rebound to its new mail.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mail_center_list_item_ex, null);
            currentItem = (MailListItemCtrl) convertView;
            currentItem.bindViews();
            currentItem.setListAdapter(this);
            itemViews.add(currentItem);
        } else {
            currentItem = (MailListItemCtrl) convertView;
            currentItem.animateToContent(false, true);
            
        }
        
        // Example with animIndex 3: in reverse, rows 3, 4 and later play moveUpAnim, and so does
        // the footer unless it is already animating. Going forward, rows 0, 1 and 2 play
        // moveDownAnim. When animation is off, any animation left on a recycled row is cleared so
        // it does not replay.
        if(animating){
            if(reverse){
                if (position >= animIndex) {
                    currentItem.startAnimation(moveUpAnim);
                    if(footer != null && footer.getAnimation() == null){
                        footer.startAnimation(moveUpAnim);
                    }
                }
            }else{
                if (position < animIndex) {
                    currentItem.startAnimation(moveDownAnim);
                }
            }
        }else{
            currentItem.setAnimation(null);
        }
        
        MailMessageData item = (MailMessageData)listView.getMailList().get(position);

        currentItem.bindItem(position, item);
        // The ops view opens only for the single selectedMail, matched by id, not for mails in
        // selectedMails.
        if (isSelected(item)) {
            currentItem.showOpsView();
        }
        
        
        currentItem.setData(item);
        // Marks the row live again, since findItemView skips scrapped rows.
        currentItem.setScrapState(false);
        
        
        return convertView;
    }

    /**
     * Applies to every tracked row whose index differs from index, including rows that are not on
     * screen.
     */
    public void setSelectedExcept(int index, boolean show) {
        for (MailListItemCtrl mi : itemViews) {
            if (index != mi.getItemIndex()) {
                mi.animateToContent(show, false);
            }
        }
    }

    /**
     * Compares by reference, unlike isSelected, so a different object with the same id still
     * clears the selection.
     */
    public void clearSelectedIfDifferent(MailMessageData mailmessageitem) {
        if (selectedMail != mailmessageitem) {
            selectedMail = null;
        }
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setSelectedMail(MailMessageData mailMessage) {
        selectedMail = mailMessage;
    }

    public boolean isSelected(MailMessageData mail) {
        // Null-safe for both mails, but a non-null mail must have a non-null id because it is
        // unboxed.
        return selectedMail != null && mail != null && selectedMail.getId().longValue() == mail.getId().longValue();
    }
    
    public void addSelected(MailMessageData mailmessageitem) {
        if(!selectedMails.contains(mailmessageitem))
            selectedMails.add(mailmessageitem);
    }
    
    public void removeSelected(Long id) {
        for(MailMessageData item: selectedMails) {
            if(item.getId().longValue() == id.longValue()) {
                selectedMails.remove(item);
                // The break right after remove ends the for-each before its iterator runs again.
                // Going on would throw ConcurrentModificationException.
                break;
            }
        }
    }
    
    public void clearSelectedMails() {
        selectedMails.clear();
    }
    
    public boolean containsSelected(Long id) {
        for(MailMessageData item: selectedMails) {
            if(item.getId().longValue() == id.longValue()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isHighlighted(Long id) {
        // Because -1 is the "none" marker, a mail id of -1 can never count as highlighted.
        return (highlightedId != -1L && id.longValue() == highlightedId);
    }
    
    public int getSelectedCount() {
        return selectedMails.size();
    }

    /**
     * Appends to the caller's list only in select mode; outside it, mlist is left as it was.
     */
    public void getSelectedMails(ArrayList<MailMessageData> mlist) {   
        if(listView.isSelectMode()) {
            for(MailMessageData mail:selectedMails) {
                mlist.add(mail);
            }
        }
    }
    
    /**
     * In select mode with nothing selected, this returns true because no mail fails the test.
     * Outside select mode it always returns false.
     */
    public boolean areAllSelectedRead() {
        if(listView.isSelectMode()) {
            for(MailMessageData mail:selectedMails) {
                if(!mail.isRead()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Tests isEncrypted on each selected mail. An empty selection in select mode gives true, and
     * outside select mode the result is false.
     */
    public boolean areAllSelectedFlagged() {
        if(listView.isSelectMode()) {
            for(MailMessageData mail:selectedMails) {
                if(!mail.isEncrypted()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * ACTION_DOWN records the touched row's mail, and that row handles the event with false. Later
     * events go to whichever row now shows the remembered mail, even if the finger has moved onto
     * another row. For ACTION_UP the flag says whether it ended on that same row; other events
     * pass true. If the mail has left the list or has no live row, the event goes unhandled.
     */
    public boolean handleTouch(MotionEvent ev, MailListItemCtrl mi) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            rememberMail(mi.getMailAbs());
            return mi.handleTouch(ev, false);
        } else if (getRememberedMail() != null) {
            MailListItemCtrl remMi = findItemView(getRememberedMail());
            if (remMi != null) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    return remMi.handleTouch(ev, remMi == mi);
                }
                return remMi.handleTouch(ev, true);
            }
        }
        return false;
    }

    public void refreshMailById(long mailid) {
        for (MailListItemCtrl mi : itemViews) {
            if (mi.getMailId().longValue() == mailid && mi.isShown()) {
                // Re-applies the row's own summary, flag and attachment values, and passes the
                // negation of getRead(). Only rows currently shown are touched.
                mi.updateFromList(mi.getSummary(), !mi.getRead(), mi.getFlaged(),
                        mi.getAttached());
            }
        }
    }

    public void setAnimationState(boolean state, boolean r, int value) {
        animating = state;
        animIndex = value;
        reverse = r;
        // Turning animation off also clears the footer's animation, which getView would otherwise
        // leave running.
        if (!animating)
            footer.setAnimation(null);
    }

    /**
     * Searches the tracked rows, not the mail list, so a mail with no bound row yields -1.
     * Scrapped and hidden rows are not filtered out.
     */
    public int getItemIndexOf(MailMessageData selectedmail2) {
        for (MailListItemCtrl mi : itemViews) {
            if (selectedmail2.getId().longValue() == mi.getMailAbs().getId().longValue()) {
                return mi.getItemIndex();
            }
        }
        return -1;
    }

    public Long getTopVisibleMailId() {
        // 100000 acts as "no row yet". Example: if shown rows have indexes 7, 5 and 9, the result
        // is the mail id of row 5. If no row is shown, the result is null.
        int topVisibleIndex = 100000;
        Long mailId = null;
        for (MailListItemCtrl mi : itemViews) {
            int idx = mi.getItemIndex();
            if (mi.isShown() && idx != -1) {
                if (topVisibleIndex > idx) {
                    topVisibleIndex = idx;
                    mailId = mi.getMailId();
                }
            }
        }
        return mailId;
    }

    public void rememberMail(MailMessageData mail) {
        // Stores only the id, so getRememberedMail always resolves it against the list as it is
        // now.
        rememberedId = mail.getId();
    }

    public MailMessageData getRememberedMail() {
        // Returns null once the remembered mail is no longer in the list.
        return findMailById(rememberedId);
    }

    /**
     * Clears only the highlight and forces every row to redraw its content; selectedMail and
     * selectedMails are left as they are.
     */
    public void clearSelection() {
        this.setHighlightedId(-1L);
        
        for (MailListItemCtrl mi : itemViews) {
            mi.invalidateContent();
        }

    }

    public MailListItemCtrl findItemView(MailMessageData mail) {
        if (mail == null) {
            return null;
        }
        for (MailListItemCtrl mi : itemViews) {

            // Scrapped rows may still carry an old mail, so they are skipped to avoid returning a
            // stale view.
            if (!mi.getScrapState()
                    && mail.getId().longValue() == mi.getMailAbs().getId().longValue()) {

                return mi;
            }
        }
        return null;
    }

    public void refreshAllItems() {
        for (MailListItemCtrl mi : itemViews) {
            mi.resetOps();
        }
    }

    public MailMessageData findMailById(long mailid) {
        if (listView != null && listView.getMailList() != null)
            for (MailMessageData mail : (List<MailMessageData>) listView.getMailList()) {
                // getId() is unboxed for the comparison with the long, so this matches by value.
                if (mail.getId() == mailid) {
                    return mail;
                }
            }
        return null;
    }

    public Long getCurrentMailId() {
        return currentMailId;
    }
    
    public void resetCurrent() {
        currentPosition = -1;
        currentMailId = null;
    }
    
    /**
     * Moves the current position one step toward index 0 and returns that mail; on small screens
     * it changes nothing and returns null. With size 10: position 4 gives 3; position 15 is first
     * clamped to 9, then gives 8; position 0 or -1 gives 0. An empty list resets both fields and
     * returns null.
     */
    public MailMessageData selectNextMail() {
        MailMessageData mail = null;
        if (UiUtils.isLargeScreen(activity)) {
            int size = listView.getMailCount();
            if(size <= 0) {
                this.currentPosition = -1;
                this.currentMailId = null;
            } else {
                if(currentPosition > (size - 1)) {
                    this.currentPosition = size - 1;
                }
                this.currentPosition--;
                if (currentPosition < 0)
                    currentPosition = 0;
                currentMailId = ((MailMessageData) listView.getMailList()
                        .get(currentPosition)).getId();
                mail = (MailMessageData) listView.getMailList().get(
                        currentPosition);
            }
        }
        return mail;
    }

    public boolean isCurrentMail(Long id) {
        return (
                currentMailId != null && id.longValue() == currentMailId.longValue()
        );
    }

    public void setCurrentPosition(int position) {
        if (UiUtils.isLargeScreen(activity)) {
            // There is no bounds check, so position must be a valid index into the mail list.
            currentPosition = position;
            currentMailId = ((MailMessageData) listView.getMailList().get(
                    currentPosition)).getId();
        }
    }
    
    public void setCurrentMailId(Long id) {
        if (UiUtils.isLargeScreen(activity)) {
            // If id is not in the list, currentMailId becomes id while currentPosition keeps its
            // old value.
            currentMailId = id;
            List<MailMessageData> mails = listView.getMailList();
            if ( mails != null ) {
                for ( int i = 0; i < mails.size(); i ++ ) {
                    if ( mails.get(i).getId().longValue() == id.longValue() ) {
                        currentPosition = i;
                        break;
                    }
                }
            }
        }
    }

    /*
     * Searches the mail list for the new index of the current mail; if it is
     * gone, takes the mail at the current position instead.
     */
    public void refreshCurrentAfterChange() {
        if (UiUtils.isLargeScreen(activity)) {
            if (currentMailId == null) {
                currentPosition = -1;
            } else {
                int index = 0;
                boolean done = false;
                // There is no break, so if an id appeared twice the last match would win.
                for (MailMessageData mail : (List<MailMessageData>) listView.getMailList()) {
                    if (mail.getId().longValue() == currentMailId.longValue()) {
                        currentPosition = index;
                        done = true;
                    }
                    index++;
                }
                // Example: the current mail, id 42, was at position 5 and has been deleted. If
                // position 5 is still in range, the mail now there becomes current. If not, the
                // list falls back to position 0, or resets when it is empty.
                if (!done) {
                    if (currentPosition >= 0
                            && currentPosition < listView.getMailCount()) {
                        currentMailId = ((MailMessageData) listView
                                .getMailList().get(currentPosition)).getId();
                    } else {
                        if (listView.getMailCount() <= 0) {
                            resetCurrent();
                        } else {
                            currentPosition = 0;
                            updateCurrentMailId();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Re-derives the id from the position, with null when the position is out of range. It is a
     * no-op on small screens.
     */
    public void updateCurrentMailId() {
        if (UiUtils.isLargeScreen(activity)) {
            if (currentPosition >= 0 && currentPosition < listView.getMailCount()) {
                currentMailId = ((MailMessageData) listView.getMailList()
                        .get(currentPosition)).getId();
            } else {
                currentMailId = null;
            }
        }
        
    }
    
    public void setHighlightedId(long id) {
        highlightedId = id;
    }
    public int getHashPrime() {
        // Always returns the constant 37.
        return 37;
    }
    
    /**
     * @param mode the mode to set
     */
    public void setMode(int mode) {
        // Every tracked row is fully invalidated so that it redraws under the new mode.
        this.mode = mode;
        for (MailListItemCtrl mi : itemViews) {
            mi.invalidateAll();
        }
    }

    /**
     * @return the mode
     */
    public int getMode() {
        return mode;
    }
}
