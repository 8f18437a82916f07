/*
 * Stores the HTTP response headers for lookup by name, ignoring case.
 */
package com.netease.mobimail.carddav;

import org.apache.http.Header;

/**
 * 用来存储http请求的返回的http header信息
 * 
 */
public class HeaderHolder extends DavResult {
	protected Header[] headers;

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public Header getHeader(String name) {
		Header ret = null;
		Header[] list = headers;
		// setHeaders must run first, since a null array throws here; the first match or null is
		// returned.
		for (Header h : list) {
			if (h.getName().equalsIgnoreCase(name)) {
				ret = h;
				break;
			}
		}
		return ret;
	}
}
