/*
 * Builds the XML body for a compose call and reads back only the result code. getEntity writes an
 * "object" document with an optional id, the action and the draft's own object element renamed
 * "attrs". parseResponse passes the parsed root to ResponseParser.getCode and wraps that result in
 * a ProtocolResponse.
 */
package com.netease.mobimail.compose;

import android.text.TextUtils;

import com.simple.xml.tree.XmlDocument;
import com.simple.xml.tree.XmlElement;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class ContinueComposeRequest extends BaseXmlRequest {

	private String messageId = null;
	private String action = "continue";
	private MailDraft draft = null;

	public ContinueComposeRequest(String messageId, String action,
			MailDraft draft) {
		super();
		this.messageId = messageId;
		this.draft = draft;
		// Null or empty action keeps the default "continue".
		if (!TextUtils.isEmpty(action)) {
			this.action = action;
		}
	}

	@Override
	public HttpEntity getEntity() {
		HttpEntity result = null;
		XmlDocument document = new XmlDocument("object");
		// Unlike ForwardRequest, an empty message id leaves the id element out entirely.
		if (!TextUtils.isEmpty(this.messageId)) {
			document.addRootElement(ResponseParser.newStringNamedElement("id", this.messageId));
		}
		document.addRootElement(ResponseParser.newStringNamedElement("action", this.action));
		if (this.draft != null) {
			XmlElement element = draft.toElement();
			// The draft serialises itself through toElement; the "attrs" name attribute marks it
			// as the attributes member of the root object.
			element.setAttribute("name", "attrs");
			document.addRootElement(element);
		}
		try {
			result = new StringEntity(document.toString(), "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getParams() {
		return "func=mbox:compose";
	}

	@Override
	public ProtocolResponse parseResponse(int statusCode, HttpEntity response) {
		XmlElement rootElement = ResponseParser.parseXml(response);
		ProtocolResponse protocolResponse = new ProtocolResponse();
		protocolResponse.setResult(ResponseParser.getCode(rootElement));
		return protocolResponse;
	}

}
