/*
 * One server address with a plain port and an SSL port, linked to the AccountServerSettings that
 * created it and mapped to the JSON keys server, port and ssl_port.
 */
package com.netease.mobimail.db.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerEndpoint extends JsonModel {
	final AccountServerSettings owner;
	private String server;
	/**
	 * Both ports stay 0 when never set, and parseJson also yields 0 for a missing or non-numeric
	 * key, because optInt falls back to 0.
	 */
	private int port;
	private int sslPort;

	public ServerEndpoint(AccountServerSettings owner) {
		this.owner = owner;
	}

	public String getServer() {
		return this.server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getSslPort() {
		return this.sslPort;
	}

	public void setSslPort(int sslPort) {
		this.sslPort = sslPort;
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json != null) {
			setServer((String) JsonUtils.getJsonValue(json, "server", JsonValueType.STRING));
			setPort(json.optInt("port"));
			setSslPort(json.optInt("ssl_port"));
		}

	}

	@Override
	public JSONObject toJson(JSONObject json) {
		try {
			// A null json is returned as null, with nothing written.
			if (json != null) {
				// In org.json, putting a null value removes the key, so an unset server is left
				// out of the output instead of being written as JSON null.
				json.put("server", this.server);
				json.put("port", this.port);
				json.put("ssl_port", this.sslPort);
			}
		} catch (JSONException ex) {
			throw sneakyThrow(wrapException(ex));
		}

		return json;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
