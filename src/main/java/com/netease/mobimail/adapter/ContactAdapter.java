/*
 * Drives a contact autocomplete list. ContactFilter fills items and sets showDomainSuggestions on
 * each query. bindView turns each ContactEntry into a row, showing either an address line and a
 * name line or a single domain-suggestion line, with a recent-contact icon when UICommand reports
 * one. Rows are recycled through a ContactViewHolder kept in the view's tag.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.cache.ContactEntry;
import com.netease.mobimail.command.UICommand;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements Filterable {
    private ContactFilter filter;

    private LayoutInflater inflater;

    /**
     * Set by ContactFilter.publishResults and null until then, which getCount reports as zero
     * rows.
     */
    List items;

    private int itemLayout;
    private int primaryTextId = 0;
    private int secondaryTextId = 0;
    /**
     * Caps the number of results the filter keeps; zero or less makes every filter pass publish no
     * rows.
     */
    int maxResults;
    /**
     * Set by the filter on each query and read while binding, so all rows of one result set use
     * the same layout mode.
     */
    boolean showDomainSuggestions = false;

    public ContactAdapter(Context context, int itemLayout, int entryId,
            int addressId, int maxResults) {
        init(context, itemLayout, entryId, addressId, maxResults);
    }

    private void init(Context context, int itemLayout, int entryId,
            int addressId, int maxResults) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayout = itemLayout;
        this.primaryTextId = entryId;
        this.secondaryTextId = addressId;
        this.maxResults = maxResults;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Does not guard against a null items list; only getCount checks it.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, itemLayout);
    }

    private View bindView(final int position, View view, ViewGroup parent,
            int resource) {
        // Child views are looked up only when a new row is inflated; recycled rows reuse the
        // holder stored in their tag.
        if (view == null) {
            view = inflater.inflate(resource, parent, false);
            ContactViewHolder holder = new ContactViewHolder(this);
            try {
                holder.nameView = (TextView) view
                        .findViewById(primaryTextId);
                holder.addressView = (TextView) view
                        .findViewById(secondaryTextId);
                holder.recentIcon = (ImageView) view
                        .findViewById(R.id.contact_recent);
                holder.domainView = (TextView) view
                        .findViewById(R.id.contact_domain_suggestion);
            } catch (ClassCastException e) {
                // In case there is a failure, provide a helpful message and
                // stop.
                Log.e("MailComposeContactAdapter",
                        "You must supply a resource ID for a TextView");
                throw new IllegalStateException(
                        "MailComposeContactAdapter requires the resource ID to be a TextView",
                        e);
            }
            view.setTag(holder);
        }

        ContactViewHolder viewHolder = (ContactViewHolder) view.getTag();

        Object object = getItem(position);
        // A row whose item is not a ContactEntry keeps whatever it was last bound to.
        if (object instanceof ContactEntry) {
            // Domain mode hides both contact lines and shows the entry's name in the domain view.
            if (showDomainSuggestions) {
                viewHolder.nameView.setVisibility(View.GONE);
                viewHolder.addressView.setVisibility(View.GONE);
                viewHolder.domainView.setVisibility(View.VISIBLE);
                viewHolder.domainView.setText(((ContactEntry) object).getName());
            }
            else {
                viewHolder.nameView.setVisibility(View.VISIBLE);
                viewHolder.addressView.setVisibility(View.VISIBLE);
                viewHolder.domainView.setVisibility(View.GONE);
                // In contact mode the primary view shows the address and the secondary view shows
                // the name.
                viewHolder.nameView
                        .setText(((ContactEntry) object).getAddress());
                viewHolder.addressView
                        .setText(((ContactEntry) object).getName());
            }
            // Visibility is set in both branches because a recycled row may still show the icon
            // from an earlier entry.
            if (UICommand.isRecentContact((ContactEntry) object)) {
                viewHolder.recentIcon.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.recentIcon.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused, and it writes to this adapter's items and
        // flags.
        if (filter == null) {
            filter = new ContactFilter(this);
        }
        return filter;
    }
}
