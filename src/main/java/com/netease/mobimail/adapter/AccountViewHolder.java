/*
 * Keeps the icon and name views of one account row, so the row can be rebound without looking them
 * up again.
 */
package com.netease.mobimail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class AccountViewHolder {
    
    protected ImageView icon;
    protected TextView name;
    final AccountListAdapter adapter;

    protected AccountViewHolder(AccountListAdapter adapter) {
        this.adapter = adapter;
    }
    
}
