/*
 * Query constants for readOrganizations over the generic data URI; the arguments bind the visible
 * group "1" and the organization MIME type, and the columns are contact id, company and title.
 */
package com.netease.mobimail.module.backup;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.Data;

interface OrganizationQuery {

	public static final Uri CONTENT_URI = Data.CONTENT_URI;
	
	public static final String[] PROJECTION = {
		Organization.CONTACT_ID,
		Organization.COMPANY,
		Organization.TITLE};
	
	public static final String[] SELECTION_ARGS = {
		"1",
		"vnd.android.cursor.item/organization"
	};
}
