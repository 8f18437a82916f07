/*
 * Holds the four child views of one contact row, looked up once when the row is inflated and
 * reused through the view's tag by ContactAdapter.
 */
package com.netease.mobimail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ContactViewHolder {

    protected TextView nameView;

    protected TextView addressView;

    protected ImageView recentIcon;

    protected TextView domainView;

    final ContactAdapter adapter;

    public ContactViewHolder(ContactAdapter adapter) {
        super();
        this.adapter = adapter;
    }

}
