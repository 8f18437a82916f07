/*
 * Columns that readPhones reads by index from the phone data URI: contact id, number, type.
 */
package com.netease.mobimail.module.backup;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

interface PhoneQuery {

	public static final Uri CONTENT_URI = Phone.CONTENT_URI;
	
	public static final String[] PROJECTION = {
		Phone.CONTACT_ID,
		Phone.NUMBER,
		Phone.TYPE};
}
