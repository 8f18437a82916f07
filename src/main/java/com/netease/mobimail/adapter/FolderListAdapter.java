/*
 * Lists the account folders that may take over the drafts role or the trash role, and moves that
 * role to the folder the user picks. loadFolders takes the account and current folder name from
 * the constructor arguments, or else from the hosting MailPreferenceExActivity. The type of that
 * current folder sets the mode: boxType 0 for drafts, 1 for trash. It then fills folders with the
 * candidates allowed in that mode. getView ticks the folder that holds the role now, and
 * applyFolderChoice hands the role to another folder, saving the account through DataManager after
 * each change.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailFolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文件夹列表的Adapter
 */
public class FolderListAdapter extends BaseAdapter {

    /**
     * 文件列表展示框 0 表示草稿箱展示框 1 表示已删除展示框
     */
    private int boxType = -1;

    /** 文件夹列表的内容 */
    private List folders = new ArrayList();

    /** 上下文 */
    private Context context;

    /**
     * With this constructor, account and folderName stay null, so getAccount and getFolderName
     * read them from the context. The context must then be a MailPreferenceExActivity, or the cast
     * there throws ClassCastException.
     */
    public FolderListAdapter(Context context) {
        this.context = context;

        loadFolders();
    }

    /** The same list for any context (PrefFolderConfigActivity): this account's box with this folder name. */
    public FolderListAdapter(Context context, MailAccount account, String folderName) {
        // A non-null account and folderName given here are used in place of the activity's values,
        // so any Context type works.
        this.context = context;
        this.account = account;
        this.folderName = folderName;

        loadFolders();
    }

    /**
     * Both stay null under the one-argument constructor; the getters below treat null as "ask the
     * activity".
     */
    private MailAccount account;
    private String folderName;

    /**
     * Leaves folders and boxType untouched when the account or folder name is null. Otherwise it
     * always clears the list first. If the current folder is neither the drafts box nor the trash
     * box, folders ends up empty and boxType keeps its earlier value.
     */
    private void loadFolders() {
        MailAccount account = getAccount();
        String address = getFolderName();

        if (account == null || address == null) {
            return;
        }

        folders.clear();

        // The cast requires getSelectableFolders to return an ArrayList; any other List type
        // throws ClassCastException here.
        ArrayList folderList = (ArrayList) getAccount().getSelectableFolders();
        // Drafts mode keeps the current DRAFT_BOX folder in the list, along with the others, so
        // getView can show it as the ticked entry.
        if (account.getFolderTypeByName(address) == FolderType.DRAFT_BOX) {
            boxType = 0;

            // 列出除“收件箱”、“已发送”、“已删除”、“发件箱”之外的所有文件夹
            Iterator iter = folderList.iterator();
            while (iter.hasNext()) {
                MailFolder folder = (MailFolder) iter.next();
                FolderType type = folder.getType();
                // 不是“收件箱”、“已发送”、“已删除”、“发件箱”类型的文件夹
                if (type != FolderType.IN_BOX && type != FolderType.SENT_BOX
                        && type != FolderType.TRASH_BOX
                        && type != FolderType.OUT_BOX) {
                    folders.add(folder);
                }
            }
        } else if (account.getFolderTypeByName(address) == FolderType.TRASH_BOX) {
            // Trash mode mirrors drafts mode: it excludes the drafts box instead of the trash box,
            // and keeps the current TRASH_BOX folder so it can be ticked.
            boxType = 1;

            // 列出除“收件箱”、“已发送”、“草稿箱”、“发件箱”之外的所有文件夹
            Iterator iter = folderList.iterator();
            while (iter.hasNext()) {
                MailFolder folder = (MailFolder) iter.next();
                FolderType type = folder.getType();
                // 不是"收件箱"、"已发送"、"草稿箱"、"发件箱"类型的文件夹
                if (type != FolderType.IN_BOX && type != FolderType.SENT_BOX
                        && type != FolderType.DRAFT_BOX
                        && type != FolderType.OUT_BOX) {
                    folders.add(folder);
                }
            }
        }

        
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated only for new rows; recycled rows reuse the holder stored as their
        // tag. The check icon's background is cleared once here, so only the image set below is
        // drawn.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.notify_config_folder_list_item, null);
            FolderListViewHolder viewHolder = new FolderListViewHolder(this);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.txt_folder_name);
            viewHolder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.img_selected);
            viewHolder.checkIcon.setBackgroundResource(0);
            convertView.setTag(viewHolder);
        }

        FolderListViewHolder holder = (FolderListViewHolder) convertView.getTag();

        MailFolder folder = (MailFolder) folders.get(position);

        holder.nameText.setText(folder.getDisplayName());
        
        // The tick goes on whichever folder currently has the role of this mode. When boxType is
        // still -1, neither test can match, so no row is ticked.
        if ((boxType == 0 && folder.getType() == FolderType.DRAFT_BOX)
                || (boxType == 1 && folder.getType() == FolderType.TRASH_BOX)) {
            holder.checkIcon
                    .setImageResource(R.drawable.img_mail_folder_account_list_selected);
        } else {
            // The image is cleared explicitly because a recycled row may still show the tick from
            // the folder it displayed before.
            holder.checkIcon.setImageResource(0);
        }
        
        // Position 0 is tested first, so a list of one item gets the top background rather than
        // the bottom one.
        final int count = getCount();
        if (position == 0) {
            convertView.setBackgroundResource(R.drawable.bg_pref_item_top);
        } else if (position == count - 1) {
            convertView.setBackgroundResource(R.drawable.bg_pref_item_bottom);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_pref_item_mid);
        }

        return convertView;
    }

    /**
     * 指定草稿箱、已删除的展示文件夹
     * 
     * @param position
     */
    public void applyFolderChoice(int position) {
        // type stays null when boxType is -1, meaning no drafts or trash mode was set by
        // loadFolders.
        FolderType type = null;
        if (boxType == 0) {
            type = FolderType.DRAFT_BOX;
        } else if (boxType == 1) {
            type = FolderType.TRASH_BOX;
        }

        // Each other folder that holds the role is demoted to CUSTOM_BOX, and the chosen folder
        // takes the role. The account is saved after every single change, so one call can save
        // more than once. Example: folders [A=DRAFT, B=CUSTOM, C=CUSTOM] with position 2. At i=0,
        // A becomes CUSTOM and the account is saved. At i=1 nothing changes. At i=2, C becomes
        // DRAFT and the account is saved again.
        for (int i = 0; i < folders.size(); i++) {
            MailFolder folder = (MailFolder) folders.get(i);
            if (i != position) {
                // 如果指定的文件夹不是当前选中的草稿箱、已删除文件夹，设为自定义文件夹
                if (folder.getType() == type) {
                    folder.setType(FolderType.CUSTOM_BOX);

                    DataManager.getInstance().saveAccount(getAccount());

                    notifyDataSetChanged();
                }

            } else {
                folder.setType(type);

                DataManager.getInstance().saveAccount(getAccount());

                notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取中心数据的Account.
     */
    private MailAccount getAccount() {
        // Prefers the field set by the three-argument constructor. Otherwise the context must be a
        // MailPreferenceExActivity.
        return account != null ? account : ((MailPreferenceExActivity) context).getCurrentAccount();
    }

    private String getFolderName() {
        // Falls back to the activity's getAccountAddress, which loadFolders then uses as a folder
        // name for getFolderTypeByName.
        return folderName != null ? folderName : ((MailPreferenceExActivity) context).getAccountAddress();
    }

    /**
     * Rebuilds the list from the account's current folders and redraws. This is needed after
     * folder types change elsewhere, because the constructor loads the list only once.
     */
    public void reloadFolders() {
        loadFolders();
        notifyDataSetChanged();
    }

}
