/*
 * Columns that readAddresses reads by indices 0 to 7 from the postal address URI; their order must
 * match the cursor indices used there.
 */
package com.netease.mobimail.module.backup;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

interface PostalAddressQuery {

	public static final Uri CONTENT_URI = StructuredPostal.CONTENT_URI;
	
	public static final String[] PROJECTION = {
		StructuredPostal.CONTACT_ID,
		StructuredPostal.POBOX,
		StructuredPostal.STREET,
		StructuredPostal.CITY,
		StructuredPostal.REGION,
		StructuredPostal.POSTCODE,
		StructuredPostal.COUNTRY,
		StructuredPostal.TYPE
	};
}
