/*
 * Element visitor that MailDraft.fromElement runs over each "boolean" child. It sets draft.isHtml
 * from the element named isHtml, matched ignoring case.
 */
package com.netease.mobimail.compose;

import android.text.TextUtils;

import com.simple.xml.tree.XmlElement;

class HtmlFlagReader implements ElementVisitor {
	final MailDraft draft;

	HtmlFlagReader(MailDraft draft) {
		this.draft = draft;
	}

	@Override
	public void onElement(String rootTag, XmlElement parent, String name) {
		if ("isHtml".equalsIgnoreCase(name)) {
			String value = parent.getText();
			// Empty text leaves isHtml unchanged. Boolean.valueOf is true only for "true" in any
			// case, so text such as "yes" or "1" sets false.
			if (!TextUtils.isEmpty(value)) {
				draft.isHtml = Boolean.valueOf(value).booleanValue();
			}
		}
	}
}
