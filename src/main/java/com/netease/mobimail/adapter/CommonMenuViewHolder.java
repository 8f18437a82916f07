package com.netease.mobimail.adapter;

import android.widget.TextView;

/**
 * <p>
 * Description: Holds the views of a common menu item
 * </p>
 * 
 */
class CommonMenuViewHolder {

    /**
     * Reference to the adapter that created the holder, set once.
     */
    final CommonMenuAdapter ownerClass;

    CommonMenuViewHolder(CommonMenuAdapter ownerClass) {
        this.ownerClass = ownerClass;
    }

    TextView label;
}
