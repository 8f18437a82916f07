/*
 * Shows FileEntry items as file explorer rows, reusing rows through a ListItemHolder kept in the
 * row tag. Each row shows the entry's icon and name. When isChecked is true the row shows the view
 * held in thumbnail and hides title; otherwise title shows the size and time instead. getPath
 * gives callers an entry's name by index.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.util.DateFormatter;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * Description: List view adapter for the file explorer
 * </p>
 */
public class FileExplorerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; getCount treats null as empty, but getItem and getView do not check for
     * null.
     */
    private List items;
    private LayoutInflater inflater;

    /**
     * Constructor
     * 
     * @param context
     * @param items
     */
    public FileExplorerAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemHolder holder = null;
        // Items must be FileEntry objects, or this cast fails.
        FileEntry item = (FileEntry) items.get(position);

        if (convertView == null) {
            convertView = (View) inflater.inflate(R.layout.file_explorer_item,
                    parent, false);

            holder = new ListItemHolder(this);
            // The holder fields map to views as follows: cover holds the icon view, count the file
            // name view, title the file size view and thumbnail the folder view.
            holder.cover = (ImageView) convertView
                    .findViewById(R.id.file_explorer_item_icon);
            holder.count = (TextView) convertView
                    .findViewById(R.id.file_explorer_item_filename);
            holder.title = (TextView) convertView
                    .findViewById(R.id.file_explorer_item_filesize);
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.file_explorer_item_folder);

            convertView.setTag(holder);
        }

        holder = (ListItemHolder) convertView.getTag();

        // Both branches set the icon and name, so a recycled row never keeps another entry's icon
        // or name.
        if (item.isChecked()) {
            holder.title.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);

            holder.cover.setImageDrawable(item.getIcon());
            holder.count.setText(item.getName());
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);

            holder.cover.setImageDrawable(item.getIcon());
            holder.count.setText(item.getName());
            // Formatter turns the byte count into a human-readable unit such as KB, and the
            // timestamp is read as milliseconds since the epoch.
            holder.title.setText(Formatter.formatFileSize(context,
                    item.getSize()) + ", "
                    + DateFormatter.formatDateTimeSeconds(new Date(item.getTimestamp())));
        }
        return convertView;
    }

    /**
     * Get the name of the item at the given index;
     * 
     * @param index
     * @return String
     */
    public String getPath(int index) {
        // Returns the entry name, not a full path; getItem throws for an out-of-range index, so
        // the empty-string fallback covers only a null entry.
        FileEntry item = (FileEntry) this.getItem(index);
        return item != null ? item.getName() : "";
    }
}
