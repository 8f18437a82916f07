/*
 * Holds a mail draft and converts it to and from the server's XML object form. toElement writes
 * typed named child elements. fromElement walks the boolean, string and array children with three
 * visitors that write straight into the package-private fields. saveSentCopy is written out but
 * never read back, so a round trip keeps only the fields the visitors handle.
 */
package com.netease.mobimail.compose;

import android.text.TextUtils;

import com.simple.xml.tree.XmlElement;

import java.util.List;

/**
 * 发信草稿
 */
public class MailDraft implements ElementConvertible{

	boolean isHtml;
	/**
	 * Initialised true and changed by nothing in this class, so every serialised draft asks for a
	 * sent copy.
	 */
	private boolean saveSentCopy = true;
	///html或者text格式
	String content;
	String subject;
	String draftId;
	///账户
	String account;
	///收件人，抄送人，密送人
	List to;
	List cc;
	List bcc;
	List attachments;

	public MailDraft() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setHtml(boolean isHtml) {
		this.isHtml = isHtml;
	}

	public List getAttachments() {
		return attachments;
	}

	public void setTo(List to) {
		this.to = to;
	}

	public void setCc(List cc) {
		this.cc = cc;
	}

	public void setBcc(List bcc) {
		this.bcc = bcc;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDraftId() {
		return draftId;
	}

	public void setAttachments(List attachments) {
		this.attachments = attachments;
	}

	@Override
	public XmlElement toElement() {
		XmlElement element = new XmlElement("object");
		// Booleans are written as the text "true" or "false", the form HtmlFlagReader parses back.
		element.addChild(ResponseParser.newBooleanNamedElement("isHtml", String.valueOf(isHtml)));
		element.addChild(ResponseParser.newBooleanNamedElement("saveSentCopy", String.valueOf(saveSentCopy)));
		// Null content and subject become empty strings, so these two elements are present in
		// every output even for a blank draft.
		element.addChild(ResponseParser.newStringNamedElement("content", content != null ? content : ""));
		element.addChild(ResponseParser.newStringNamedElement("subject", subject != null ? subject : ""));
		// id and account are written only when non-empty; a new draft without a draftId carries no
		// id element.
		if(!TextUtils.isEmpty(draftId)){
			element.addChild(ResponseParser.newStringNamedElement("id", draftId));
		}
		if(!TextUtils.isEmpty(account)){
			element.addChild(ResponseParser.newStringNamedElement("account", account));
		}
		// Lists are written only when non-null; an empty list still produces an array element.
		if(to != null) {
			element.addChild(ResponseParser.newArrayElement("to", to));
		}
		if(cc != null) {
			element.addChild(ResponseParser.newArrayElement("cc", cc));
		}
		if(bcc != null) {
			element.addChild(ResponseParser.newArrayElement("bcc", bcc));
		}
		if(attachments != null){
			element.addChild(ResponseParser.newArrayElement("attachments", attachments));
		}

		return element;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void fromElement(XmlElement rootElement) {
		// The three passes cover disjoint child types, so their order doesn't change the result.
		ResponseParser.forEachChild(rootElement, "boolean", new HtmlFlagReader(this));
		ResponseParser.forEachChild(rootElement, "string", new DraftFieldReader(this));
		ResponseParser.forEachChild(rootElement, "array", new DraftRecipientReader(this));
	}
}
