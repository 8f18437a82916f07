/*
 * Builds full email addresses from typed text and the adapter's domain suffixes on the filter's
 * worker thread, then swaps the adapter's items when the results are published.
 */
package com.netease.mobimail.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 根据搜索字符串过滤mailAddr
 */
class AutoCompleteFilter extends Filter {
	
	final AutoCompleteAdapter owner;
	
    AutoCompleteFilter(AutoCompleteAdapter owner) {
		this.owner = owner;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults fResults = new FilterResults();
        // Empty input or a null domain list yields an empty result with count 0.
        if (constraint != null && constraint.length() != 0 && this.owner.domains != null) {
            String origText = constraint.toString().toLowerCase(Locale.US).trim();
            ArrayList<String> filted = new ArrayList<String>();
            if (!origText.contains("@")) {
            	for (String one : this.owner.domains) {
					filted.add(origText + one);
				}
            } else {
            	int index = origText.indexOf("@");
            	if (index > 0) {
	            	String pre = origText.substring(0, index);
	            	String post = origText.substring(index);

	            	for (String one : this.owner.domains) {
						if(one.startsWith(post) && !one.equals(post)) {
							filted.add(pre + one);
						}
					}
            	}
            }
            
            List<String> results;
			// Results are cut to the first maxResults; a limit of 0 or less gives null values and
			// count 0.
			if (this.owner.maxResults > 0) {
				int len = filted.size();
				if (len > this.owner.maxResults) {
					results = new ArrayList<String>();
					for (int i = 0; i < this.owner.maxResults; ++i) {
						results.add(filted.get(i));
					}
				} else {
					results = filted;
				}
			} else {
				results = null;
			}
            fResults.values = results;
            fResults.count = results == null ? 0 : results.size();
        }
        return fResults;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults result) {
		// 同步过滤器的结果到适配器中
        if (result != null && result.values != null) {
        	this.owner.items = (List)result.values;
        } else {
        	this.owner.items = new ArrayList();
        }
		// A count of 0 invalidates the list rather than just refreshing it.
		if (result.count > 0) {
			this.owner.notifyDataSetChanged();
		} else {
			this.owner.notifyDataSetInvalidated();
		}
	}

}
