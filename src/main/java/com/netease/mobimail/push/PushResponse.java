/*
 * Wraps one parsed push frame and marks it failed when the root tag is 'error' or the root has an
 * 'error' child. The whole document text is kept as errorMessage. code holds the size passed in by
 * the reader.
 */
package com.netease.mobimail.push;

import android.util.Log;

import com.simple.xml.tree.XmlDocument;
import com.simple.xml.tree.XmlElement;

public class PushResponse {
	private XmlDocument xml;
	private int code;
	private boolean failed;
	private String errorMessage = "";
	
	public PushResponse(int code,XmlDocument response) {
		this.code = code;
		this.xml = response;
		
		String root = response.getRoot().getTagName();
		
		XmlElement errors = response.findRootChild( "error" );
		if( response == null || errors !=  null || root.equalsIgnoreCase("error")) {
			this.failed = true;
			this.errorMessage = response.toString();
			Log.w("PushResponse",
					"push response error : " + this.errorMessage);
		}
	}
	
	public XmlDocument getXml() {
		return this.xml;
	}
	
	public boolean hasError() {
		return this.failed;
	}
}
