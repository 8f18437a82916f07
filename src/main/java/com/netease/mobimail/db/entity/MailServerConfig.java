/*
 * Mutable holder for a mail server's settings: IMAP and SMTP hosts, plain and SSL ports for each,
 * an SSL flag, contacts and qiye hosts, a domain, and a free-form JSON extra map. Subclasses fill
 * in their values through the setters in their constructors, and domainConfigs maps each domain
 * name to one such preset.
 */
package com.netease.mobimail.db.entity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MailServerConfig {

	public MailServerConfig() {
	}

	/**
	 * Defaults are the standard IMAP (143, 993) and SMTP (25, 465) ports; presets override only
	 * what differs, e.g. Qiye163Config sets the SMTP SSL port to 994.
	 */
	private int imapPort = 143;
	private int imapSslPort = 993;
	private int smtpPort = 25;
	private int smtpSslPort = 465;
	private String imapHost;
	private String smtpHost;
	private String contactsHost;
	private String qiyeHost;
	private String domain;
	private boolean sslEnabled = false;
	/**
	 * Starts as an empty object; setExtra may replace it with null, and both putExtra and
	 * getExtraString check for that case.
	 */
	private JSONObject extra = new JSONObject();

	public int getImapPort() {
		return imapPort;
	}

	public int getImapSslPort() {
		return imapSslPort;
	}

	public int getSmtpPort() {
		return smtpPort;
	}

	public int getSmtpSslPort() {
		return smtpSslPort;
	}

	public void setImapPort(int port) {
		imapPort = port;
	}

	public void setImapSslPort(int port) {
		imapSslPort = port;
	}

	public void setSmtpPort(int port) {
		smtpPort = port;
	}

	public void setSmtpSslPort(int port) {
		smtpSslPort = port;
	}

	public boolean isSslEnabled() {
		return sslEnabled;
	}

	public void setSslEnabled(boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
	}

	public String getImapHost() {
		return imapHost;
	}

	public void setImapHost(String imapHost) {
		this.imapHost = imapHost;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getContactsHost() {
		return contactsHost;
	}

	public void setContactsHost(String contactsHost) {
		this.contactsHost = contactsHost;
	}

	public String getQiyeHost() {
		return qiyeHost;
	}

	public void setQiyeHost(String qiyeHost) {
		this.qiyeHost = qiyeHost;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public JSONObject getExtra() {
		return extra;
	}

	public void setExtra(JSONObject extra) {
		this.extra = extra;
	}

	public void putExtra(String key, String value) {
		if (null != extra) {
			try {
				// A JSONException is swallowed here, so a failed put leaves extra as it was and
				// the caller gets no signal.
				extra.put(key, value);
			} catch (JSONException e) {}
		}
	}
	
	public String getExtraString(String key) {
		// optString gives an empty string, not null, for a missing key; null comes back only when
		// extra itself is null.
		return (null == extra) ? null : extra.optString(key);
	}

	// Built-in server settings keyed by mail domain.
	public static final Map domainConfigs = new DomainConfigMap();

}
