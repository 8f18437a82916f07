/*
 * Builds the XML body for a forward call, then delegates response parsing to
 * ResponseParser.parseResponse. The constructor keeps a default for each of action, mode and the
 * two quote strings whenever the argument is null or empty. getEntity writes them as named string
 * elements, followed by the draft's object element renamed "attrs" when a draft is given.
 */
package com.netease.mobimail.compose;

import android.text.TextUtils;

import com.simple.xml.tree.XmlDocument;
import com.simple.xml.tree.XmlElement;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class ForwardRequest extends BaseXmlRequest {

	private String messageId = null;
	private String action = "continue";
	private MailDraft draft = null;
	/**
	 * Defaults used when the constructor gets null or empty values: mode "quote", and a single
	 * space for both quote markers.
	 */
	private String mode = "quote";
	private String quoteStart = " ";
	private String quoteEnd = " ";

	public ForwardRequest(String messageId, String action, MailDraft draft, String mode, String quoteStart,
			String quoteEnd) {
		super();
		this.messageId = messageId;
		this.draft = draft;
		// TextUtils.isEmpty is true for null and for "", so passing either keeps the default shown
		// on the field.
		if (!TextUtils.isEmpty(action)) {
			this.action = action;
		}
		if (!TextUtils.isEmpty(mode)) {
			this.mode = mode;
		}
		if (!TextUtils.isEmpty(quoteStart)) {
			this.quoteStart = quoteStart;
		}
		if (!TextUtils.isEmpty(quoteEnd)) {
			this.quoteEnd = quoteEnd;
		}

	}

	@Override
	public HttpEntity getEntity() {
		HttpEntity result = null;
		try {
			XmlDocument document = new XmlDocument("object");
			// The id element is added even when messageId is null or empty, unlike
			// ContinueComposeRequest.
			document.addRootElement(ResponseParser.newStringNamedElement("id", this.messageId));
			document.addRootElement(ResponseParser.newStringNamedElement("action", this.action));
			document.addRootElement(ResponseParser.newStringNamedElement("mode", this.mode));
			// The quote markers go out under the element names quoteHTMLStart and quoteHTMLEnd.
			document.addRootElement(ResponseParser.newStringNamedElement("quoteHTMLStart", this.quoteStart));
			document.addRootElement(ResponseParser.newStringNamedElement("quoteHTMLEnd", this.quoteEnd));
			if (this.draft != null) {
				XmlElement element = draft.toElement();
				element.setAttribute("name", "attrs");
				document.addRootElement(element);
			}
			// If the UTF-8 charset is rejected, the catch prints the trace and the method returns
			// null.
			result = new StringEntity(document.toString(), "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getParams() {
		return "func=mbox:forwardMessages";
	}

	@Override
	public ProtocolResponse parseResponse(int statusCode, HttpEntity response) {
		// Parsing goes through the shared ResponseParser path rather than reading only the code as
		// ContinueComposeRequest does.
		return ResponseParser.parseResponse(response);
	}

}
