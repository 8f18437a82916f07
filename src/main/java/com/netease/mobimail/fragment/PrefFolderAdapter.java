package com.netease.mobimail.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.db.entity.MailFolder;

import java.util.List;

/**
 * Rows of the folder picker (PrefFolderFragment): one per folder, the chosen one checked.
 */
class PrefFolderAdapter extends BaseAdapter {

    final PrefFolderFragment fragment;
    final List<MailFolder> folders;
    int selected;

    PrefFolderAdapter(PrefFolderFragment fragment, List<MailFolder> folders, int selected) {
        this.fragment = fragment;
        this.folders = folders;
        this.selected = selected;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_config_folder_list_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.txt_folder_name)).setText(folders.get(position).getDisplayName());
        ((ImageView) view.findViewById(R.id.img_selected)).setBackgroundResource(position == selected
                ? R.drawable.img_mail_center_list_item_check_selected : R.drawable.img_mail_center_list_item_check_normal);
        return view;
    }

    /**
     * Checks the row and hands its folder to the page.
     */
    void selectItem(int position) {
        selected = position;
        notifyDataSetChanged();
        fragment.selectFolder(folders.get(position));
    }
}
