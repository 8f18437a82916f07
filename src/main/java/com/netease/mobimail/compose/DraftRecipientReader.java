/*
 * Element visitor that MailDraft.fromElement runs over each "array" child. It fills to, cc and bcc
 * as String lists and attachments as Attachment lists, replacing whatever list the draft held.
 * Names match ignoring case, and other names are ignored.
 */
package com.netease.mobimail.compose;

import com.simple.xml.tree.XmlElement;

class DraftRecipientReader implements ElementVisitor {
	final MailDraft draft;

	DraftRecipientReader(MailDraft draft) {
		this.draft = draft;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onElement(String rootTag, XmlElement parent, String name) {
		if ("to".equalsIgnoreCase(name))
			draft.to = ResponseParser.parseList(parent, String.class);
		else if ("cc".equalsIgnoreCase(name))
			draft.cc = ResponseParser.parseList(parent, String.class);
		else if ("bcc".equalsIgnoreCase(name))
			draft.bcc = ResponseParser.parseList(parent, String.class);
		else if ("attachments".equalsIgnoreCase(name))
			draft.attachments = ResponseParser.parseList(parent, Attachment.class);
	}
}
