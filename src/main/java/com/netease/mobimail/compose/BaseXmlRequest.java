/*
 * Builds the HTTP headers for XML requests from two overridable factory methods: getHeaders
 * collects whatever they return and skips null, so a subclass can drop a header by returning null.
 * Both default to application/xml.
 */
package com.netease.mobimail.compose;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class BaseXmlRequest implements Request {

	@Override
	public Header[] getHeaders() {
		List<Header> headers = new ArrayList<Header>();
		Header accept = createAcceptHeader();
		if (accept != null) {
			headers.add(accept);
		}
		Header contentType = createContentTypeHeader();
		if (contentType != null) {
			headers.add(contentType);
		}

		// toArray is given an array of exact size, so it fills that array rather than allocating a
		// new one; with both headers absent the result is an empty array, not null.
		Header[] array = new Header[headers.size()];
		headers.toArray(array);

		return array;
	}

	protected Header createAcceptHeader() {
		return new BasicHeader("Accept", "application/xml");
	}

	protected Header createContentTypeHeader() {
		return new BasicHeader("Content-Type", "application/xml");
	}

}
