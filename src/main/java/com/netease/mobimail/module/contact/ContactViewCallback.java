package com.netease.mobimail.module.contact;

import com.netease.mobimail.db.entity.ContactCard;

/**
 * The screen that holds a contact for the contact fragments (ContactViewActivity on phones,
 * ContactViewTabletActivity on tablets): the contact and its mail address, whether it is new,
 * personal (editable) and opened from a mail; showInfo opens the edit form, switchToEdit goes back
 * to the details after a save.
 */
public interface ContactViewCallback {
	ContactCard getContact();

	String getEmail();

	boolean isNewContact();

	boolean isPersonal();

	boolean isFromRead();

	void showInfo();

	void switchToEdit();
}
