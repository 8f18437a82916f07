/*
 * Synchronises account settings with the mail servers over HTTP. Personal accounts go through
 * requestApi, which posts form-encoded credentials to a host chosen by email domain from
 * domainHosts. Enterprise accounts use resolveEntServer to find a settings host, then call it with
 * a Basic Authorization header. JSON replies carry a "code" field compared with 200, and parsed
 * results are written into the MailAccount or the DataManager. Public methods without a throws
 * clause still let MailException escape, through rethrow.
 */
package com.netease.mobimail.compose;

import android.text.TextUtils;
import android.util.Log;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.AccountServerSettings;
import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.db.entity.JsonValueType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailTemplate;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.http.client.HttpUtil;
import com.netease.mobimail.util.CryptoUtils;
import com.netease.mobimail.util.HtmlTextUtils;
import com.netease.mobimail.util.NetworkTypeHelper;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class SettingsSync {

	private static final String TAG = "DedicatedConnection";

	/**
	 * Shared static lookup; the shown code only reads from it.
	 */
	private static final HashMap domainHosts = new DomainHostMap();

	/**
	 * Both branches end in applySenderInfo on the returned body, so the two server families must
	 * answer in the same JSON shape.
	 */
	public static void syncSettings(MailAccount account, boolean isEnt)
			throws MailException {
		if (isEnt) {
			syncEntUserInfo(account);
		} else {
			syncUserInfo(account);
		}
	}

	public static void updateTrueName(MailAccount account, String name) throws MailException {
		// Without network this fails with error 4 before any request.
		if (!NetworkTypeHelper.getInstance().isConnected()){
			throw new MailException(4);
		}

		boolean success = true;
		// A login-pending account updates through the enterprise settings server, and a logged-out
		// account through the basic-info API. In any other state nothing is sent and success stays
		// true, so no error is raised.
		if (account.isLoginPending()) {
			success = updateTrueNameRemote(account, name);
		} else if (account.isLoggedOut()) {
			success = updateBasicInfo(account, name);
		}
		if (!success) {
			throw new MailException(48);
		}
	}

	private static boolean updateBasicInfo(MailAccount account, String name) throws MailException {
		try {
			// The name is URL-encoded, and the parameter starts with "&" because requestApi
			// appends it directly after the credential fields.
			String _name = URLEncoder.encode(name, "utf-8");
			String params = "&truename=" + _name;
			HttpResponse response = requestApi(account,
					"/settings/uinfo/updateBasicInfo.do", params);
			String body = HttpUtil.readBody(response);
			JSONObject json = JsonUtils.parseJsonObject(body);
			if (json != null) {
				int code = json.optInt("code");
				// Only a JSON code of 200 counts. A missing code reads as 0 through optInt, and an
				// unparsable body gives null; both fall through to false.
				if (HttpURLConnection.HTTP_OK == code) {
					return true;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean updateTrueNameRemote(MailAccount account, String name) throws MailException {
		boolean success = false;
		try {
			String setting = resolveEntServer(account);
			// An empty server host sends no request and returns false, which updateTrueName turns
			// into error 48.
			if (TextUtils.isEmpty(setting)) {
				Log.w(TAG, "ent setting server is empty");
			} else {
				String _name = URLEncoder.encode(name, "utf-8");

				String apiServerUrl = "http://" + setting + "/setting/truename";
				String url = apiServerUrl + "?true_name=" + _name;
				Header authHeader = authHeader(account);

				HttpResponse response = HttpUtil.post(url, new Header[] { authHeader }, null);

				// Success is set only if checkResponse returns without throwing, so a non-200
				// status leaves through the exception rather than as false.
				HttpUtil.checkResponse(response, new int[] { HttpURLConnection.HTTP_OK });
				success = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Fetches the POP3 account list and the filter list in one call and hands them to DataManager.
	 * optJSONArray yields null for an absent key, and that null is passed on unchanged.
	 * MailException is rethrown unchecked; every other failure is only logged, so callers see a
	 * normal return.
	 */
	public static void syncFolders(MailAccount account) {
		try {
			HttpResponse response = requestApi(account, "/settings/mobileclient/getFolders.do", null);

			HttpUtil.checkResponse(response, new int[] { HttpURLConnection.HTTP_OK });
			String body = HttpUtil.readBody(response);

			JSONObject jsonObject = JsonUtils.parseJsonObject(body);
			if (jsonObject == null) {
				return;
			}

			int code = jsonObject.optInt("code");
			JSONObject data = jsonObject.optJSONObject("data");
			if (HttpURLConnection.HTTP_OK == code && data != null) {
				JSONArray jsonAccountList = data.optJSONArray("pop3");
				JSONArray jsonFilters = data.optJSONArray("filter");

				DataManager.getInstance().setCustomData(account, jsonAccountList);
				DataManager.getInstance().saveCustomData(account, jsonFilters);
			}
		} catch (Exception e) {
			Log.w(TAG, "sync POP3AccountsAndFilters failed: " + e.getMessage());
			if (e instanceof MailException) {
				throw rethrow(e);
			}
		}
	}

	private static HttpResponse requestApi(MailAccount account, String path, String params) {
		try {
			// The domain is everything after the first "@": with limit 2, "a@b@c" gives "b@c". An
			// address without "@" throws ArrayIndexOutOfBoundsException, which the catch rethrows.
			String domain = account.getEmail().split("@", 2)[1];
			String server = (String) domainHosts.get(domain);
			// For a domain not in domainHosts no request is made and null is returned; callers
			// pass that straight to HttpUtil.
			if (server == null)
				return null;
			// With PGP enabled, the request goes through the gateway, with the domain's host as a
			// path prefix; otherwise it goes to the host directly over plain HTTP.
			if (account.isPgpEnabled()) {
				path = "https://secure-gateway.example/" + server + path;
			} else {
				path = "http://" + server + path;
			}
			String user = account.getEmail();
			String pass = account.getPassword();
			String userStr = URLEncoder.encode(user, "utf-8");
			pass = URLEncoder.encode(pass, "utf-8");

			String str = String.format("uid=%s&passwd=%s", new Object[] { userStr, pass });
			if (params != null) {
				str = str + params;
			}

			// After URL encoding the body is plain ASCII, so StringEntity's default charset does
			// not alter it.
			HttpEntity entity = new StringEntity(str);
			HttpResponse response = HttpUtil.post(path, new Header[] { new BasicHeader("Content-Type",
					"application/x-www-form-urlencoded") }, entity);

			return response;
		} catch (Exception e) {
			// Every failure, including UnsupportedEncodingException, leaves unchecked through
			// rethrow.
			throw rethrow(e);
		}
	}

	private static void syncUserInfo(MailAccount account) throws MailException {
		try {
			HttpResponse response = requestApi(account, "/settings/uinfo/getUserinfo.do", null);

			HttpUtil.checkResponse(response, new int[] { HttpURLConnection.HTTP_OK });
			String body = HttpUtil.readBody(response);

			// A null body skips parsing and the sync counts as done.
			if (body != null) {
				applySenderInfo(account, body);
			}
		} catch (Exception e) {
			Log.w(TAG, "sync failed: " + e.getMessage());
			if (e instanceof MailException) {
				throw (MailException) e;
			}
			// Failures other than MailException, such as JSONException from applySenderInfo,
			// become error 27 with the original as cause.
			throw new MailException(27, e.getMessage(), e);
		}
	}

	/**
	 * No throws clause, yet MailException escapes unchecked through rethrow, including error 4
	 * when there is no network.
	 */
	public static void updateBlackList(MailAccount account, List emails, boolean isEnt) {
		try {
			if (!NetworkTypeHelper.getInstance().isConnected())
				throw new MailException(4);

			if (isEnt) {
				sendRefuseList(account, emails);
			} else {
				addBlackList(account, emails);
			}
		} catch (MailException e) {
			throw rethrow(e);
		}
	}

	private static void addBlackList(MailAccount acct, List emails) throws MailException {
		String apiPath = "/settings/bwlist/addBlackList.do";
		// Addresses are joined with ";" and then URL-encoded: ["a@x", "b@y"] becomes
		// "a%40x%3Bb%40y".
		String poststr = "&blacks=" + encodeParam(HtmlTextUtils.join(emails, ';'));
		HttpResponse response = requestApi(acct, apiPath, poststr);

		// 304 is accepted alongside 200.
		HttpUtil.checkResponse(response, new int[] { HttpURLConnection.HTTP_OK, 304 });
	}

	private static void sendRefuseList(MailAccount account, List emails) throws MailException {
		String setting = resolveEntServer(account);
		if (TextUtils.isEmpty(setting)) {
			Log.w(TAG, "ent setting server is empty");
			return;
		}
		// An empty server host is logged and the method returns normally, so the block list is
		// silently not sent.
		String url = "http://" + setting + "/setting/refuselist";
		// Enterprise servers take a comma-separated list in a GET query rather than a ";" list in
		// a form body.
		String param = "email=" + encodeParam(HtmlTextUtils.join(emails, ','));
		Header authHeader = authHeader(account);

		HttpResponse response = HttpUtil.get(url + "?" + param, new Header[] { authHeader });
		HttpUtil.checkResponse(response, new int[] { HttpURLConnection.HTTP_OK });
	}

	private static String resolveEntServer(MailAccount account) throws MailException {
		// The cached "qiyesetting" extra of the account's domain settings is tried first. Only
		// when it is empty does fetchEntSetting save the account and read it again. The result may
		// still be empty, which every caller checks.
		String host = DataManager.getInstance().getAccountSetting(account.getDomain()).getExtraString("qiyesetting");
		if (TextUtils.isEmpty(host)) {
			host = fetchEntSetting(account);
		}
		return host;
	}

	private static Header authHeader(MailAccount account) {
		// The credential is base64 of "email:password"; for "a:b" the header is "Basic YTpi".
		final String auth = CryptoUtils.encodeBase64(new StringBuilder(account.getEmail()).append(":")
				.append(account.getPassword()).toString());
		return new BasicHeader("Authorization", "Basic " + auth);
	}

	private static void syncEntUserInfo(MailAccount account) throws MailException {
		try {
			String setting = resolveEntServer(account);
			// An empty host is only logged; the sync returns normally without touching the
			// account.
			if (TextUtils.isEmpty(setting)) {
				Log.w(TAG, "ent setting server is empty");
			} else {
				String server = "http://" + setting + "/userinfo";
				Header authHeader = authHeader(account);
				HttpResponse response = HttpUtil.get(server, new Header[] { authHeader });
				HttpUtil.checkResponse(response, new int[] { HttpURLConnection.HTTP_OK });

				String body = HttpUtil.readBody(response);
				if (body != null) {
					applySenderInfo(account, body);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "sync failed: " + e.getMessage());
			if (e instanceof MailException) {
				throw (MailException) e;
			}
			throw new MailException(27, e.getMessage(), e);
		}
	}

	private static String fetchEntSetting(MailAccount account) throws MailException {
		// The account is saved first, and the same setting is then read again, so the result is
		// whatever the setting holds after the save.
		UICommand.saveAccount(account);
		return DataManager.getInstance().getAccountSetting(account.getDomain()).getExtraString("qiyesetting");
	}

	/**
	 * The %s becomes "on" or "off" from pop3Enable; SMTP is always sent as on.
	 */
	private static final String PARAM_POP3_CONFIG = "&pop3config=%s&smtpconfig=on";

	// Reads the audited senders, the default sender and the default signature from the user info response.
	private static void applySenderInfo(MailAccount account, String body) throws JSONException {
		JSONTokener tokener = new JSONTokener(body);
		// A body that is not a JSON object, such as an array, is ignored without error.
		Object result = tokener.nextValue();
		if (result instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) result;
			int code = ((Integer) JsonUtils.getJsonValue(jsonObject, "code", JsonValueType.INT)).intValue();
			if (code == HttpURLConnection.HTTP_OK) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (data == null) {
					return;
				}
				JSONObject jsonSenders = data.optJSONObject("senders");
				JSONArray jsonSignatures = data.optJSONArray("signatures");
				// getString and getInt throw JSONException when the key is missing, aborting the
				// whole update before any identity is touched.
				String defaultSender = data.getString("defaultSender");
				int nameOption = data.getInt("nameOption");
				// The account is enabled exactly when nameOption is 2.
				DataManager.getInstance().setAccountEnabled(account, 2 == nameOption);

				if (jsonSenders != null) {
					JSONArray jsonAudited = null;
					if (jsonSenders.has("audited")) {
						jsonAudited = jsonSenders.getJSONArray("audited");
					}
					// Identities are reset only when at least one audited sender arrives, so a
					// missing or empty list keeps the existing identities.
					if (jsonAudited != null && jsonAudited.length() > 0) {
						account.resetIdentities();
						for (int i = 0; i < jsonAudited.length(); i++) {
							JSONObject jsonAddress = (JSONObject) jsonAudited.get(i);
							String displayName = (String) JsonUtils.getJsonValue(jsonAddress, "name",
									JsonValueType.STRING);
							String address = (String) JsonUtils.getJsonValue(jsonAddress, "address",
									JsonValueType.STRING);
							MailAddress identity = new MailAddress();
							identity.setMailAddress(address);
							identity.setDisplayName(displayName);
							account.mergeIdentity(identity);
						}

					}
				}

				if (defaultSender != null) {
					// The default sender is selected after the merge, so it can name an identity
					// added just above.
					account.selectIdentity(defaultSender);
				}

				// The first signature marked default wins and the loop stops. With none marked,
				// the account's signature is left unchanged.
				if (jsonSignatures != null)
					for (int i = 0; i < jsonSignatures.length(); i++) {
						JSONObject jsonSignatrue = (JSONObject) jsonSignatures.get(i);
						boolean isDefault = ((Boolean) JsonUtils.getJsonValue(jsonSignatrue, "default",
								JsonValueType.BOOLEAN)).booleanValue();
						if (isDefault) {
							MailTemplate signature = new MailTemplate();
							signature.parseJson(jsonSignatrue);
							account.setSignature(signature);
							break;
						}
					}
			} else {
				Log.w(TAG, "the code is " + code);
			}
		}
	}

	/**
	 * Reads the POP3 settings and writes them straight back with IMAP turned on. The set call
	 * happens only when parsePop3Config returns a parameter string. For pop3Enable true, the
	 * posted extras are "&imapconfig=on&pop3config=on&smtpconfig=on".
	 */
	public static void syncPop3Settings(MailAccount account) throws MailException {
		try {
			String apiPath = "/pop3setting/pop3/query.do";
			HttpResponse response = requestApi(account, apiPath, null);
			HttpUtil.checkResponse(response, new int[] { HttpURLConnection.HTTP_OK });
			String body = HttpUtil.readBody(response);

			if (body != null) {
				String poststr = parsePop3Config(body);
				if (poststr != null) {
					apiPath = "/pop3setting/pop3/set.do";
					poststr = "&imapconfig=on" + poststr;
					HttpResponse setResponse = requestApi(account, apiPath, poststr);
					HttpUtil.checkResponse(setResponse, new int[] { HttpURLConnection.HTTP_OK });
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "sync failed: " + e.getMessage());
			if (e instanceof MailException) {
				throw (MailException) e;
			}
			// Non-MailException failures, including JSONException from parsing, become error 27.
			throw new MailException(27, e.getMessage(), e);
		}
	}

	/**
	 * Returns null for a non-object body or a code other than 200, which makes syncPop3Settings
	 * skip the set call.
	 */
	private static String parsePop3Config(String body) throws JSONException {
		JSONTokener tokener = new JSONTokener(body);
		Object result = tokener.nextValue();
		if (result instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) result;
			int code = ((Integer) JsonUtils.getJsonValue(jsonObject, "code", JsonValueType.INT)).intValue();
			if (code == HttpURLConnection.HTTP_OK) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (data == null)
					return null;
				boolean enabled = data.getBoolean("pop3Enable");
				return String.format(PARAM_POP3_CONFIG, new Object[] { enabled ? "on" : "off" });
			}
			Log.w(TAG, "the code is " + code);
		}

		return null;
	}

	/**
	 * Asks the open configuration service for the settings of the address's domain. A code of 200
	 * yields parsed AccountServerSettings, and 404 throws error 33. Any other code, a null
	 * response, an empty body or invalid JSON returns null.
	 */
	public static AccountServerSettings fetchQiyeConfig(MailAccount acct) throws MailException {
		String[] tmpName = acct.getEmail().split("@", 2);
		String domain = tmpName[1];
		String param = "domain=" + domain;
		String url = "http://open-config.example/config/config?service=smtp,imap,carddav,qiyecarddav,setting&product=mobile&"
				+ param;
		HttpResponse response = HttpUtil.get(url, null);
		if (response != null) {
			String body = HttpUtil.readBody(response);
			if (!TextUtils.isEmpty(body)) {
				JSONTokener tokener = new JSONTokener(body);
				try {
					Object result = tokener.nextValue();
					if (result instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) result;
						int code = ((Integer) JsonUtils.getJsonValue(jsonObject, "code", JsonValueType.INT))
								.intValue();
						if (code == HttpURLConnection.HTTP_OK) {
							JSONObject data = jsonObject.getJSONObject("data");
							if (data == null)
								return null;
							AccountServerSettings settings = new AccountServerSettings();
							settings.parseJson(data);
							return settings;
						}
						if (code == HttpURLConnection.HTTP_NOT_FOUND) {
							// The catch below handles only JSONException, so this MailException
							// reaches the caller.
							throw new MailException(33);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Encoding failure leaves unchecked through rethrow, so callers need no try block.
			throw rethrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
