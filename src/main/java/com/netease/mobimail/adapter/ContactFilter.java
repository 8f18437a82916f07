/*
 * Filters contacts for ContactAdapter. performFiltering lowercases and trims the typed text and
 * searches the contact index. When nothing matches, it falls back to address suggestions, then
 * trims the list to maxResults. publishResults swaps in the adapter's items and notifies it.
 * convertResultToString turns a chosen contact into the text placed in the input.
 */
package com.netease.mobimail.adapter;

import android.widget.Filter;

import com.netease.mobimail.cache.ContactEntry;
import com.netease.mobimail.cache.ContactIndexFacade;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ContactFilter extends Filter {

    final ContactAdapter adapter;

    ContactFilter(ContactAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // Null or empty input returns results with no values and a zero count, which
        // publishResults turns into an empty list.
        if (constraint == null || constraint.length() == 0) {
            return results;
        }
        String keyword = constraint.toString().toLowerCase(Locale.US).trim();
        List filterd = ContactIndexFacade
                .search(keyword);
        if (null != filterd && filterd.size() > 0) {
            adapter.showDomainSuggestions = false;
        }
        else {
            // No matching contact: fall back to domain suggestions
            filterd = UICommand.getAddressSuggestions(keyword);
            adapter.showDomainSuggestions = true;
        }
        // Keeps only the first maxResults entries: with maxResults 5 and 8 matches, indexes 0 to 4
        // are copied; a non-positive limit publishes nothing.
        if (adapter.maxResults > 0) {
            if (filterd.size() > adapter.maxResults) {
                List subadd = new ArrayList();
                for (int i = 0; i < adapter.maxResults; i++) {
                    subadd.add(filterd.get(i));
                }
                filterd = subadd;
            }
        }
        else
            filterd = null;

        results.values = filterd;
        results.count = filterd == null ? 0 : filterd.size();
        return results;
    }

    protected void publishResults(CharSequence constraint,
            FilterResults results) {
        if (results != null && results.values != null) {
            adapter.items = (List) results.values;
        }
        else {
            adapter.items = new ArrayList();
        }
        // A zero count invalidates the data set instead of reporting a change.
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        }
        else {
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        CharSequence text = "";
        if (resultValue instanceof ContactEntry) {
            ContactEntry contact = ((ContactEntry) resultValue);
            // Formats the contact as a MailAddress and appends a semicolon; any value that is not
            // a ContactEntry converts to an empty string.
            text = new MailAddress(contact.getAddress(), contact.getName())
                    .toString() + ";";
        }
        return text;
    }
}
