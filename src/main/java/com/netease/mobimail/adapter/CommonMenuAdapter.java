/*
 * Shows each item of a caller-supplied list as one line of text, reusing rows through a
 * CommonMenuViewHolder stored in the row's tag. Items must be Strings, because getView casts them.
 * The constructor keeps the given list reference, so changes to that list show on the next redraw.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.mobimail.R;

import java.util.List;

/**
 * <p>
 * Description: Adapter for a simple text menu
 * </p>
 * 
 */
public class CommonMenuAdapter extends BaseAdapter {

    private List items;
    Context context;

    /**
     * Constructor
     * 
     * @param context
     */
    public CommonMenuAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /*
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return items.size();
    }

    /*
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return items.get(position);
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
        View view = convertView;
        if (view == null) {
            // The row is inflated without a parent, so the parent's layout params are not applied
            // to the row root.
            view = inflater.inflate(R.layout.common_menu_item, null);

            CommonMenuViewHolder holder = new CommonMenuViewHolder(this);
            holder.label = (TextView) view.findViewById(R.id.tv_text);

            view.setTag(holder);
        }

        CommonMenuViewHolder holder = (CommonMenuViewHolder) view.getTag();
        holder.label.setText((String) getItem(position));

        return view;
    }
}
