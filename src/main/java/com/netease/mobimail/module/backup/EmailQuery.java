/*
 * Columns that readEmails reads by index from the email data URI: contact id, address, type.
 */
package com.netease.mobimail.module.backup;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;

interface EmailQuery {

	public static final Uri CONTENT_URI = Email.CONTENT_URI;

    public static final String[] PROJECTION = {
        Email.CONTACT_ID,
        Email.ADDRESS,
        Email.TYPE
    };
}
