/*
 * Reads the inlined and deleted boolean children into an Attachment during Attachment.fromElement.
 */
package com.netease.mobimail.compose;

import android.text.TextUtils;

import com.simple.xml.tree.XmlElement;

class FlagsParser implements ElementVisitor {
    final Attachment attachment;

    FlagsParser(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public void onElement(String tag, XmlElement element, String attr) {
        // The constant goes first, so a child with no name attribute (attr null) matches nothing.
        // Empty text keeps the current flag. Any text other than "true" in any case sets false,
        // e.g. "TRUE" gives true and "yes" gives false.
        if ("inlined".equalsIgnoreCase(attr)) {
            String text = element.getText();
            if (!TextUtils.isEmpty(text))
                attachment.inlined = Boolean.valueOf(text);
        } else if ("deleted".equalsIgnoreCase(attr)) {
            String text = element.getText();
            if (!TextUtils.isEmpty(text))
                attachment.deleted = Boolean.valueOf(text);
        }
    }
}
