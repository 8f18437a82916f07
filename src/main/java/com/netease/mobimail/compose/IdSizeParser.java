/*
 * Reads the id and size int children into an Attachment during Attachment.fromElement.
 */
package com.netease.mobimail.compose;

import android.text.TextUtils;

import com.simple.xml.tree.XmlElement;

class IdSizeParser implements ElementVisitor {
    final Attachment attachment;

    IdSizeParser(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public void onElement(String tag, XmlElement element, String attr) {
        if ("id".equalsIgnoreCase(attr)) {
            String text = element.getText();
            // Empty text keeps -1 or the earlier value. Text that is not a decimal int, such as
            // "12kb", makes Integer.valueOf throw NumberFormatException, which propagates out of
            // fromElement.
            if (!TextUtils.isEmpty(text))
                attachment.id = Integer.valueOf(text);
        } else if ("size".equalsIgnoreCase(attr)) {
            String text = element.getText();
            if (!TextUtils.isEmpty(text))
                attachment.size = Integer.valueOf(text);
        }
    }
}
