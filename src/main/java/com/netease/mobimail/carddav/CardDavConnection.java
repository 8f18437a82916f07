/*
 * Talks to a CardDAV server over HTTP and converts between vCard text and ContactCard objects.
 * Discovery runs fetchPrincipalUrl, then an OPTIONS check, then fetchHomeSetUrl, which stores
 * homeSetPath. findAddressBookUrl starts that chain itself, while queryContacts, fetchEtags,
 * doPutContact and doDelete build or strip resource paths with homeSetPath, which starts as ""
 * until discovery sets it. Every request goes through send, which adds Authorization and
 * User-Agent and lets DavResponseHandler turn the reply into a MultiResponse for PROPFIND and
 * REPORT, or a HeaderHolder for OPTIONS, PUT and DELETE. parseCard and toVCard pair each vCard
 * property name with the same ContactCard member in both directions, and they keep unrecognised
 * lines as category strings. All requests share the scratchHeaders list, which is cleared before
 * each XML body is built.
 */
package com.netease.mobimail.carddav;

import android.text.TextUtils;
import android.util.Log;

import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.vcard.property.AddressProperty;
import com.netease.mobimail.vcard.property.NameProperty;
import com.netease.mobimail.vcard.property.StringListProperty;
import com.netease.mobimail.vcard.property.TextValueProperty;
import com.netease.mobimail.vcard.property.TypedProperty;
import com.netease.mobimail.error.MailException;
import com.simple.xml.tree.XmlElement;
import com.netease.mobimail.module.io.TempFile;
import com.netease.mobimail.module.io.TempFileInputStream;
import com.netease.mobimail.module.io.TempFileOutputStream;
import com.netease.mobimail.carddav.vcard.SimpleVCardLine;
import com.netease.mobimail.carddav.vcard.VCard;
import com.netease.mobimail.carddav.vcard.VCardLine;
import com.netease.mobimail.carddav.vcard.VCardReader;
import com.netease.mobimail.carddav.vcard.VCardUtils;
import com.netease.mobimail.http.client.HttpUtil;
import com.netease.mobimail.util.CryptoUtils;
import com.netease.mobimail.util.HtmlTextUtils;
import com.netease.mobimail.util.MailUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;

public class CardDavConnection {
	/**
	 * Property names that parseCard neither maps nor keeps as categories; contains() compares
	 * case-sensitively.
	 */
	private static final List IGNORED_PROPERTIES = new VCardSentinels();

	private MailAccount account;
	private String scheme;
	private String host;
	private Header authHeader;
	private Header userAgentHeader;
	/**
	 * Passed to the XML builders; each request method clears it just before building its body, so
	 * it only ever holds data from the latest build.
	 */
	private List scratchHeaders = new ArrayList();
	/**
	 * Prepended to file names in outgoing paths and cut off the front of returned hrefs; the empty
	 * default leaves names as they are until fetchHomeSetUrl sets it.
	 */
	private String homeSetPath = "";
	/**
	 * Package-private so DepthHeaderList can add this same instance to PROPFIND header lists.
	 */
	Header contentTypeHeader = new BasicHeader("Content-Type", "text/xml");

	public CardDavConnection(MailAccount account, String exchangeServer) {
		// Basic credentials are the email and password joined by ':', Base64-encoded below.
		String auth = account.getEmail() + ":" + account.getPassword();
		this.account = account;
		try {
			authHeader = new BasicHeader("Authorization",
					"Basic " + CryptoUtils.encodeBase64(auth));
		} catch (Exception e) { // encodeBase64 throws MailException undeclared
			// If encoding fails, authHeader stays null and send then adds neither Authorization
			// nor User-Agent.
			Log.w("CardDavConnection", "base64 encode failed");
		}
		this.host = exchangeServer;
		// An empty or null server name falls back to a DNS SRV lookup on the account's mail
		// domain; if that finds nothing, host keeps the value given.
		if (TextUtils.isEmpty(this.host)) {
			resolveHost(account);
		}
		if (account.isPgpEnabled()) {
			scheme = "https://";
		} else {
			scheme = "http://";
		}
	}

	/**
	 * The element is serialised with toString() as the body; the concrete result type depends on
	 * method, as DavResponseHandler decides.
	 */
	public DavResult request(String cmd, String method, List headers, XmlElement e)
			throws MailException {
		return send(cmd, method, headers, e.toString());
	}

	public DavResult send(String cmd, String method, List headerList,
			String content) throws MailException {
		// The caller's list itself is extended, so a list reused across calls would collect
		// repeated auth and User-Agent headers; every caller here passes a fresh list or null.
		if (authHeader != null) {
			if (headerList == null) {
				headerList = new ArrayList();
			}
			headerList.add(authHeader);
			headerList.add(buildUserAgentHeader());
		}

		Header[] headers = new Header[headerList.size()];
		headerList.toArray(headers);

		HttpResponse httpResp = HttpUtil.request(cmd, headers, method, content,
				!account.isLoginFailed());

		// Methods other than PROPFIND, REPORT, OPTIONS, DELETE and PUT make the handler return
		// null.
		DavResponseHandler handler = new DavResponseHandler(httpResp, method);

		return handler.execute();
	}

	/**
	 * Depth 0 asks about the target only, depth 1 also about its direct members; DepthHeaderList
	 * supplies the Depth and Content-Type headers.
	 */
	public MultiResponse propfind(String cmd, int depth, XmlElement e)
			throws MailException {
		return (MultiResponse) request(cmd, "PROPFIND",
				new DepthHeaderList(this, depth), e);
	}

	/**
	 * Fetches all named cards in one multiget REPORT. A MailException from the request, or from
	 * spooling one card, is logged and ends the work, returning the cards parsed so far; an
	 * IOException drops only that entry.
	 */
	public List queryContacts(String cmd, List fileNames) {
		List cards = new ArrayList();
		AddressBookQuery query = new AddressBookQuery();
		for (final Iterator it = fileNames.iterator(); it.hasNext();) {
			String fileName = (String) it.next();
			// Each href is homeSetPath plus the file name, e.g. "/ab/" + "1.vcf" gives
			// "/ab/1.vcf".
			query.addFilter(homeSetPath + fileName);
		}

		// Asks the server to return each card's etag and full vCard text.
		query.addElement(DavNames.GETETAG, null);
		query.addElement(DavNames.ADDRESS_DATA, null);

		scratchHeaders.clear();

		List headers = new ArrayList();
		headers.add(contentTypeHeader);

		try {
			MultiResponse resp = (MultiResponse) request(cmd, "REPORT", headers,
					query.buildReport(scratchHeaders));

			List responses = resp.getEntries();

			for (final Iterator it = responses.iterator(); it.hasNext();) {
				DavResponseEntry item = (DavResponseEntry) it.next();
				try {
					XmlElement getetag = getProperty(item,
							DavNames.GETETAG.getQualifiedName());
					// Entries without a non-empty etag, or without vCard text, are skipped rather
					// than returned half-filled.
					if (getetag == null || TextUtils.isEmpty(getetag.getText())) {
						continue;
					}

					String etag = getetag.getText();
					XmlElement addrData = getProperty(item,
							DavNames.ADDRESS_DATA.getQualifiedName());
					if (addrData == null) {
						continue;
					}

					String vcardText = addrData.getText();
					if (TextUtils.isEmpty(vcardText)) {
						continue;
					}

					InputStream in = openStream(vcardText);
					ContactCard card;
					try {
						VCardReader vr = new VCardReader(in);
						card = parseCard(vr.readCard());
					} finally {
						in.close();
					}
					// The etag is kept in the display name field; doPutContact sends it back as
					// If-Match.
					card.setDisplayName(etag);
					// Cuts homeSetPath's length off the href, so "/ab/1.vcf" with homeSetPath
					// "/ab/" gives "1.vcf"; this relies on returned hrefs starting with that
					// prefix.
					card.setFileName(item.getHref().substring(homeSetPath.length()));
					// The same kind value that doPutContact sets after an upload.
					card.setKind(1);

					cards.add(card);
				} catch (IOException e) {
					Log.w("CardDavConnection",
							"do report failed: " + e.getMessage());
					continue;
				}
			}
		} catch (MailException e) {
			Log.w("CardDavConnection", "do report failed: " + e.getMessage());
		}

		return cards;
	}

	// Large vCard data is spooled to a temporary file instead of memory.
	private InputStream openStream(String text) throws MailException,
			IOException {
		// Texts over 131072 characters (128 * 1024) go to a temp file in 10240-character slices;
		// 300000 characters, for example, take 30 writes, the last covering 296960 to 300000. Both
		// paths append CRLF when the text lacks one.
		final int len = text.length();
		InputStream in;

		if (len > 128 * 1024) {
			final TempFile tmpFile = new TempFile("carddav", ".tmp");
			TempFileOutputStream tmpfileOut = new TempFileOutputStream(tmpFile);
			try {
				for (int i = 0; i < len; i += 10240) {
					// Clamps the slice end to len for the final, shorter slice.
					final int _len = (len < i + 10240 ? len : i + 10240);
					tmpfileOut.write(text.substring(i, _len).getBytes());
				}
				if (!text.endsWith("\r\n")) {
					tmpfileOut.write("\r\n".getBytes());
				}
			} finally {
				// The writer is closed even when a write fails.
				tmpfileOut.close();
			}

			in = new TempFileInputStream(tmpFile);
			// The open stream still reads the deleted file.
			tmpFile.delete();
		} else {
			if (!text.endsWith("\r\n")) {
				text += "\r\n";
			}

			in = new ByteArrayInputStream(text.getBytes());
		}

		return in;
	}

	/**
	 * On a MailException the card keeps its old display name and kind, because send throws before
	 * they are updated; the error is only logged.
	 */
	public void putContact(ContactCard card) {
		try {
			doPutContact(card);
		} catch (MailException e) {
			Log.w("CardDavConnection", "do put failed: " + e.getMessage());
		}
	}

	public void doPutContact(ContactCard card) throws MailException {
		List headers = new ArrayList();
		headers.add(new BasicHeader("Content-Type", "text/vcard; charset=UTF-8"));
		// A stored etag makes the PUT conditional on the server copy being unchanged; without one,
		// If-None-Match: * lets the PUT only create a resource that does not exist yet.
		if (!TextUtils.isEmpty(card.getDisplayName())) {
			headers.add(new BasicHeader("If-Match", card.getDisplayName()));
		} else {
			headers.add(new BasicHeader("If-None-Match", "*"));
		}

		VCard vcard = toVCard(card);
		String content = vcard.toString();

		// Same path that queryContacts requests, made absolute with the base URL.
		String location = absoluteUrl(homeSetPath + card.getFileName());
		HeaderHolder resp = (HeaderHolder) send(location,
				"PUT", headers, content);
		// A returned ETag replaces the stored one, so the next PUT matches the current server
		// version.
		Header etag = resp.getHeader("ETAG");
		if (etag != null) {
			card.setDisplayName(etag.getValue());
		}

		card.setKind(1);
	}

	/**
	 * Like putContact, this logs and drops a MailException.
	 */
	public void deleteResource(String fileName) {
		try {
			doDelete(fileName);
		} catch (MailException e) {
			Log.w("CardDavConnection", "do delete failed: " + e.getMessage());
		}
	}

	public void doDelete(String fileName) throws MailException {
		String location = absoluteUrl(homeSetPath + fileName);
		// No If-Match is sent, so the DELETE removes the resource whatever its current version.
		send(location, "DELETE", (List) null, (String) null);
	}

	/**
	 * Returns null for a null vCard; otherwise each line is matched by name, ignoring case, and
	 * stored in the ContactCard member that toVCard reads for the same name.
	 */
	public ContactCard parseCard(VCard vcard) {
		ContactCard contactCard = null;
		if (vcard != null) {
			contactCard = new ContactCard();
			List lines = vcard.getLines();

			for (final Iterator i = lines.iterator(); i.hasNext();) {
				VCardLine line = (VCardLine) i.next();

				String key = line.getName();
				if ("FN".equalsIgnoreCase(key)) {
					contactCard
							.setPrimaryPhone((TextValueProperty) readProperty(
									new TextValueProperty(), line));
				} else if ("CID".equalsIgnoreCase(key)) {
					contactCard
							.setPrimaryEmail((TextValueProperty) readProperty(
									new TextValueProperty(), line));
				} else if ("UID".equalsIgnoreCase(key)) {
					contactCard
							.setUidProperty((TextValueProperty) readProperty(
									new TextValueProperty(), line));
				} else if ("REV".equalsIgnoreCase(key)) {
					contactCard.setJobTitle((TextValueProperty) readProperty(
							new TextValueProperty(), line));
				} else if ("VERSION".equalsIgnoreCase(key)) {
					contactCard.setNote((TextValueProperty) readProperty(
							new TextValueProperty(), line));
				} else if ("TEL".equalsIgnoreCase(key)) {
					// TEL and EMAIL values are split on ';' into several entries.
					contactCard.addPhoneEntries(readSplitValues(line));
				} else if ("EMAIL".equalsIgnoreCase(key)) {
					contactCard.addEmailEntries(readSplitValues(line));
				} else if ("N".equalsIgnoreCase(key)) {
					NameProperty name = new NameProperty();
					readProperty(name, line);
					contactCard.setAddress(name);
				} else if ("ADR".equalsIgnoreCase(key)) {
					AddressProperty address = new AddressProperty();
					readProperty(address, line);
					contactCard.addExtension(address);
				} else if ("BDAY".equalsIgnoreCase(key)) {
					TextValueProperty birthday = new TextValueProperty();
					readProperty(birthday, line);
					contactCard.setBirthday(birthday);
				} else if ("TITLE".equalsIgnoreCase(key)) {
					TextValueProperty title = new TextValueProperty();
					readProperty(title, line);
					contactCard.setNickname(title);
				} else if ("ORG".equalsIgnoreCase(key)) {
					StringListProperty org = new StringListProperty();
					readProperty(org, line);
					contactCard.setPhoto(org);
				} else if ("X-ADDRESSBOOKSERVER-MEMBER".equalsIgnoreCase(key)) {
					// Member references lose a leading urn:uuid:, matched ignoring case, so
					// "urn:uuid:1234" becomes "1234"; toVCard adds the prefix back.
					TypedProperty property = readProperty(
							new TextValueProperty(), line);
					String val = (String)property.getData();
					if (val != null && val.toLowerCase().startsWith("urn:uuid:")) {
						property.setData(val.substring("urn:uuid:".length()));
					}
					contactCard.addAddress((TextValueProperty)property);
				} else if (!IGNORED_PROPERTIES.contains(key)) {
					// A kind or X-TYPE value of GROUP also sets the primary flag, but the line is
					// still kept as a category.
					if ("X-ADDRESSBOOKSERVER-KIND".equalsIgnoreCase(key)
							|| "X-TYPE".equalsIgnoreCase(key)) {
						String value = line.getEncodedValue();
						if ("GROUP".equalsIgnoreCase(value)) {
							contactCard.setPrimary(true);
						}
					}
					contactCard.addCategory(line.toString());
				}
			}
		}

		return contactCard;
	}

	@SuppressWarnings("unchecked")
	private TypedProperty readProperty(TypedProperty property, VCardLine line) {
		property.setGroup(line.getGroup());
		property.setParams(VCardUtils.splitParams(line.getParams()));
		Object value = VCardUtils.parseValue(line.getName(),
				line.getEncodedValue());
		property.setData(value);

		return property;
	}

	@SuppressWarnings("unchecked")
	private List readSplitValues(VCardLine line) {
		String whole = VCardUtils.parseValue(line.getName(),
				line.getEncodedValue()).toString();
		String[] values = whole.split(";");

		String group = line.getGroup();
		List params = VCardUtils.splitParams(line.getParams());
		List properties = new ArrayList();
		for (final String val : values) {
			if (!TextUtils.isEmpty(val)) {
				TextValueProperty item = new TextValueProperty();
				item.setGroup(group);
				item.setParams(params);
				item.setData(val);
				properties.add(item);
			}
		}

		return properties;
	}

	@SuppressWarnings("unchecked")
	public VCard toVCard(ContactCard card) {
		VCard text = new VCard();

		for (final Iterator it = card.getCategories().iterator(); it.hasNext();) {
			String category = (String) it.next();
			// Each kept line goes in with only its saved text set.
			text.addLine(new SimpleVCardLine(null, null, null, category));
		}

		VCardLine line;
		line = writeProperty(new SimpleVCardLine("FN"),
				card.getPrimaryPhone());
		text.addLine(line);

		line = writeProperty(new SimpleVCardLine("UID"),
				card.getUidProperty());
		text.addLine(line);

		line = writeProperty(new SimpleVCardLine("CID"),
				card.getPrimaryEmail());
		text.addLine(line);

		line = writeProperty(new SimpleVCardLine("TITLE"),
				card.getNickname());
		text.addLine(line);

		line = writeProperty(new SimpleVCardLine("BDAY"),
				card.getBirthday());
		text.addLine(line);

		line = writeProperty(new SimpleVCardLine("REV"), card.getJobTitle());
		text.addLine(line);

		line = writeProperty(new SimpleVCardLine("VERSION"), card.getNote());
		text.addLine(line);

		line = writeProperty(new SimpleVCardLine("ORG"), card.getPhoto());
		text.addLine(line);

		for (final Iterator it = card.getEmailEntries().iterator(); it
				.hasNext();) {
			TextValueProperty property = (TextValueProperty) it.next();
			line = writeProperty(new SimpleVCardLine("EMAIL"), property);
			text.addLine(line);
		}

		for (final Iterator it = card.getAddresses().iterator(); it.hasNext();) {
			TextValueProperty property = (TextValueProperty) it.next();
			line = writeProperty(new SimpleVCardLine("X-ADDRESSBOOKSERVER-MEMBER"),
					property);
			// Restores the urn:uuid: prefix that parseCard strips.
			line.setEncodedValue("urn:uuid:" + line.getEncodedValue());
			text.addLine(line);
		}

		for (final Iterator it = card.getPhoneEntries().iterator(); it
				.hasNext();) {
			TextValueProperty property = (TextValueProperty) it.next();
			line = writeProperty(new SimpleVCardLine("TEL"), property);
			text.addLine(line);
		}

		for (final Iterator it = card.getExtensions().iterator(); it.hasNext();) {
			AddressProperty property = (AddressProperty) it.next();
			// Null entries in the extension list are skipped.
			if (property!=null) {
				line = writeProperty(new SimpleVCardLine("ADR"), property);
				text.addLine(line);
			}
		}

		NameProperty property = card.getAddress();
		if (property != null) {
			line = writeProperty(new SimpleVCardLine("N"), property);
			text.addLine(line);
		}

		return text;
	}

	/**
	 * Returns null when property is null; otherwise it fills the given line in place, joining
	 * params with ';' and formatting the data according to the line name.
	 */
	private VCardLine writeProperty(VCardLine line, TypedProperty property) {
		VCardLine vCardLine;

		if (property != null) {
			vCardLine = line;

			if (property.getParams() != null) {
				line.setParams(HtmlTextUtils.join(property.getParams(), ';'));
			}

			vCardLine.setGroup(property.getGroup());
			vCardLine.setEncodedValue(VCardUtils.formatValue(vCardLine
					.getName(), property.getData()));
		} else {
			vCardLine = null;
		}

		return vCardLine;
	}

	/**
	 * Runs discovery through fetchHomeSetUrl, which also sets homeSetPath. It then lists the home
	 * set's members with a depth 1 PROPFIND and returns the href of the first one whose
	 * resourcetype has an addressbook child. The result is a server path, not an absolute URL, and
	 * it is null when discovery or the search finds nothing.
	 */
	public String findAddressBookUrl() throws MailException {
		String url = fetchHomeSetUrl();
		if (url != null) {
			PropElement prop = new PropElement();
			prop.addElement(DavNames.RESOURCETYPE, null);
			scratchHeaders.clear();

			MultiResponse resp = propfind(url, 1, prop.toXml(scratchHeaders));
			for (final Iterator it = resp.getEntries().iterator(); it.hasNext();) {
				final DavResponseEntry item = (DavResponseEntry) it.next();
				final XmlElement resType = getProperty(item,
						DavNames.RESOURCETYPE.getQualifiedName());
				if (resType != null
						&& resType.getChild(DavNames.ADDRESSBOOK
								.getQualifiedName()) != null) {
					return item.getHref();
				}
			}
		}

		return null;
	}

	/**
	 * Uses a depth 0 PROPFIND on the collection alone; returns null when no OK propstat carries
	 * getctag.
	 */
	public String fetchCtag(String url) throws MailException {
		PropElement prop = new PropElement();
		prop.addElement(DavNames.GETCTAG, null);
		scratchHeaders.clear();

		MultiResponse resp = propfind(url, 0, prop.toXml(scratchHeaders));

		String ctag = null;
		XmlElement ctagElement = getProperty(resp.getFirstEntry(),
				DavNames.GETCTAG.getQualifiedName());
		if (ctagElement != null) {
			ctag = ctagElement.getText();
		}

		return ctag;
	}

	/**
	 * Maps each member's file name, the href minus homeSetPath, to its etag text, taken from a
	 * depth 1 PROPFIND.
	 */
	public Map fetchEtags(String url) throws MailException {
		PropElement prop = new PropElement();
		prop.addElement(DavNames.GETETAG, null);
		scratchHeaders.clear();

		MultiResponse resp = propfind(url, 1, prop.toXml(scratchHeaders));
		List entries = resp.getEntries();
		Map etags = new HashMap();
		for (final Iterator it = entries.iterator(); it.hasNext();) {
			final DavResponseEntry item = (DavResponseEntry) it.next();
			final XmlElement getetag = getProperty(item,
					DavNames.GETETAG.getQualifiedName());
			String href = item.getHref();
			// The request URL is absolute and the collection's own href is its trailing path, so
			// that entry matches endsWith and is left out of the map.
			if (getetag != null && href != null && !url.endsWith(href)) {
				etags.put(href.substring(homeSetPath.length()), getetag
						.getText());
			}
		}

		return etags;
	}

	/**
	 * Needs a principal URL and an OPTIONS reply that advertises addressbook; it then reads the
	 * addressbook-home-set href, stores it as homeSetPath and returns it made absolute, or returns
	 * null.
	 */
	public String fetchHomeSetUrl() throws MailException {
		String current = fetchPrincipalUrl();
		if (current != null && supportsCardDav(current)) {
			PropElement prop = new PropElement();
			prop.addElement(DavNames.ADDRESSBOOK_HOME_SET, null);
			scratchHeaders.clear();

			MultiResponse resp = propfind(current, 0, prop.toXml(scratchHeaders));
			XmlElement homeSet = getProperty(resp.getFirstEntry(),
					DavNames.ADDRESSBOOK_HOME_SET.getQualifiedName());

			if (homeSet != null) {
				homeSetPath = homeSet.getChildText(DavNames.HREF
						.getQualifiedName());
				return absoluteUrl(homeSetPath);
			}
		}

		return null;
	}

	public HeaderHolder options(String location) throws MailException {
		HeaderHolder resp = (HeaderHolder) send(location,
				"OPTIONS", (List) null, (String) null);
		return resp;
	}

	/**
	 * True when the DAV response header contains "addressbook" anywhere as a substring; a missing
	 * header gives false.
	 */
	private boolean supportsCardDav(String location) throws MailException {
		Header davHeader = options(location).getHeader("DAV");
		return davHeader != null ? davHeader.getValue().contains(
				DavNames.ADDRESSBOOK.getLocalName()) : false;
	}

	/**
	 * First discovery step: a depth 0 PROPFIND on /.well-known/carddav under the base URL,
	 * returning the current-user-principal href made absolute, or null.
	 */
	public String fetchPrincipalUrl() throws MailException {
		PropElement prop = new PropElement();
		prop
				.addElement(DavNames.CURRENT_USER_PRINCIPAL,
						null);
		scratchHeaders.clear();

		MultiResponse resp = propfind(getBaseUrl() + "/.well-known/carddav", 0,
				prop.toXml(scratchHeaders));
		XmlElement userPrincipal = getProperty(resp.getFirstEntry(),
				DavNames.CURRENT_USER_PRINCIPAL.getQualifiedName());
		return userPrincipal != null ? absoluteUrl(userPrincipal
				.getChildText(DavNames.HREF.getQualifiedName())) : null;
	}

	/**
	 * Looks only in the first propstat with status 200, and returns null for a null entry, for no
	 * OK propstat, or for a missing element.
	 */
	private XmlElement getProperty(DavResponseEntry item, String tagName) {
		if (item != null) {
			final StatusResponse resp = item.getOkPropstat();
			if (resp != null) {
				return resp.getElements().findElement(tagName);
			}
		}

		return null;
	}

	// Looks up the CardDAV server through the DNS SRV record (type 33) of the mail domain.
	private void resolveHost(MailAccount account) {
		String mail = account.getEmail();
		// Splitting with limit 2 keeps everything after the first '@' as the domain for the
		// _carddav._tcp query.
		String[] part = mail.split("@", 2);
		String query = "_carddav._tcp." + part[1];
		Lookup lookup;
		try {
			lookup = new Lookup(query, 33);
			Record[] srvs = lookup.run();
			if (srvs != null && srvs.length > 0) {

				// Only the first record is used; its priority, weight and port are not read.
				SRVRecord srv = (SRVRecord) srvs[0];
				String server = srv.getTarget().toString();
				// Strips the trailing dot of the fully qualified target name.
				server = server.replaceFirst("\\.$", "");
				this.host = server;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefixes the base URL to a server path; a null path stays null.
	 */
	private String absoluteUrl(String url) {
		return url != null ? getBaseUrl() + url : null;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getBaseUrl() {
		return scheme + host;
	}

	public String getHomeSetPath() {
		return homeSetPath;
	}

	public void setHomeSetPath(String homeSetPath) {
		this.homeSetPath = homeSetPath;
	}

	/**
	 * Created on first use and then reused for every request.
	 */
	private Header buildUserAgentHeader() {
		if (userAgentHeader == null) {
			String text = MailUtils.getAppName() + "/"
					+ MailUtils.getAppVersionName();
			userAgentHeader = new BasicHeader("User-Agent", text);
		}

		return userAgentHeader;
	}
}
