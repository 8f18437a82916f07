package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.guide.GuideFlags;
import com.netease.mobimail.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 邮箱信息面板的列表adapter
 */
public class MailFolderAdapter extends BaseAdapter {
    private MailCenterActivity activity;
    private LayoutInflater inflater;
    private List folders;
    private MailFolder starredFolder;

    private List visibleFolders;
    private MailFolder blankFolder;
    private MailFolder shadowFolder;
    private int defaultType;

    private int dividerIndex;

    /**
     * height is the pixel height of the bottom shadow row, not a view type.
     */
    public MailFolderAdapter(Context context, ListView listview, int height) {
        activity = null;
        inflater = null;
        folders = null;
        starredFolder = null;
        visibleFolders = new ArrayList();

        blankFolder = null;
        shadowFolder = null;
        dividerIndex = 0;

        // Any Context other than MailCenterActivity throws ClassCastException here.
        activity = (MailCenterActivity) context;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Made here rather than read from the account; its key "flaged" is the one getStarredCount
        // queries.
        starredFolder = new MailFolder();
        starredFolder.setDisplayName("星标邮件");
        starredFolder.setKey("flaged");
        starredFolder.setType(FolderType.STARRED_BOX);

        // getView tells the blank and shadow rows apart only by key, so no real folder may use
        // these keys.
        blankFolder = new MailFolder();
        blankFolder.setKey("mailbox_key_blank");

        shadowFolder = new MailFolder();
        shadowFolder.setKey("mailbox_key_shadow");
        defaultType = height;

        // reload needs folders loaded before findFolderByType and getOutBoxCount iterate it.
        reload(true);
    }

    public int getStarredCount() {
        int count = UICommand.getMailsForFolder(UICommand.getCurrentAccount(),
                "flaged").size();
        return count;
    }

    public int getCount() {
        return visibleFolders.size();
    }

    public Object getItem(int position) {
        return visibleFolders.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = createItemView();
        }
        // Placeholder keys are checked before the folder branch, so these rows get no icon, name
        // or count.
        if (((MailFolder) getItem(position)).getKey().equals(
                "mailbox_key_blank")) {
            setItemType(itemView, 2);
        }
        else if (((MailFolder) getItem(position)).getKey().equals(
                "mailbox_key_shadow")) {
            setItemType(itemView, 4);
        }
        else {
            int type = 3;
            // Only the last folder before the blank separator gets the highlighted background.
            if (position == dividerIndex) {
                type = 1;
            }
            setItemType(itemView, type);
            FolderViewHolder viewHolder = (FolderViewHolder) itemView.getTag();
            viewHolder.folder = (MailFolder) getItem(position);
            setFolderIcon(viewHolder.icon, viewHolder.folder.getType());
            viewHolder.nameView.setText(viewHolder.folder.getDisplayName());
            int count = UICommand.getUnreadMailCount(
                    UICommand.getCurrentAccount(), viewHolder.folder.getKey());
            // Drafts show their total mail count; every other folder shows its unread count.
            if (viewHolder.folder.getType() == FolderType.DRAFT_BOX)
                count = UICommand.getMailCount(UICommand.getCurrentAccount(),
                        viewHolder.folder.getKey());
            if (count > 0) {
                viewHolder.countView.setText((new StringBuilder()).append(count)
                        .toString());
                viewHolder.countView.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.countView.setVisibility(View.GONE);
            }
            // The new marker shows only for key "归档" while guide flag 16 is set and flag 4 is not.
            // Both branches run so recycled views reset it.
            if (viewHolder.folder.getKey().equals("归档")
                    && GuideFlags.getInstance().isGuidePending(16)
                    && !GuideFlags.getInstance().isGuidePending(4)) {
                viewHolder.newIcon.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.newIcon.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    // itemType: 1 highlighted folder, 2 divider, 3 folder, 4 bottom shadow
    private void setItemType(View itemView, int itemType) {
        // 8 is View.GONE and 0 is View.VISIBLE.
        FolderViewHolder viewHolder = (FolderViewHolder) itemView.getTag();
        if (itemType == 2) {
            int dividerHeight = UiUtils.dpToPx(1);
            viewHolder.icon.setVisibility(8);
            viewHolder.nameView.setVisibility(8);
            viewHolder.countView.setVisibility(8);
            // A null folder makes getFolderOf return null for placeholder rows.
            viewHolder.folder = null;
            itemView
                    .setBackgroundResource(R.drawable.bg_mail_folder_type_divider);
            // The divider is one dp high.
            setItemHeight(itemView, dividerHeight);
        }
        else if (itemType == 4) {
            // Comes from the constructor's height argument.
            int height = defaultType;
            viewHolder.icon.setVisibility(8);
            viewHolder.nameView.setVisibility(8);
            viewHolder.countView.setVisibility(8);
            viewHolder.folder = null;
            setItemHeight(itemView, height);
            itemView.setBackgroundResource(R.drawable.bg_mail_folder);
        }
        else {
            int height = activity.getResources().getDimensionPixelSize(
                    R.dimen.mail_folder_list_item_height);
            // Restores views hidden when this recycled view last showed a placeholder row.
            viewHolder.icon.setVisibility(0);
            viewHolder.nameView.setVisibility(0);
            viewHolder.countView.setVisibility(0);
            setItemHeight(itemView, height);
            if (itemType == 1)
                itemView
                        .setBackgroundResource(R.drawable.bg_mail_folder_list_item_special);
            else
                itemView
                        .setBackgroundResource(R.drawable.bg_mail_folder_list_item);
        }
    }

    /**
     * Reuses existing params. Otherwise it creates AbsListView params, with -1 meaning
     * MATCH_PARENT width.
     */
    private void setItemHeight(View view, int height) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
        else {
            view.setLayoutParams(new android.widget.AbsListView.LayoutParams(
                    -1, height));
        }
    }

    private View createItemView() {
        // Inflated with no root, so the view has no layout params until setItemHeight adds them.
        View view = inflater.inflate(R.layout.mail_folder_list_item, null);
        FolderViewHolder viewHolder = new FolderViewHolder(this);
        viewHolder.icon = (ImageView) view
                .findViewById(R.id.mail_folder_list_item_icon);
        viewHolder.nameView = (TextView) view
                .findViewById(R.id.mail_folder_list_item_name);
        viewHolder.countView = (TextView) view
                .findViewById(R.id.mail_folder_list_item_TxtNum);
        viewHolder.newIcon = (ImageView) view
                .findViewById(R.id.mail_folder_list_item_new);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Returns the first folder of the type, or null, which addFolder ignores.
     */
    private MailFolder findFolderByType(FolderType folderType) {
        for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
            MailFolder folder = (MailFolder) iterator.next();
            if (folderType == folder.getType())
                return folder;
        }
        return null;
    }

    /**
     * Row order: inbox, starred (non-Gmail with starred mail), outbox (non-empty), drafts, sent,
     * custom folders, blank, subscriptions, ads, spam, trash, shadow.
     */
    public void reload(boolean reloadFolder) {
        if (reloadFolder)
            loadFolders();
        boolean hasStarred = getStarredCount() > 0;
        boolean hasOutBox = getOutBoxCount() > 0;
        visibleFolders.clear();
        addFolder(findFolderByType(FolderType.IN_BOX));
        if (!UICommand.isGmailAddress(UICommand.getCurrentAccount().getEmail())
                && hasStarred)
            addFolder(starredFolder);
        if (hasOutBox)
            addFolder(findFolderByType(FolderType.OUT_BOX));
        addFolder(findFolderByType(FolderType.DRAFT_BOX));
        addFolder(findFolderByType(FolderType.SENT_BOX));
        for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
            MailFolder folder = (MailFolder) iterator.next();
            if (folder.getType() == FolderType.CUSTOM_BOX)
                addFolder(folder);
        }

        // For example, inbox, drafts, sent and two custom folders give 4. With no folders added it
        // is -1 and no row is highlighted.
        dividerIndex = visibleFolders.size() - 1;
        addFolder(blankFolder);
        addFolder(findFolderByType(FolderType.SUB_BOX));
        addFolder(findFolderByType(FolderType.AD_BOX));
        addFolder(findFolderByType(FolderType.SPAM_BOX));
        addFolder(findFolderByType(FolderType.TRASH_BOX));
        addFolder(shadowFolder);
        notifyDataSetChanged();
    }

    private void addFolder(MailFolder folder) {
        if (folder != null)
            visibleFolders.add(folder);
    }

    private void setFolderIcon(ImageView iconView, FolderType folderType) {
        if (folderType == FolderType.IN_BOX)
            iconView.setBackgroundResource(R.drawable.mail_folder_type_inbox);
        else if (folderType == FolderType.DRAFT_BOX)
            iconView.setBackgroundResource(R.drawable.mail_folder_type_draft);
        else if (folderType == FolderType.CUSTOM_BOX)
            iconView.setBackgroundResource(R.drawable.mail_folder_type_custom);
        else if (folderType == FolderType.SENT_BOX)
            iconView.setBackgroundResource(R.drawable.mail_folder_type_sent);
        else if (folderType == FolderType.TRASH_BOX)
            iconView.setBackgroundResource(R.drawable.mail_folder_type_deleted);
        else if (folderType == FolderType.SPAM_BOX)
            iconView.setBackgroundResource(R.drawable.mail_folder_type_spam);
        else if (folderType == FolderType.AD_BOX)
            iconView.setBackgroundResource(R.drawable.mail_folder_type_ads);
        else if (folderType == FolderType.SUB_BOX)
            iconView
                    .setBackgroundResource(R.drawable.mail_folder_type_subscribe);
        else if (folderType == FolderType.STARRED_BOX)
            iconView.setBackgroundResource(R.drawable.mail_folder_type_flaged);
        else if (folderType == FolderType.OUT_BOX)
            iconView.setBackgroundResource(R.drawable.mail_folder_type_out);
    }

    private void loadFolders() {
        List localList = UICommand.getCurrentAccount().getFolders();
        folders = localList;
    }

    public MailFolder getFolderOf(View view) {
        return view.getTag() != null ? ((FolderViewHolder) view.getTag()).folder
                : null;
    }

    /**
     * Counts only the first outbox folder found, and gives 0 when there is none.
     */
    private int getOutBoxCount() {
        int count = 0;
        for (Iterator iterator = folders.iterator(); iterator.hasNext(); iterator
                .hasNext()) {
            MailFolder f = (MailFolder) iterator.next();
            if (f.getType() != FolderType.OUT_BOX)
                continue;
            count = UICommand.getMailsForFolder(UICommand.getCurrentAccount(),
                    f.getKey()).size();
            break;
        }

        return count;
    }
}
