/*
 * A vCard line that holds its value as raw, still-escaped text.
 */
package com.netease.mobimail.carddav.vcard;

import android.text.TextUtils;

public class SimpleVCardLine extends VCardLine {
	private String encodedValue;
	
	public SimpleVCardLine(String name) {
		this(null, name, null, null);
	}

	public SimpleVCardLine(String group, String name, String params, String encodedValue) {
		super(group, name, params);
		this.encodedValue = encodedValue;
	}

	public String getEncodedValue() {
		return encodedValue;
	}

	public void setEncodedValue(String encodedValue) {
		this.encodedValue = encodedValue;
	}

	@Override
	public String toString() {
		String ret = super.toString();
		// "FN" with the value "Ann" gives "FN:Ann"; with no name, only the value is returned.
		if (!TextUtils.isEmpty(ret)) {
			ret += ":" + encodedValue;
		} else {
			ret = encodedValue;
		}
		return ret;
	}

}
