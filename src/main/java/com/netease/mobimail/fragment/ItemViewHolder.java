/*
 * Holder stored as an attachment row's view tag, caching its views; ImageLoadTask uses the
 * thumbnail's own tag as a path-or-bitmap slot.
 */
package com.netease.mobimail.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.db.entity.MailAttachment;

class ItemViewHolder {
    final MailReadFragment fragment;

    ItemViewHolder(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    ImageView badge;
    ImageView avatar;
    TextView titleView;
    String summaryText;
    MailAttachment contact;
    ImageView thumbnail;
}
