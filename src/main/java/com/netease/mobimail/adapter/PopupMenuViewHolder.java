/*
 * Caches the label, marker icon and new badge views of one popup menu row; icon and newBadge stay
 * null when the layout does not contain them.
 */
package com.netease.mobimail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class PopupMenuViewHolder {

    TextView label;
    ImageView icon;
    ImageView newBadge;
}
