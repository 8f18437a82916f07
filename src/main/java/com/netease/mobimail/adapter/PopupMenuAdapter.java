/*
 * Shows PopupMenuItem entries, each row with the item's text, a marker icon only for the item
 * whose id equals selectedId, and a new badge for items flagged new. The row layout can be chosen
 * per adapter, and the icon and badge views are skipped when the layout does not contain them.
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

import java.util.List;

public class PopupMenuAdapter extends BaseAdapter {

    private final Context context;
    private List items;
    /**
     * Id of the marked item; it starts at 0, so an item with id 0 is marked until setSelectedId is
     * called.
     */
    private int selectedId = 0;
    private int layoutRes;

    /**
     * Constructor
     * 
     * @param items
     */
    public PopupMenuAdapter(Context context, int menuId, List items) {
        this.context = context;
        layoutRes = menuId;
        this.items = items;
    }

    public PopupMenuAdapter(Context context, List items) {
        this(context, R.layout.popup_menu_item, items);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Shown rows are not refreshed here; the change appears on the next getView.
     */
    public void setSelectedId(int id) {
        selectedId = id;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The item's own id is reported, so AdapterView callbacks receive that id.
        return ((PopupMenuItem) items.get(position)).getId();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        PopupMenuViewHolder holder = null;

        if (view == null) {
            // The row is inflated without a parent, so the parent's layout params are not applied
            // to the row root.
            view = LayoutInflater.from(context).inflate(layoutRes, null);

            holder = new PopupMenuViewHolder();
            holder.label = (TextView) view.findViewById(R.id.text);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.newBadge = (ImageView) view.findViewById(R.id.icon_new);
            view.setTag(holder);
        } else {
            holder = (PopupMenuViewHolder) view.getTag();
        }

        holder.label.setText(((PopupMenuItem) items.get(position)).getText());
        if (holder.icon != null) {
            if (selectedId == ((PopupMenuItem) items.get(position)).getId()) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space in the row, while the badge below uses GONE and
                // gives its space up.
                holder.icon.setVisibility(View.INVISIBLE);
            }
        }

        if (holder.newBadge != null) {
            if (((PopupMenuItem) items.get(position)).isNew()) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
