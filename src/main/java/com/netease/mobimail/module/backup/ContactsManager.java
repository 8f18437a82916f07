/*
 * Backs up and restores device contacts through the Android contacts provider. loadContacts runs
 * six readers, each querying one kind of data row from contacts in visible groups. Each reader
 * merges its rows into a ContactCard kept in contactMap under the row's contact id, and the map is
 * then drained into a list and cleared. saveContacts goes the other way: each card becomes a raw
 * contact insert followed by data row inserts that refer back to it, applied in batches. The Query
 * interfaces in this package supply the URIs, column orders and selection arguments that the
 * readers index into.
 */
package com.netease.mobimail.module.backup;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.vcard.property.AddressProperty;
import com.netease.mobimail.vcard.property.NameProperty;
import com.netease.mobimail.vcard.property.StringListProperty;
import com.netease.mobimail.vcard.property.TextValueProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactsManager {
	
	/**
	 * Created lazily by getInstance; the constructor is public as well, so other instances can
	 * also exist.
	 */
	private static ContactsManager instance;
	private ContentResolver resolver;
	/**
	 * Maps the contact id, read as a string, to its ContactCard; it is shared by the read methods
	 * and filled only while loadContacts runs.
	 */
	private HashMap contactMap;
	
	/**
	 * With a null context neither field is set, so any later query or load throws
	 * NullPointerException.
	 */
	public ContactsManager(Context context) {
		if (context != null) {
			resolver = context.getContentResolver();
			contactMap = new HashMap();
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance, built from
	 * MailUtils.getAppContext().
	 */
	public static synchronized ContactsManager getInstance() {
		if (instance == null) {
			instance = new ContactsManager(MailUtils.getAppContext());
		}
		return instance;
	}
	
	public int getContactCount() {
		// Counts rows of the aggregated Contacts table with no selection, so unlike loadContacts
		// it also counts contacts outside visible groups.
		Cursor cursor = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
		final int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public List loadContacts() {
		List contacts = new ArrayList();
		// All readers must finish before the map is drained; each one creates a card for an id it
		// has not seen, so a contact that has only a phone row still yields a card.
		readNames();
		readPhones();
		readEmails();
		readAddresses();
		readOrganizations();
		readEvents();
		Iterator iterator = contactMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			String id = (String)entry.getKey();
			contacts.add((ContactCard)entry.getValue());
		}
		// Clearing lets the next call start from an empty map while the cards live on in the
		// returned list, whose order follows HashMap iteration rather than contact id.
		contactMap.clear();
		return contacts;
	}
	
	private void readNames() {
		// The selection arguments bind "1" for the visible group and the structured name MIME
		// type; the cursor indices below follow NameQuery.PROJECTION.
		Cursor cursor = resolver.query(
				NameQuery.CONTENT_URI, 
				NameQuery.PROJECTION, 
				Contacts.IN_VISIBLE_GROUP + " = ? AND " + 
				Data.MIMETYPE + " = ?", 
				NameQuery.SELECTION_ARGS, 
				null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String number = cursor.getString(1);
			String prefix = cursor.getString(2);
			String given = cursor.getString(3);
			String additional = cursor.getString(4);
			String family = cursor.getString(5);
			String suffix = cursor.getString(6);
			ContactCard contactCard = (ContactCard)contactMap.get(id);
			if (contactCard == null) {
				contactCard = new ContactCard(true);
			}
			
			if (number != null) {
				contactCard.setPrimaryPhoneNumber(number);
			}
			
			// Only non-null columns are copied, so missing name parts stay unset.
			NameProperty nameProperty = new NameProperty();
			if (prefix != null) {
				nameProperty.setPrefix(prefix);
			}
			
			if (given != null) {
				nameProperty.setGivenName(given);
			}
			
			if (additional != null) {
				nameProperty.setAdditionalName(additional);
			}
			
			if (family != null) {
				nameProperty.setFamilyName(family);
			}
			
			if (suffix != null) {
				nameProperty.setSuffix(suffix);
			}
			
			// The name is stored through setAddress; saveContacts reads it back with getAddress to
			// build the structured name row.
			contactCard.setAddress(nameProperty);
			contactMap.put(id, contactCard);
		}
		cursor.close();
	}
	
	private void readPhones() {
		// Phone.CONTENT_URI already limits rows to phone data, so only the visible-group condition
		// is needed and no arguments are bound.
		Cursor cursor = resolver.query(
				PhoneQuery.CONTENT_URI, 
				PhoneQuery.PROJECTION, 
				Contacts.IN_VISIBLE_GROUP + " = 1", 
				null, 
				null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String number = cursor.getString(1);
			String type = cursor.getString(2);
			ContactCard contactCard = (ContactCard)contactMap.get(id);
			if (contactCard == null) {
				contactCard = new ContactCard(true);
			}
			
			// A row with a null number adds no entry but still registers the contact's card in the
			// map.
			if (number != null) {
				TextValueProperty phone = new TextValueProperty();
				phone.setData(number);
				if (type != null) {
					// Integer.valueOf throws NumberFormatException if the type column is not
					// numeric; a null type leaves the entry with no type at all.
					int t = Integer.valueOf(type);
					// Round trip: TYPE_MOBILE becomes "CELL" and setPhoneFields maps "CELL" back
					// to TYPE_MOBILE, while any other type, such as a fax type, becomes "pref" and
					// is restored as TYPE_OTHER.
					if (t == Phone.TYPE_HOME) {
						phone.addType("home");
					} else if (t == Phone.TYPE_WORK) {
						phone.addType("work");
					} else if (t == Phone.TYPE_MOBILE) {
						phone.addType("CELL");
					} else {
						phone.addType("pref");
					}
				}
				contactCard.addPhoneEntry(phone);
			}
			
			contactMap.put(id, contactCard);
		}
		cursor.close();
	}
	
	private void readEmails() {
		Cursor cursor = resolver.query(
				EmailQuery.CONTENT_URI, 
				EmailQuery.PROJECTION, 
				Contacts.IN_VISIBLE_GROUP + " = 1", 
				null, 
				null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String address = cursor.getString(1);
			String type = cursor.getString(2);
			ContactCard contactCard = (ContactCard)contactMap.get(id);
			if (contactCard == null) {
				contactCard = new ContactCard(true);
			}
			if (address != null) {
				TextValueProperty email = new TextValueProperty();
				email.setData(address);
				if (type != null) {
					int t = Integer.valueOf(type);
					// Same scheme as phones without the mobile case: home and work survive the
					// round trip, and every other email type comes back as TYPE_OTHER.
					if (t == Email.TYPE_HOME) {
						email.addType("home");
					} else if (t == Email.TYPE_WORK) {
						email.addType("work");
					} else {
						email.addType("pref");
					}
				}
				contactCard.addEmailEntry(email);
			}
			contactMap.put(id, contactCard);
		}
		cursor.close();
	}
	
	private void readAddresses() {
		// Indices 1 to 7 below match PostalAddressQuery.PROJECTION: PO box, street, city, region,
		// postcode, country and type.
		Cursor cursor = resolver.query(
				PostalAddressQuery.CONTENT_URI, 
				PostalAddressQuery.PROJECTION, 
				Contacts.IN_VISIBLE_GROUP + "= 1", 
				null, 
				null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String pos = cursor.getString(1);
			String street = cursor.getString(2);
			String city = cursor.getString(3);
			String state = cursor.getString(4);
			String postalCode = cursor.getString(5);
			String country = cursor.getString(6);
			String type = cursor.getString(7);
			ContactCard contactCard = (ContactCard)contactMap.get(id);
			if (contactCard == null) {
				contactCard = new ContactCard(true);
			}
			// Unlike phones and emails, an AddressProperty is added for every row, even when all
			// its fields are null.
			AddressProperty addressProperty = new AddressProperty();
			if (pos != null) {
				addressProperty.setPostOfficeBox(pos);
			}
			
			if (street != null) {
				addressProperty.setStreet(street);
			}
			
			 if (city != null) {
				addressProperty.setLocality(city);
			}
			
			if (state != null) {
				addressProperty.setRegion(state);
			}
			
			if (postalCode != null) {
				addressProperty.setPostalCode(postalCode);
			}
			
			if (country != null) {
				addressProperty.setCountry(country);
			}
			
			if (type != null) {
				int t = Integer.valueOf(type);
				if (t == StructuredPostal.TYPE_HOME) {
					addressProperty.addType("home");
				} else if (t == StructuredPostal.TYPE_WORK) {
					addressProperty.addType("work");
				} else {
					addressProperty.addType("pref");
				}
			}
			// saveContacts casts every extension to AddressProperty, so this list must hold
			// nothing else.
			contactCard.addExtension(addressProperty);
			contactMap.put(id, contactCard);
		}
		cursor.close();
	}
	
	private void readOrganizations() {
		// Binds the visible group and the organization MIME type; column 1 is the company and
		// column 2 the job title, read here into title and nickname.
		Cursor cursor = resolver.query(
				OrganizationQuery.CONTENT_URI, 
				OrganizationQuery.PROJECTION, 
				Contacts.IN_VISIBLE_GROUP + " = ? AND " + 
				Data.MIMETYPE + " = ?", 
				OrganizationQuery.SELECTION_ARGS, 
				null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String title = cursor.getString(1);
			String nickname = cursor.getString(2);
			ContactCard contactCard = (ContactCard)contactMap.get(id);
			if (contactCard == null) {
				contactCard = new ContactCard(true);
			}
			// The company is wrapped in a one-element list and stored with setPhoto, and the job
			// title is stored with setNickname; setOrganizationFields writes them back to COMPANY
			// and TITLE in that same pairing.
			if (title != null) {
				List values = new ArrayList();
				values.add(title);
				StringListProperty stringList = new StringListProperty();
				stringList.setData(values);
				contactCard.setPhoto(stringList);
			}
			
			if (nickname != null) {
				TextValueProperty nicknameProperty = new TextValueProperty();
				nicknameProperty.setData(nickname);
				contactCard.setNickname(nicknameProperty);
			}
			contactMap.put(id, contactCard);
		}
		cursor.close();
	}
	
	private void readEvents() {
		// Three placeholders bound by ContactEventQuery.SELECTION_ARGS (visible group, event MIME
		// type and birthday type), so only birthday events are read.
		Cursor cursor = resolver.query(
				ContactEventQuery.CONTENT_URI, 
				ContactEventQuery.PROJECTION, 
				Contacts.IN_VISIBLE_GROUP + " = ? AND " + 
				Data.MIMETYPE + " = ? AND " + 
				ContactsContract.CommonDataKinds.Event.TYPE + " = ?", 
				ContactEventQuery.SELECTION_ARGS, 
				null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String birthday = cursor.getString(1);
			String type = cursor.getString(2);
			ContactCard contactCard = (ContactCard)contactMap.get(id);
			if (contactCard == null) {
				contactCard = new ContactCard(true);
			}
			
			// Given the selection, type is always the birthday type code as a string;
			// setEventFields ignores it on restore and writes TYPE_BIRTHDAY.
			if (birthday != null && type != null) {
				TextValueProperty textValue = new TextValueProperty();
				textValue.setData(birthday);
				textValue.addType(type);
				contactCard.setBirthday(textValue);
			}
			
			contactMap.put(id, contactCard);
		}
		cursor.close();
	}
	
	/**
	 * Turns every card into insert operations and applies them to the contacts authority in
	 * batches, wrapping RemoteException and OperationApplicationException in MailException with
	 * code 49; an empty list applies nothing.
	 */
	public void saveContacts(List cards) throws MailException {
		ArrayList operations = new ArrayList();
		Iterator iterator = cards.iterator();
		while (iterator.hasNext()) {
			ContactCard contactCard = (ContactCard)iterator.next();
			// index of the raw contact insert, referenced by the data rows below
			int backRef = operations.size();
			// The raw contact insert must precede its data rows in the same batch so that index
			// backRef resolves to the new raw contact's id.
			operations.add(newRawContactOperation().build());
			NameProperty nameProperty = contactCard.getAddress();
			if (nameProperty != null) {
				// The display name from getDisplayNameOrPhone is added only inside this branch, so
				// a card with no name property gets no structured name row at all.
				ContentProviderOperation.Builder builder = newDataOperation(backRef, StructuredName.CONTENT_ITEM_TYPE);
				builder = setNameFields(builder, nameProperty);
				String name = contactCard.getDisplayNameOrPhone();
				if (name != null) {
					builder.withValue(StructuredName.DISPLAY_NAME, name);
				}
				operations.add(builder.build());
			}
			
			// Each phone, email and extension becomes its own data row; an empty list adds none.
			Iterator phoneItera = contactCard.getPhoneEntries().iterator();
			while (phoneItera.hasNext()) {
				TextValueProperty phone = (TextValueProperty)phoneItera.next();
				ContentProviderOperation.Builder builder = newDataOperation(backRef, Phone.CONTENT_ITEM_TYPE);
				builder = setPhoneFields(builder, phone);
				operations.add(builder.build());
			}
			
			Iterator iteraEmail = contactCard.getEmailEntries().iterator();
			while (iteraEmail.hasNext()) {
				TextValueProperty email = (TextValueProperty)iteraEmail.next();
				ContentProviderOperation.Builder builder = newDataOperation(backRef, Email.CONTENT_ITEM_TYPE);
				builder = setEmailFields(builder, email);
				operations.add(builder.build());
			}
			
			Iterator iteraAddress = contactCard.getExtensions().iterator();
			while (iteraAddress.hasNext()) {
				AddressProperty addressProperty = (AddressProperty)iteraAddress.next();
				ContentProviderOperation.Builder builder = newDataOperation(backRef, StructuredPostal.CONTENT_ITEM_TYPE);
				builder = setAddressFields(builder, addressProperty);
				operations.add(builder.build());
			}
			
			StringListProperty photo = contactCard.getPhoto();
			TextValueProperty nickname = contactCard.getNickname();
			// One organization row carries both the company (from photo) and the title (from
			// nickname), and it is skipped only when both are null.
			if (photo != null || nickname != null) {
				ContentProviderOperation.Builder builder = newDataOperation(backRef, Organization.CONTENT_ITEM_TYPE);
				builder = setOrganizationFields(builder, photo, nickname);
				operations.add(builder.build());
			}
			
			// At most one event row per card, written only when a birthday is present.
			TextValueProperty bday = contactCard.getBirthday();
			if (bday != null) {
				ContentProviderOperation.Builder builder = newDataOperation(backRef, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
				builder = setEventFields(builder, bday);
				operations.add(builder.build());
			}
			
			// apply the pending operations once more than 300 have accumulated
			if (operations.size() > 300) {
				// The size check runs only after a whole card has been added, so a batch never
				// separates a raw contact from its data rows and back references stay within one
				// batch; for example, 298 pending operations plus a card adding 5 give a batch of
				// 303, and the next card's backRef restarts at 0.
				try {
					resolver.applyBatch(ContactsContract.AUTHORITY, operations);
				} catch (RemoteException e) {
					throw new MailException(49, e.getMessage(), e);
				} catch (OperationApplicationException e1) {
					throw new MailException(49, e1.getMessage(), e1);
				} finally {
					// Clearing in finally empties the list even when applyBatch throws; batches
					// applied before the failure are not undone here.
					operations.clear();
				}
			}
		}
		// Applies whatever remains after the last card, which is usually fewer than 301
		// operations.
		if (operations.size() > 0) {
			try {
				resolver.applyBatch(ContactsContract.AUTHORITY, operations);
			} catch (RemoteException e) {
				throw new MailException(49, e.getMessage(), e);
			} catch (OperationApplicationException e1) {
				throw new MailException(49, e1.getMessage(), e1);
			} finally {
				operations.clear();
			}
		}
	}
	
	/**
	 * Inserts a raw contact with a null account type and name, so it is not attached to any
	 * account.
	 */
	private ContentProviderOperation.Builder newRawContactOperation() {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
		builder.withValue(RawContacts.ACCOUNT_TYPE, null);
		builder.withValue(RawContacts.ACCOUNT_NAME, null);
		return builder;
	}

	/**
	 * withValueBackReference fills RAW_CONTACT_ID with the id produced by the operation at index
	 * refValue in the same batch, that is, the raw contact insert recorded as backRef.
	 */
	private ContentProviderOperation.Builder newDataOperation(int refValue, Object type) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		builder.withValueBackReference(Data.RAW_CONTACT_ID, refValue);
		builder.withValue(Data.MIMETYPE, type);
		return builder;
	}
	
	/**
	 * All five parts are written even when null, so absent parts are stored as null columns; the
	 * additional name goes to MIDDLE_NAME.
	 */
	private ContentProviderOperation.Builder setNameFields(ContentProviderOperation.Builder builder, NameProperty nameProperty) {
		String prefix = nameProperty.getPrefix();
		String givenName = nameProperty.getGivenName();
		String addditionalName = nameProperty.getAdditionalName();
		String familyName = nameProperty.getFamilyName();
		String suffix = nameProperty.getSuffix();
		builder.withValue(StructuredName.PREFIX, prefix);
		builder.withValue(StructuredName.GIVEN_NAME, givenName);
		builder.withValue(StructuredName.MIDDLE_NAME, addditionalName);
		builder.withValue(StructuredName.FAMILY_NAME, familyName);
		builder.withValue(StructuredName.SUFFIX, suffix);
		return builder;
	}
	
	/**
	 * Types are checked in the order home, work, CELL, so a phone carrying several takes the first
	 * match; "pref" or no type gives TYPE_OTHER.
	 */
	private ContentProviderOperation.Builder setPhoneFields(ContentProviderOperation.Builder builder, TextValueProperty phone) {
		if (phone.hasType("home")) {
			builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
		} else if (phone.hasType("work")) {
			builder.withValue(Phone.TYPE, Phone.TYPE_WORK);
		} else if (phone.hasType("CELL")) {
			builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
		} else {
			builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
		}
		builder.withValue(Phone.NUMBER, phone.getValue());
		return builder;
	}
	
	private ContentProviderOperation.Builder setEmailFields(ContentProviderOperation.Builder builder, 
			TextValueProperty email) {
		if (email.hasType("home")) {
			builder.withValue(Email.TYPE, Email.TYPE_HOME);
		} else if (email.hasType("work")) {
			builder.withValue(Email.TYPE, Email.TYPE_WORK);
		} else {
			builder.withValue(Email.TYPE, Email.TYPE_OTHER);
		}
		builder.withValue(Email.DATA, email.getValue());
		return builder;
	}
	
	/**
	 * Columns mirror those read by readAddresses; a home or work type is kept, and anything else,
	 * including "pref", becomes TYPE_OTHER.
	 */
	private ContentProviderOperation.Builder setAddressFields(ContentProviderOperation.Builder builder,
			AddressProperty addressProperty) {
		String pos = addressProperty.getPostOfficeBox();
		String street = addressProperty.getStreet();
		String city = addressProperty.getLocality();
		String state = addressProperty.getRegion();
		String postalCode = addressProperty.getPostalCode();
		String country = addressProperty.getCountry();
		builder.withValue(StructuredPostal.POBOX, pos);
		builder.withValue(StructuredPostal.STREET, street);
		builder.withValue(StructuredPostal.CITY, city);
		builder.withValue(StructuredPostal.REGION, state);
		builder.withValue(StructuredPostal.POSTCODE, postalCode);
		builder.withValue(StructuredPostal.COUNTRY, country);
		if (addressProperty.hasType("home")) {
			builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
		} else if (addressProperty.hasType("work")) {
			builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
		} else {
			builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER);
		}
		return builder;
	}
	
	/**
	 * The photo's data list must hold at least one element, since get(0) throws
	 * IndexOutOfBoundsException on an empty list; readOrganizations always stores exactly one.
	 */
	private ContentProviderOperation.Builder setOrganizationFields(ContentProviderOperation.Builder builder,
			StringListProperty photo, TextValueProperty nickname) {
		if (photo != null) {
			List organizations = (List)photo.getData();
			String title = (String)organizations.get(0);
			builder.withValue(Organization.COMPANY, title);
		}
		
		if (nickname != null) {
			builder.withValue(Organization.TITLE, nickname.getValue());
		}
		return builder;
	}
	
	/**
	 * Always writes TYPE_BIRTHDAY whatever types the property holds, putting its value in the
	 * column that readEvents reads as START_DATE.
	 */
	private ContentProviderOperation.Builder setEventFields(ContentProviderOperation.Builder builder,
			TextValueProperty birthday) {
		builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
		builder.withValue(ContactsContract.CommonDataKinds.Event.DATA, birthday.getValue());
		return builder;
	}

}
