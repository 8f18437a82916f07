package com.netease.mobimail.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * <p>
 * Description: Holds the views of a contact list item
 * </p>
 * 
 */
public class ContactListViewHolder {

    /**
     * groupName is shown for header rows, and detailView with its children for contact rows.
     * getView switches which of the two is visible.
     */
    protected TextView groupName;
    protected View detailView;

    protected TextView nameView;
    protected TextView addressView;
    protected TextView phoneView;
    protected CheckBox checkBox;

    final ContactListAdapter ownerClass;

    public ContactListViewHolder(ContactListAdapter adapter) {
        ownerClass = adapter;
    }
}
