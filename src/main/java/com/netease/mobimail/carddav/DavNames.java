/*
 * Holds the XML names used in CardDAV requests and responses, each given as namespace URI, prefix
 * and local name. DAV: names use the prefix D:, CardDAV names use C:, and getctag sits in the
 * calendarserver namespace with the prefix B:.
 */
package com.netease.mobimail.carddav;

public final class DavNames {
    /**
     * Its local name is also the substring supportsCardDav looks for in the DAV header, and
     * findAddressBookUrl looks for it as a resourcetype child.
     */
    public static final DavName ADDRESSBOOK = new DavName(
	    "urn:ietf:params:xml:ns:carddav", "C:", "addressbook");
    public static final DavName MULTISTATUS = new DavName("DAV:", "D:",
	    "multistatus");
    public static final DavName RESPONSE = new DavName("DAV:", "D:", "response");
    public static final DavName CURRENT_USER_PRINCIPAL = new DavName("DAV:",
	    "D:", "current-user-principal");
    public static final DavName ADDRESSBOOK_HOME_SET = new DavName(
	    "urn:ietf:params:xml:ns:carddav", "C:", "addressbook-home-set");
    public static final DavName RESOURCETYPE = new DavName("DAV:", "D:",
	    "resourcetype");
    public static final DavName PROP = new DavName("DAV:", "D:", "prop");
    public static final DavName PROPFIND = new DavName("DAV:", "D:", "propfind");
    public static final DavName ADDRESSBOOK_MULTIGET = new DavName(
	    "urn:ietf:params:xml:ns:carddav", "C:", "addressbook-multiget");
    public static final DavName ADDRESS_DATA = new DavName(
	    "urn:ietf:params:xml:ns:carddav", "C:", "address-data");
    public static final DavName HREF = new DavName("DAV:", "D:", "href");
    public static final DavName PROPSTAT = new DavName("DAV:", "D:", "propstat");
    public static final DavName STATUS = new DavName("DAV:", "D:", "status");
    public static final DavName GETCTAG = new DavName( "http://calendarserver.org/ns/", "B:", "getctag");
    public static final DavName GETETAG = new DavName("DAV:", "D:", "getetag");
}
