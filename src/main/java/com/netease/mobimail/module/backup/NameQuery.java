/*
 * Query constants for readNames: the generic data URI, seven columns read by indices 0 to 6, and
 * arguments that bind the visible group "1" and the structured name MIME type.
 */
package com.netease.mobimail.module.backup;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

interface NameQuery {

	public static final Uri CONTENT_URI = Data.CONTENT_URI;
	
	public static final String[] PROJECTION = {
		StructuredName.CONTACT_ID, 
		StructuredName.DISPLAY_NAME,
		StructuredName.PREFIX,
		StructuredName.GIVEN_NAME, 
		StructuredName.MIDDLE_NAME, 
		StructuredName.FAMILY_NAME,
		StructuredName.SUFFIX};
	
	public static final String[] SELECTION_ARGS = {
		"1", "vnd.android.cursor.item/name"};
}
