/*
 * Copies the string children named type, name, displayName, contentType, description and mode into
 * the matching Attachment fields during Attachment.fromElement.
 */
package com.netease.mobimail.compose;

import com.simple.xml.tree.XmlElement;

class TextFieldsParser implements ElementVisitor {
    final Attachment attachment;

    TextFieldsParser(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public void onElement(String tag, XmlElement element, String attr) {
        // Unlike the int and boolean parsers, this one stores the text even when it is empty,
        // overwriting any earlier value. Names match ignoring case, and unknown names are ignored.
        if ("type".equalsIgnoreCase(attr)) {
            attachment.type = element.getText();
        } else if ("name".equalsIgnoreCase(attr)) {
            attachment.name = element.getText();
        } else if ("displayName".equalsIgnoreCase(attr)) {
            attachment.displayName = element.getText();
        } else if ("contentType".equalsIgnoreCase(attr)) {
            attachment.contentType = element.getText();
        } else if ("description".equalsIgnoreCase(attr)) {
            attachment.description = element.getText();
        } else if ("mode".equalsIgnoreCase(attr)) {
            attachment.mode = element.getText();
        }
    }
}
