/*
 * Holds one contact as vCard-style properties: a name, lists of phone, email, address, extension
 * and category entries, and single properties such as uid, note, birthday and photo. Phone and
 * email lists can be set as raw property lists or from plain strings. From strings, the card
 * builds the properties itself and tags phones with the "CELL", "VOICE" and "pref" types, and the
 * matching getters read the values back out by those types. Getters return the live lists and the
 * list setters store the given list itself, so setPhoneNumbers or setEmailAddresses clear and
 * refill whatever list was last set.
 */
package com.netease.mobimail.db.entity;

import android.text.TextUtils;

import com.netease.mobimail.vcard.property.AddressProperty;
import com.netease.mobimail.vcard.property.NameProperty;
import com.netease.mobimail.vcard.property.StringListProperty;
import com.netease.mobimail.vcard.property.TextValueProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ContactCard {
    /**
     * Starts at -1 until setId stores another value.
     */
    private long id = -1;
    private boolean persisted = false;
    private String displayName;
    private NameProperty address;
    private List phoneEntries = new ArrayList();
    private List emailEntries = new ArrayList();
    private List extensions = new ArrayList();
    private List addresses = new ArrayList();
    private List categories = new ArrayList();
    private int kind = 0;
    private TextValueProperty uidProperty;
    private String fileName;
    private boolean isPrimary;
    private TextValueProperty nickname;
    private TextValueProperty note;
    private TextValueProperty birthday;
    private TextValueProperty jobTitle;
    private StringListProperty photo;
    private TextValueProperty primaryPhone;
    private TextValueProperty primaryEmail;

    /**
     * With true, the uid property and the file name come from the same random UUID, so the file is
     * always "<uid>.vcf"; with false, both stay null.
     */
    public ContactCard(boolean includeNewuid) {
        if (includeNewuid) {
            TextValueProperty item = new TextValueProperty();
            String uid = UUID.randomUUID().toString();
            item.setData(uid);
            uidProperty = item;
            fileName = uid + ".vcf";
        }
    }

    public ContactCard() {
        this(false);
    }

    public List getCategories() {
        return categories;
    }

    public void setCategories(List category) {
        this.categories = category;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    public List getPhoneEntries() {
        return phoneEntries;
    }

    /**
     * Collects the value of each entry typed "CELL", in list order. Entries without that type are
     * returned by getNonCellPhoneNumbers instead, so the two lists together cover every phone
     * entry.
     */
    public List getPhoneNumbers(String preference) {
        List phoneNumbers = new ArrayList();
        Iterator iterator = getPhoneEntries().iterator();
        while (iterator.hasNext()) {
            TextValueProperty textValueProperty = (TextValueProperty) iterator.next();
            if (textValueProperty.hasType("CELL")) {
                phoneNumbers.add(textValueProperty.getValue());
            }
            if (textValueProperty.hasType("pref")) {
                textValueProperty.getValue();
            }
        }
        return phoneNumbers;
    }

    public List getNonCellPhoneNumbers() {
        List phoneList = new ArrayList();
        Iterator iterator = getPhoneEntries().iterator();
        while (iterator.hasNext()) {
            TextValueProperty phoneEntry = (TextValueProperty) iterator.next();
            if (!phoneEntry.hasType("CELL")) {
                phoneList.add(phoneEntry.getValue());
            }
        }
        return phoneList;
    }

    /**
     * Clears and rebuilds the phone list. Each number in phonenumbers becomes an entry typed
     * "CELL" and "VOICE", and each number in nonCellNumbers one typed "VOICE" only, with the cell
     * numbers first.
     */
    public void setPhoneNumbers(List phonenumbers, List nonCellNumbers, String importantNumber) {
        phoneEntries.clear();
        boolean hasImportantNumber = false;
        // importantNumber counts only when it is non-empty and appears among the cell numbers. For
        // ["111","222"], "222" marks the second entry "pref", while "333" or null falls back to
        // marking the first.
        if (importantNumber != null && !TextUtils.isEmpty(importantNumber) && phonenumbers.contains(importantNumber)) {
            hasImportantNumber = true;
        }
        for (int i = 0; i < phonenumbers.size(); i++) {
            String number = (String) phonenumbers.get(i);
            TextValueProperty phoneEntry = new TextValueProperty();
            if (!hasImportantNumber) {
                if (i == 0) {
                    phoneEntry.addType("pref");
                }
            } else if (number.equals(importantNumber)) {
                phoneEntry.addType("pref");
            }
            phoneEntry.addType("CELL");
            phoneEntry.addType("VOICE");
            phoneEntry.setData(number);
            phoneEntries.add(phoneEntry);
        }
        Iterator iterator = nonCellNumbers.iterator();
        while (iterator.hasNext()) {
            String nonCellPhoneNumber = (String) iterator.next();
            TextValueProperty phoneEntry2 = new TextValueProperty();
            phoneEntry2.addType("VOICE");
            phoneEntry2.setData(nonCellPhoneNumber);
            phoneEntries.add(phoneEntry2);
        }
    }

    public void setPhoneEntries(List phoneEntries) {
        this.phoneEntries = phoneEntries;
    }

    public List getEmailEntries() {
        return emailEntries;
    }

    /**
     * The loop's update clause adds each entry's value after the body reads it, so the result
     * keeps the order of emailEntries.
     */
    public List getEmailAddresses() {
        List addresses = new ArrayList();
        TextValueProperty item;
        for (Iterator iterator = emailEntries.iterator(); iterator.hasNext(); addresses.add(item.getValue()))
            item = (TextValueProperty) iterator.next();
        return addresses;
    }

    public void setEmailEntries(List emailEntries) {
        this.emailEntries = emailEntries;
    }

    /**
     * Clears the list, then adds each address through addEmailAddress, so the new entries carry no
     * type.
     */
    public void setEmailAddresses(List emailAddresses) {
        emailEntries.clear();
        String address;
        for (Iterator iterator1 = emailAddresses.iterator(); iterator1.hasNext(); addEmailAddress(address))
            address = (String) iterator1.next();
    }

    public void addEmailEntry(TextValueProperty item) {
        emailEntries.add(item);
    }

    public void addEmailEntries(List items) {
        emailEntries.addAll(items);
    }

    public void addEmailAddress(String email) {
        TextValueProperty item = new TextValueProperty();
        item.setData(email);
        emailEntries.add(item);
    }

    public void addPhoneEntries(List items) {
        phoneEntries.addAll(items);
    }

    public void addPhoneEntry(TextValueProperty item) {
        phoneEntries.add(item);
    }

    public void addExtension(AddressProperty extension) {
        this.extensions.add(extension);
    }

    public NameProperty getAddress() {
        return address;
    }

    public void setAddress(NameProperty name) {
        this.address = name;
    }

    /**
     * The stored long is boxed on return; setId unboxes its argument, so passing null throws a
     * NullPointerException.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public TextValueProperty getUidProperty() {
        return uidProperty;
    }

    public void setUidProperty(TextValueProperty uid) {
        this.uidProperty = uid;
    }

    public TextValueProperty getNote() {
        return note;
    }

    public void setNote(TextValueProperty note) {
        this.note = note;
    }

    public TextValueProperty getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(TextValueProperty jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    public boolean isPrimaryFlag() {
        return isPrimary;
    }

    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public TextValueProperty getNickname() {
        return nickname;
    }

    public void setNickname(TextValueProperty nickname) {
        this.nickname = nickname;
    }

    public StringListProperty getPhoto() {
        return photo;
    }

    public void setPhoto(StringListProperty photo) {
        this.photo = photo;
    }

    public TextValueProperty getPrimaryPhone() {
        return primaryPhone;
    }

    /**
     * Uses the name property's string form. When there is no name or it is empty, it falls back to
     * the primary phone's value, and it returns "" if neither is set.
     */
    public String getDisplayNameOrPhone() {
        String displayName = "";
        if (address != null)
            displayName = address.toString();
        if (TextUtils.isEmpty(displayName) && primaryPhone != null)
            return primaryPhone.getValue();
        return displayName;
    }

    public void setPrimaryPhone(TextValueProperty primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    /**
     * Besides storing the phone, a non-empty number also replaces the name with one whose given
     * name is that number, so the card's name shows the number. An empty or null number leaves the
     * current name.
     */
    public void setPrimaryPhoneNumber(String phone) {
        TextValueProperty primaryPhone = new TextValueProperty();
        primaryPhone.setData(phone);
        setPrimaryPhone(primaryPhone);
        if (!TextUtils.isEmpty(phone)) {
            NameProperty name = new NameProperty();
            name.setGivenName(phone);
            setAddress(name);
        }
    }

    public TextValueProperty getBirthday() {
        return birthday;
    }

    public void setBirthday(TextValueProperty birthday) {
        this.birthday = birthday;
    }

    public List getAddresses() {
        return addresses;
    }

    public void setAddresses(List addresses) {
        this.addresses = addresses;
    }

    public void addAddress(TextValueProperty address) {
        addresses.add(address);
    }

    public TextValueProperty getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(TextValueProperty primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public List getExtensions() {
        return extensions;
    }

    public void setExtensions(List extensions) {
        this.extensions = extensions;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
