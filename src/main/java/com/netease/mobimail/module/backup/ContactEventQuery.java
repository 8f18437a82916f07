/*
 * Query constants for readEvents: the generic data URI, three columns read by index, and arguments
 * that bind the visible group, the event MIME type and the birthday type in placeholder order.
 */
package com.netease.mobimail.module.backup;

import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;

interface ContactEventQuery {

	public static final Uri CONTENT_URI = Data.CONTENT_URI;

    public static final String[] PROJECTION = {
        ContactsContract.CommonDataKinds.Event.CONTACT_ID,
        ContactsContract.CommonDataKinds.Event.START_DATE,
        ContactsContract.CommonDataKinds.Event.TYPE
    };
    
    public static final String[] SELECTION_ARGS = {
    		"1", 
    		ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, 
    		String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
    };
}
