/*
 * Long-press handler that copies a contact detail's shown text to the system clipboard and
 * confirms with a toast. The text is the filtered text of the ContactDetailView child with id
 * content_tv.
 */
package com.netease.mobimail.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ContactDetailView;

class ContactCopyLongClickListener implements View.OnLongClickListener {
    final ContactDetailFragment owner;

    ContactCopyLongClickListener(ContactDetailFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onLongClick(View v) {
        boolean result = false;
        // A null view or a view without a tag returns false. This leaves the long press
        // unconsumed.
        if (v != null && v.getTag() != null) {
            ContactDetailView cdv = (ContactDetailView) v.findViewById(R.id.content_tv);
            String text = cdv.getFilteredText().toString();
            // Before Honeycomb (API 11) only the older text ClipboardManager exists. Newer systems
            // get a plain-text ClipData with no label, and the SuppressLint annotation covers that
            // newer-API branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ((android.text.ClipboardManager) owner.getActivity().getSystemService(
                        Context.CLIPBOARD_SERVICE)).setText(text);
            } else {
                ((ClipboardManager) owner.getActivity().getSystemService(
                        Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
            }
            // Clears the pressed state left by the long press before the toast is shown.
            v.setPressed(false);
            UiUtils.showToast(owner.getActivity(), R.string.copied);
            result = true;
        }
        return result;
    }

}
