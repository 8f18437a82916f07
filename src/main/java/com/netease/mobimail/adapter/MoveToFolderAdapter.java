/*
 * Builds the list of folders offered as targets when moving mail out of the folder that
 * MailCenterActivity is showing, and renders each target as a single name row. The constructor
 * snapshots the current account's selectable folders into allFolders. buildFolderList then adds
 * targets in a fixed order: the inbox, the sent box, the other custom folders, then the SUB_BOX,
 * AD_BOX and SPAM_BOX folders, each only for certain current folder types. The list is built once,
 * so a new adapter is needed when the current folder changes. Example: from TRASH_BOX every group
 * appears; from IN_BOX only the custom, SUB, AD and SPAM folders appear; from DRAFT_BOX or OUT_BOX
 * the list is empty.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailFolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 移动邮件文件夹列表的Adapter
 */
public class MoveToFolderAdapter extends BaseAdapter {

    private MailCenterActivity activity = null;
    private LayoutInflater     inflater = null;
    private List               allFolders = null;
    
    private List               dialogFolders = new ArrayList();
    
    /**
     * The context must be a MailCenterActivity, and UICommand.getCurrentAccount must return a
     * non-null account.
     */
    public MoveToFolderAdapter(Context context) {
        activity = (MailCenterActivity) context;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cast requires getSelectableFolders to return an ArrayList.
        allFolders = (ArrayList)UICommand.getCurrentAccount().getSelectableFolders();
        buildFolderList();
        
    }

    @Override
    public int getCount() {
        return dialogFolders.size();
    }

    @Override
    public Object getItem(int position) {
        return dialogFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; callers identify rows by position or by the holder's folder.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoveFolderViewHolder holder = null;
        
        // A row view is inflated only when none is recycled, and its holder travels as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.mail_move_to_folder_dialog_item, null);

            holder = new MoveFolderViewHolder(this);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.mail_folder_account_list_item_name);

            convertView.setTag(holder);

        }
        holder = (MoveFolderViewHolder) convertView.getTag();
        // The folder is reassigned on every bind, so the tag always carries the folder this row
        // now shows, even after recycling.
        holder.folder = (MailFolder) getItem(position);
        holder.nameText.setText(holder.folder.getDisplayName());
        return convertView;
    }
    

    /**
     * Returns the first folder of the given type in allFolders, or null when the account has none.
     */
    private MailFolder findFolderOfType(FolderType type) {
        MailFolder folder;
        for ( Iterator iter = allFolders.iterator(); iter.hasNext(); ) {
            folder = (MailFolder) iter.next();
            if ( type == folder.getType() ) {
                return folder;
            }
        }
        return null;
    }

    private void buildFolderList() {
        MailAccount account = UICommand.getCurrentAccount();
        // The key must be non-null, since equals is called on it below.
        String currentFolderName = activity.getCurrentMailboxKey();
        
        // "flaged" 视为星标邮件箱
        FolderType currentFolderType = account.getFolderTypeByName(currentFolderName);
        // The override runs after the name lookup, so it wins whatever type that lookup returned.
        if ( currentFolderName.equals("flaged")) {
        	currentFolderType = FolderType.STARRED_BOX;
        }
        
        // The result is added without a null check, so the account must have an IN_BOX folder for
        // getView to find a folder in this slot.
        if ( currentFolderType == FolderType.CUSTOM_BOX
                || currentFolderType == FolderType.SUB_BOX
                || currentFolderType == FolderType.AD_BOX
                || currentFolderType == FolderType.SPAM_BOX 
                || currentFolderType == FolderType.TRASH_BOX
                || currentFolderType == FolderType.STARRED_BOX) {
            
           
            MailFolder folder = findFolderOfType(FolderType.IN_BOX);
            dialogFolders.add(folder);
            
        }
        // The sent box is offered only from custom, trash and starred views, and like the inbox it
        // is added without a null check.
        if (currentFolderType == FolderType.CUSTOM_BOX
          || currentFolderType == FolderType.TRASH_BOX 
          || currentFolderType == FolderType.STARRED_BOX) {
            MailFolder folder = findFolderOfType(FolderType.SENT_BOX);
            dialogFolders.add(folder);
        }

        // 除当前文件夹外的自定义文件夹
        if ( currentFolderType != FolderType.DRAFT_BOX ) {
            // Every type except DRAFT_BOX and OUT_BOX reaches this loop, SENT_BOX included. The
            // current folder is skipped by key. Example: viewing custom folder "work" with customs
            // "work" and "home" adds only "home".
            if ( currentFolderType != FolderType.OUT_BOX ) {
            	
               for (Iterator iter = allFolders.iterator(); iter.hasNext();) {
                   MailFolder folder = (MailFolder) iter.next();
                   if ( folder.getType() == FolderType.CUSTOM_BOX ) {
                       if ( !currentFolderName.equals(folder.getKey())) {
                           dialogFolders.add(folder);
                       }
                   }
               }
            }
        }
        
        
        // The remaining three blocks each leave out the current box's own type, and each skips its
        // folder when the account lacks it.
        if ( currentFolderType == FolderType.IN_BOX 
                || currentFolderType == FolderType.CUSTOM_BOX
                || currentFolderType == FolderType.AD_BOX 
                || currentFolderType == FolderType.SPAM_BOX
                || currentFolderType == FolderType.TRASH_BOX
                || currentFolderType == FolderType.STARRED_BOX ) {
            MailFolder folder = findFolderOfType(FolderType.SUB_BOX);
            if ( folder != null) {
                dialogFolders.add(folder);
            }
        }
        
        // AD_BOX is offered from every view that reaches here except its own; SUB_BOX replaces
        // AD_BOX in the list of types.
        if ( currentFolderType == FolderType.IN_BOX 
                || currentFolderType == FolderType.CUSTOM_BOX
                || currentFolderType == FolderType.SUB_BOX 
                || currentFolderType == FolderType.SPAM_BOX
                || currentFolderType == FolderType.TRASH_BOX
                || currentFolderType == FolderType.STARRED_BOX ) {
            MailFolder folder = findFolderOfType(FolderType.AD_BOX);
            if ( folder != null ) {
                dialogFolders.add(folder);
            }
        }
        
        // SPAM_BOX is offered from every view in this list except its own, and only if the account
        // has one.
        if ( currentFolderType == FolderType.IN_BOX
                || currentFolderType == FolderType.CUSTOM_BOX 
                || currentFolderType == FolderType.SUB_BOX
                || currentFolderType == FolderType.AD_BOX 
                || currentFolderType == FolderType.TRASH_BOX
                || currentFolderType == FolderType.STARRED_BOX ) {
            MailFolder folder = findFolderOfType(FolderType.SPAM_BOX);
            if ( folder != null ) {
                dialogFolders.add(folder);
            }
        }
        


    }

}
