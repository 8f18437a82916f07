/*
 * Element visitor that MailDraft.fromElement runs over each "string" child. It copies the element
 * text into the draft field whose name matches ignoring case, so "ID" fills draftId. Other names
 * are ignored.
 */
package com.netease.mobimail.compose;

import com.simple.xml.tree.XmlElement;

class DraftFieldReader implements ElementVisitor {
	final MailDraft draft;

	DraftFieldReader(MailDraft draft) {
		this.draft = draft;
	}

	@Override
	public void onElement(String rootTag, XmlElement parent, String name) {
		if ("subject".equalsIgnoreCase(name))
			draft.subject = parent.getText();
		else if ("account".equalsIgnoreCase(name))
			draft.account = parent.getText();
		else if ("content".equalsIgnoreCase(name))
			draft.content = parent.getText();
		else if ("id".equalsIgnoreCase(name))
			draft.draftId = parent.getText();
	}
}
