/*
 * Acts on a tapped row of a contact's detail view, using the row's tag to choose the action. Email
 * rows open the compose screen addressed to the contact, and phone rows open the dialer with the
 * number.
 */
package com.netease.mobimail.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.widget.ContactDetailView;

class ContactDetailClickListener implements View.OnClickListener {

    final ContactDetailFragment parent;

    ContactDetailClickListener(ContactDetailFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Untagged rows carry no action, so they are ignored.
        if (v == null || v.getTag() == null) {
            return;
        }

        // The row's filtered content text is used as the address or number.
        String text = ((ContactDetailView)v.findViewById(R.id.content_tv)).getFilteredText().toString();
        String tag = (String) v.getTag();

        if (tag.equals("tag_email")) {
            MailAddress address = new MailAddress(parent.contact.getDisplayNameOrPhone(), text);
            Intent composeIntent = new Intent(parent.getActivity(), MailComposeActivity.class);
            composeIntent.setAction(Intent.ACTION_SEND);
            // The mailto URI combines the contact's display name or phone with the address through
            // MailAddress.toString().
            composeIntent.setData(Uri.parse("mailto:" + address.toString()));
            UICommand.startActivityWithTransition(parent.getActivity(), composeIntent);
        } else if (tag.equals("tag_telephone") || tag.equals("tag_phone")) {
            // A missing dialer app raises ActivityNotFoundException, which is caught and printed.
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text));
                parent.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
    }
}
