/*
 * Lists the current account's folders with a check mark for each folder whose key is in the
 * account's folder-name list. The list holds the custom folders in account order, followed by the
 * first SUB_BOX and the first AD_BOX folder when they exist. Toggling a row adds or removes that
 * folder's key and saves the account at once.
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
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailFolder;

import java.util.ArrayList;
import java.util.List;

public class NotifyFolderListAdapter extends BaseAdapter {

    private ArrayList folders;
    private Context context;
    /**
     * Account whose folder-name list is read and changed; set again on each bindContext call.
     */
    private MailAccount config;

    /**
     * Constructor
     * 
     * @param context
     */
    public NotifyFolderListAdapter(Context context) {
        folders = new ArrayList();
        bindContext(context);
    }

    /**
     * 创建Adapter时绑定Context。也可以调用此方法更新绑定的Context。
     * 
     * @param context
     */
    public void bindContext(Context context) {
        // config and the folder list both come from UICommand.getCurrentAccount, through two
        // separate calls.
        this.config = UICommand.getCurrentAccount();
        this.context = context;
        loadFolders();
    }

    /*
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return folders.size();
    }

    /*
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return folders.get(position);
    }

    /*
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /*
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = convertView;
        if (itemView == null) {
            // The row is inflated without a parent, so the parent's layout params are not applied
            // to the row root.
            itemView = inflater.inflate(R.layout.notify_config_folder_list_item,
                    null);
            NotifyFolderViewHolder holder = new NotifyFolderViewHolder(this);
            holder.checkIcon = (ImageView) itemView
                    .findViewById(R.id.img_selected);
            holder.nameView = (TextView) itemView
                    .findViewById(R.id.txt_folder_name);
            itemView.setTag(holder);
        }

        // The checked state is recomputed from config on every bind, so recycled rows always match
        // the account.
        boolean checked = config.getFolderNames().contains(
                ((MailFolder) getItem(position)).getKey());

        NotifyFolderViewHolder tag = (NotifyFolderViewHolder) itemView.getTag();
        // The folder is stored in the holder so onFolderToggled can find it from the row view
        // alone.
        tag.folder = (MailFolder) getItem(position);
        tag.nameView.setText(((MailFolder) getItem(position)).getDisplayName());
        tag.checkIcon
                .setImageResource(checked ? R.drawable.img_mail_center_list_item_check_selected
                        : R.drawable.img_mail_center_list_item_check_normal);

        return itemView;
    }

    /**
     * Returns the first folder of the given type, or null; folder is reset after each miss so a
     * loop that finds no match ends with null.
     */
    private MailFolder findFolderByBox(FolderType box, List folders) {
        MailFolder folder = null;
        for (Object folder2 : folders) {
            folder = (MailFolder) folder2;
            if (box == folder.getType()) {
                break;
            }
            folder = null;
        }
        return folder;
    }

    /**
     * Clears and refills the list; this method does not call notifyDataSetChanged.
     */
    public void loadFolders() {
        MailAccount account = UICommand.getCurrentAccount();
        List folders = account.getSelectableFolders();
        this.folders.clear();
        for (Object folder2 : folders) {
            MailFolder folder = (MailFolder) folder2;

            // Custom folders come first, in the order getSelectableFolders returns them.
            if (folder.getType() == FolderType.CUSTOM_BOX) {
                addFolder(folder);
            }
        }

        // The SUB_BOX folder and then the AD_BOX folder follow; addFolder skips either one when it
        // is absent.
        com.netease.mobimail.db.entity.MailFolder folder = findFolderByBox(
                FolderType.SUB_BOX, folders);
        addFolder(folder);
        folder = findFolderByBox(FolderType.AD_BOX, folders);
        addFolder(folder);
    }

    private void addFolder(MailFolder folder) {
        if (folder != null) folders.add(folder);
    }

    /**
     * The view's tag must be the NotifyFolderViewHolder set by getView. The account is saved on every
     * toggle.
     */
    public void onFolderToggled(View view) {
        NotifyFolderViewHolder holder = (NotifyFolderViewHolder) view.getTag();
        List folders = this.config.getFolderNames();
        String key = holder.folder.getKey();

        // checked holds the state before the toggle, so the icon below switches to the opposite
        // state: a folder that was checked now shows the normal icon.
        boolean checked = folders.contains(key);
        if (checked) {
            this.config.removeFolderName(key);
        } else {
            this.config.addFolderName(key);
        }
        DataManager.getInstance().saveAccount(this.config);

        holder.checkIcon
                .setImageResource(checked ? R.drawable.img_mail_center_list_item_check_normal
                        : R.drawable.img_mail_center_list_item_check_selected);
    }

}
