package com.netease.mobimail.util.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The IMAP and SMTP hosts of a mail domain with the ports to try, one entry of the port table in
 * R.raw.server. The Ssl port lists are for SSL from the start, the Starttls lists for plain
 * connections that may switch to TLS; the flags say which list to try first (Starttls) or
 * alone (ForceSsl, ForceStarttls). A host missing from the entry is "imap."/"smtp." plus the
 * domain.
 */
public class ServerPortConfig {
	private String imapServer;
	private boolean imapStarttls;
	private boolean imapForceSsl;
	private boolean imapForceStarttls;
	private int[] imapSslPorts;
	private int[] imapStarttlsPorts;
	private String smtpServer;
	private boolean smtpStarttls;
	private boolean smtpForceSsl;
	private boolean smtpForceStarttls;
	private int[] smtpSslPorts;
	private int[] smtpStarttlsPorts;

	ServerPortConfig(String domain, JSONObject entry) {
		imapServer = entry.optString("imapServer", "imap." + domain);
		imapStarttls = entry.optBoolean("imapStarttls");
		imapForceSsl = entry.optBoolean("imapForceSsl");
		imapForceStarttls = entry.optBoolean("imapForceStarttls");
		imapSslPorts = readPorts(entry.optJSONArray("imapSslPorts"));
		imapStarttlsPorts = readPorts(entry.optJSONArray("imapStarttlsPorts"));
		smtpServer = entry.optString("smtpServer", "smtp." + domain);
		smtpStarttls = entry.optBoolean("smtpStarttls");
		smtpForceSsl = entry.optBoolean("smtpForceSsl");
		smtpForceStarttls = entry.optBoolean("smtpForceStarttls");
		smtpSslPorts = readPorts(entry.optJSONArray("smtpSslPorts"));
		smtpStarttlsPorts = readPorts(entry.optJSONArray("smtpStarttlsPorts"));
	}

	private static int[] readPorts(JSONArray array) {
		if (array == null) {
			return null;
		}
		int[] ports = new int[array.length()];
		for (int i = 0; i < ports.length; i++) {
			ports[i] = array.optInt(i);
		}
		return ports;
	}

	public String getImapServer() {
		return imapServer;
	}

	public boolean isImapStarttls() {
		return imapStarttls;
	}

	public boolean isImapForceSsl() {
		return imapForceSsl;
	}

	public boolean isImapForceStarttls() {
		return imapForceStarttls;
	}

	public int[] getImapSslPorts() {
		return imapSslPorts;
	}

	public int[] getImapStarttlsPorts() {
		return imapStarttlsPorts;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public boolean isSmtpStarttls() {
		return smtpStarttls;
	}

	public boolean isSmtpForceSsl() {
		return smtpForceSsl;
	}

	public boolean isSmtpForceStarttls() {
		return smtpForceStarttls;
	}

	public int[] getSmtpSslPorts() {
		return smtpSslPorts;
	}

	public int[] getSmtpStarttlsPorts() {
		return smtpStarttlsPorts;
	}
}
