/*
 * Supplies email address suggestions for an auto-complete field. domains starts as MailUtils'
 * common mail domains; AutoCompleteFilter combines typed text with them and replaces items when it
 * publishes, and getView then shows each item's text in the configured row layout.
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
import android.widget.TextView;

import com.netease.mobimail.util.MailUtils;

import java.util.List;

/**
 * 邮箱地址自动填充Adapter
 */
@SuppressWarnings("unchecked")
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	/** 邮箱后缀列表 */
	String[] domains;
	/** 显示在列表的自动匹配的结果 */
	List items;
	/** item的布局 */
	private int itemLayoutId;
	/** item布局中显示字符串的文本id */
	private int textViewId = 0;
	/** 显示的最大个数 */
	int maxResults;
	private LayoutInflater inflater;

	/** 自动匹配的过滤器 */
	private AutoCompleteFilter filter;
	
	/**
	 * textViewResourceId is used as the row layout and dropdownViewResourceId as the TextView id
	 * inside it, so callers must pass them in that order.
	 */
	public AutoCompleteAdapter(Context context, int textViewResourceId, int dropdownViewResourceId, int maxResults) {
        init(context, textViewResourceId, dropdownViewResourceId, maxResults);
    }
	
	/**
	 * Replaces the suffixes used by the next filtering pass; null makes the filter return no
	 * results.
	 */
	public void setDomains(String[] domains) {
		this.domains = domains;
	}
	
	private void init(Context context, int itemLayoutId, int textViewId, int length) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemLayoutId = itemLayoutId;
		this.textViewId = textViewId;
		this.maxResults = length;
		domains = MailUtils.getCommonMailDomains();
	}
	
	@Override
	public int getCount() {
		// items stays null until the filter first publishes, so the list reads as empty until
		// then.
		if (items == null) {
			Log.e("MailAutoCompleteAdapter", "NullPointerException at getCount");
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, convertView, parent, itemLayoutId);
	}
	
	private View createItemView(int position, View convertView,
            ViewGroup parent, int resource) {
        View view;
        TextView text;

        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            // A textViewId of 0 means the whole row view must itself be a TextView.
            if (textViewId == 0) {
                text = (TextView) view;
            } else {
                text = (TextView) view.findViewById(textViewId);
            }
        } catch (ClassCastException e) {
        	Log.e("MailAutoCompleteAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "MailAutoCompleteAdapter requires the resource ID to be a TextView", e);
        }

        Object item = getItem(position);
        // CharSequence items keep their styling; other items show their toString.
        if (item instanceof CharSequence) {
            text.setText((CharSequence)item);
        } else {
            text.setText(item.toString());
        }

        return view;
    }

	@Override
	public Filter getFilter() {
		// Created on first request and then reused, so the widget always filters through the same
		// instance.
		if (filter == null) {
			filter = new AutoCompleteFilter(this);
		}
		return filter;
	}

}
