/*
 * Stand-in (test scope, stubs/servers) for the vendor HTTP services the app calls and that can't be had here:
 * - the webmail API that compose/MailEntry, MailApi and the *Request classes speak: entry sign-in (.../entry/door) that
 *   sets the session cookie, and /js5/s with func=mbox:forwardMessages (forward draft from a stored mail: one added
 *   here, or one of the user's mails on the IMAP stand-in, found by the id that its X-CM-MSGID gives),
 *   mbox:uploadAttach (multipart files into a draft) and mbox:compose (deliver or save a draft);
 * - the account settings API of compose/SettingsSync: the personal /settings/... and /pop3setting/... endpoints (form
 *   posts with uid/passwd, also reached through secure-gateway.example/<host>/...) and the enterprise /userinfo and
 *   /setting/... endpoints (HTTP Basic auth);
 * - the enterprise config (/config/config?domain=...) that SettingsSync.fetchQiyeConfig reads;
 * - the app's own files that sync/NetScheduler fetches: the update description (updates.example/update.json) and
 *   the APK it names, the ad list (downloads.example/app/ads/ads.json) and each ad's files (the app appends its
 *   device id and the file name to the ad's url), and the online settings (downloads.example/app/misc/online_setting.json);
 * - the registration service that RegisterActivity's page (assets/register/register.html, origin ssl.mail.example)
 *   calls: /register/sms keeps a 6-digit code for a mobile (the SMS a test delivers), /register/create checks the
 *   session secret md5(params + the native stand-in's key), the code and that the name is free, then adds the user.
 * - the same service for the app's native registration steps (module/register/AccountApi, /register/wizard/...,
 *   answers {"code": n}): check a mobile or name is free (54 / 50 if not), a session with a picture code (its PNG;
 *   pictureCodes = what the picture shows), the SMS code, and creating a name (in a session, with its picture code
 *   when given) or a mobile mailbox (with the SMS code; 53 / 56 for a wrong code).
 * It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https with the key pair in stubs/servers/standin.p12, whose
 * certificate the app pins as src/main/assets/*.der); stubs/servers/hosts points the hosts the code names here.
 * It keeps users, their mails, drafts and settings in memory, stores what is posted and answers from what it holds.
 */
package standin;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.xml.parsers.DocumentBuilderFactory;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VendorHttpServer {
	/** The host that signed-in webmail sessions are sent to (named in the session cookie). */
	public static final String WEBMAIL_HOST = "webmail.example";

	/** A file of a mail or draft. */
	public static class Part {
		public int id;
		public String name;
		public String contentType;
		public byte[] data;
	}

	/** A webmail draft: made by a forward, filled by uploads and compose; state is "deliver" or "save" once composed. */
	public static class Draft {
		public String id, owner, subject, content, state;
		public List<String> to = new ArrayList<String>();
		public List<Part> attachments = new ArrayList<Part>();
	}

	/** A mail account with its settings. */
	public static class User {
		public String email, password, trueName, signature;
		public int nameOption = 1;
		public boolean pop3Enable;
		public final Map<String, String> mailSettings = new LinkedHashMap<String, String>();
		public final List<String> blackList = new ArrayList<String>();
		public final List<Draft> composed = new ArrayList<Draft>();
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> sessions = new LinkedHashMap<String, String>(); // sid -> email
	private final Map<String, String> cookies = new LinkedHashMap<String, String>(); // sid -> cookie
	private final Map<String, Draft> mails = new LinkedHashMap<String, Draft>(); // mail id -> stored mail
	private final Map<String, Draft> drafts = new LinkedHashMap<String, Draft>(); // compose id -> draft
	private final Map<String, Map<String, String[]>> domainConfigs = new LinkedHashMap<String, Map<String, String[]>>();
	private HttpServer http;
	private HttpsServer https;
	/** The IMAP stand-in that holds the users' mails (UidStarGreenMail), or null. */
	public GreenMail imap;

	public synchronized User addUser(String email, String password) {
		User user = new User();
		user.email = email;
		user.password = password;
		users.put(email, user);
		return user;
	}

	/** Stores a mail in a user's webmail box under its server id. */
	public synchronized Draft addMail(String owner, String mailId, String subject, Part... parts) {
		Draft mail = new Draft();
		mail.id = mailId;
		mail.owner = owner;
		mail.subject = subject;
		for (Part part : parts) {
			mail.attachments.add(part);
		}
		mails.put(mailId, mail);
		return mail;
	}

	/** Puts a domain's service hosts in the enterprise config; each value is {server, port, ssl port}. */
	public synchronized void addDomainConfig(String domain, Map<String, String[]> services) {
		domainConfigs.put(domain, services);
	}

	public void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::handle);
		http.start();
		KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream("stubs/servers/standin.p12")) {
			keyStore.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keyStore, "standin".toCharArray());
		// the first installed TLS provider (under Robolectric that is Conscrypt, which JDK's own TLS can't run beside)
		final SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context) {
			@Override
			public void configure(HttpsParameters params) {
				// TLS 1.2: the app's pinning trust manager wants an RSA key exchange name
				SSLParameters parameters = context.getDefaultSSLParameters();
				parameters.setProtocols(new String[] {"TLSv1.2"});
				params.setSSLParameters(parameters);
			}
		});
		https.createContext("/", this::handle);
		https.start();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
	}

	private void handle(HttpExchange exchange) {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			if ("secure-gateway.example".equals(host)) {
				path = path.substring(path.indexOf('/', 1)); // /<settings host>/settings/... -> /settings/...
			}
			synchronized (this) {
				if (path.endsWith("/entry/door")) {
					signIn(exchange, query);
				} else if (path.equals("/js5/s")) {
					webmail(exchange, query, body);
				} else if (path.equals("/config/config")) {
					domainConfig(exchange, query);
				} else if (path.startsWith("/settings/") || path.startsWith("/pop3setting/")) {
					personalSettings(exchange, path, parseForm(new String(body, StandardCharsets.UTF_8)));
				} else if (path.equals("/userinfo") || path.startsWith("/setting/")) {
					enterpriseSettings(exchange, path, query);
				} else if (path.startsWith("/register/wizard/")) {
					registerSteps(exchange, path.substring(17), parseForm(new String(body, StandardCharsets.UTF_8)));
				} else if (path.startsWith("/register/")) {
					register(exchange, path, parseForm(new String(body, StandardCharsets.UTF_8)));
				} else if (path.equals("/update.json") || path.startsWith("/apk/") || path.startsWith("/app/")) {
					appFiles(exchange, path);
				} else {
					reply(exchange, 404, "text/plain", "no such service");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(exchange, 500, "text/plain", String.valueOf(e));
			} catch (Exception ignored) {
			}
		}
	}

	// ---- webmail ----

	private void signIn(HttpExchange exchange, Map<String, String> query) throws Exception {
		User user = users.get(query.get("username"));
		if (user == null || !md5(user.password).equals(query.get("password"))) {
			exchange.getResponseHeaders().add("x-ntes-mailentry-result", "460");
			exchange.getResponseHeaders().add("x-ntes-mailentry-location", "login failed");
			reply(exchange, 200, "text/html", "");
			return;
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		String cookie = "Coremail=" + UUID.randomUUID().toString().replace("-", "") + "%" + sid + "%" + WEBMAIL_HOST;
		sessions.put(sid, user.email);
		cookies.put(sid, cookie);
		exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
		exchange.getResponseHeaders().add("Location", "http://" + WEBMAIL_HOST + "/js5/main.jsp?sid=" + sid);
		reply(exchange, 302, "text/html", "");
	}

	private void webmail(HttpExchange exchange, Map<String, String> query, byte[] body) throws Exception {
		String sid = query.get("sid");
		String owner = sessions.get(sid);
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (owner == null || cookie == null || !cookie.contains(cookies.get(sid))) {
			replyCode(exchange, "FA_INVALID_SESSION", null);
			return;
		}
		String func = query.get("func");
		if ("mbox:forwardMessages".equals(func)) {
			Element request = parseXml(body);
			String id = field(request, "id");
			Draft mail = mails.containsKey(id) ? mails.get(id) : imapMail(owner, id);
			if (mail == null || !owner.equals(mail.owner)) {
				replyCode(exchange, "FA_ID_NOT_FOUND", null);
				return;
			}
			Draft draft = new Draft();
			draft.id = "c" + (drafts.size() + 1) + "-" + sid.substring(0, 6);
			draft.owner = owner;
			draft.subject = "Fw: " + mail.subject;
			for (Part part : mail.attachments) {
				addPart(draft, part.name, part.contentType, part.data);
			}
			drafts.put(draft.id, draft);
			replyCode(exchange, "S_OK", draftXml(draft));
		} else if ("mbox:uploadAttach".equals(func)) {
			Draft draft = drafts.get(query.get("composeId"));
			if (draft == null || !owner.equals(draft.owner)) {
				replyCode(exchange, "FA_ID_NOT_FOUND", null);
				return;
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			readMultipart(draft, body, "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			replyCode(exchange, "S_OK", draftXml(draft));
		} else if ("mbox:compose".equals(func)) {
			Element request = parseXml(body);
			Draft draft = drafts.get(field(request, "id"));
			if (draft == null || !owner.equals(draft.owner)) {
				replyCode(exchange, "FA_ID_NOT_FOUND", null);
				return;
			}
			Element attrs = child(request, "object", "attrs");
			draft.subject = field(attrs, "subject");
			draft.content = field(attrs, "content");
			Element to = child(attrs, "array", "to");
			draft.to.clear();
			for (Node n = to == null ? null : to.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					draft.to.add(n.getTextContent());
				}
			}
			Element listed = child(attrs, "array", "attachments");
			for (Node n = listed == null ? null : listed.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "true".equals(field((Element) n, "deleted"))) {
					String id = field((Element) n, "id");
					draft.attachments.removeIf(p -> String.valueOf(p.id).equals(id));
				}
			}
			draft.state = field(request, "action");
			users.get(owner).composed.add(draft);
			replyCode(exchange, "S_OK", null);
		} else {
			replyCode(exchange, "FA_UNKNOWN_FUNCTION", null);
		}
	}

	/** The owner's mail on the IMAP stand-in whose server id (UidStarGreenMail.serverMessageId) is this, with its files. */
	private Draft imapMail(String owner, String id) throws Exception {
		GreenMailUser user = imap == null ? null : imap.getUserManager().getUser(owner);
		if (user == null) {
			return null;
		}
		for (MailFolder folder : imap.getManagers().getImapHostManager().listMailboxes(user, "*")) {
			for (StoredMessage stored : folder.getMessages()) {
				MimeMessage message = stored.getMimeMessage();
				if (id.equals(UidStarGreenMail.serverMessageId(message))) {
					Draft mail = addMail(owner, id, message.getSubject());
					Multipart parts = message.getContent() instanceof Multipart ? (Multipart) message.getContent() : null;
					for (int i = 0; parts != null && i < parts.getCount(); i++) {
						BodyPart part = parts.getBodyPart(i);
						if (part.getFileName() != null) {
							addPart(mail, part.getFileName(), new ContentType(part.getContentType()).getBaseType(),
									part.getInputStream().readAllBytes());
						}
					}
					return mail;
				}
			}
		}
		return null;
	}

	private static void addPart(Draft draft, String name, String contentType, byte[] data) {
		Part part = new Part();
		part.id = draft.attachments.isEmpty() ? 1 : draft.attachments.get(draft.attachments.size() - 1).id + 1;
		part.name = name;
		part.contentType = contentType;
		part.data = data;
		draft.attachments.add(part);
	}

	private static String draftXml(Draft draft) {
		StringBuilder sb = new StringBuilder("<object name=\"var\"><string name=\"id\">").append(draft.id)
				.append("</string><string name=\"subject\">").append(escape(draft.subject))
				.append("</string><array name=\"attachments\">");
		for (Part part : draft.attachments) {
			sb.append("<object><int name=\"id\">").append(part.id).append("</int><int name=\"size\">")
					.append(part.data.length).append("</int><string name=\"name\">").append(escape(part.name))
					.append("</string><string name=\"contentType\">").append(escape(part.contentType))
					.append("</string></object>");
		}
		return sb.append("</array></object>").toString();
	}

	// Reads the parts of a multipart/form-data body into the draft.
	private static void readMultipart(Draft draft, byte[] body, String delimiter) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headersStart = start + delimiter.length();
			if (text.startsWith("--", headersStart)) {
				break;
			}
			int dataStart = text.indexOf("\r\n\r\n", headersStart) + 4;
			int next = text.indexOf("\r\n" + delimiter, dataStart);
			String headers = text.substring(headersStart, dataStart);
			// the app names each file part after the attachment (the file on disk may carry a cache name)
			String name = headers.replaceFirst("(?s).*; name=\"([^\"]*)\".*", "$1");
			String type = headers.contains("Content-Type: ")
					? headers.replaceFirst("(?s).*Content-Type: ([^\r\n;]+).*", "$1") : "application/octet-stream";
			addPart(draft, new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), type,
					text.substring(dataStart, next).getBytes(StandardCharsets.ISO_8859_1));
			start = next + 2;
		}
	}

	// ---- enterprise config ----

	private void domainConfig(HttpExchange exchange, Map<String, String> query) throws Exception {
		Map<String, String[]> services = domainConfigs.get(query.get("domain"));
		if (services == null) {
			reply(exchange, 200, "application/json", "{\"code\":404}");
			return;
		}
		StringBuilder data = new StringBuilder();
		for (String service : query.get("service").split(",")) {
			String[] endpoint = services.get(service);
			if (endpoint != null) {
				data.append(data.length() == 0 ? "" : ",").append(quote(service)).append(":{\"server\":")
						.append(quote(endpoint[0])).append(",\"port\":").append(endpoint[1]).append(",\"ssl_port\":")
						.append(endpoint[2]).append("}");
			}
		}
		reply(exchange, 200, "application/json", "{\"code\":200,\"data\":{" + data + "}}");
	}

	// ---- account settings ----

	private void personalSettings(HttpExchange exchange, String path, Map<String, String> form) throws Exception {
		User user = users.get(form.get("uid"));
		if (user == null || !user.password.equals(form.get("passwd"))) {
			reply(exchange, 200, "application/json", "{\"code\":401}");
			return;
		}
		String result = "{\"code\":200}";
		if (path.equals("/settings/uinfo/getUserinfo.do")) {
			result = userInfo(user);
		} else if (path.equals("/settings/uinfo/updateBasicInfo.do")) {
			user.trueName = form.get("truename");
		} else if (path.equals("/settings/bwlist/addBlackList.do")) {
			addAll(user.blackList, form.get("blacks").split(";"));
		} else if (path.equals("/pop3setting/pop3/query.do")) {
			result = "{\"code\":200,\"data\":{\"pop3Enable\":" + user.pop3Enable + "}}";
		} else if (path.equals("/pop3setting/pop3/set.do")) {
			for (String key : new String[] {"imapconfig", "pop3config", "smtpconfig"}) {
				user.mailSettings.put(key, form.get(key));
			}
		} else if (path.equals("/settings/mobileclient/getFolders.do")) {
			result = "{\"code\":200,\"data\":{\"pop3\":[],\"filter\":[]}}";
		} else {
			result = "{\"code\":404}";
		}
		reply(exchange, 200, "application/json", result);
	}

	private void enterpriseSettings(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String[] login = auth == null ? new String[0]
				: new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		User user = login.length == 2 ? users.get(login[0]) : null;
		if (user == null || !user.password.equals(login[1])) {
			reply(exchange, 401, "text/plain", "unauthorized");
			return;
		}
		if (path.equals("/userinfo")) {
			reply(exchange, 200, "application/json", userInfo(user));
			return;
		} else if (path.equals("/setting/truename")) {
			user.trueName = query.get("true_name");
		} else if (path.equals("/setting/refuselist")) {
			addAll(user.blackList, query.get("email").split(","));
		} else {
			reply(exchange, 404, "text/plain", "no such setting");
			return;
		}
		reply(exchange, 200, "application/json", "{\"code\":200}");
	}

	private static String userInfo(User user) {
		String signatures = user.signature == null ? "" : "{\"id\":1,\"name\":\"default\",\"html\":true,\"default\":true,\"content\":"
				+ quote(user.signature) + "}";
		return "{\"code\":200,\"data\":{\"senders\":{\"audited\":[{\"name\":" + quote(user.trueName == null ? "" : user.trueName)
				+ ",\"address\":" + quote(user.email) + "}]},\"defaultSender\":" + quote(user.email) + ",\"signatures\":["
				+ signatures + "],\"nameOption\":" + user.nameOption + "}}";
	}

	// ---- the app's update, ads and online settings ----

	/** A published app version: update.json describes it, its APK is served at /apk/<versionCode>.apk. */
	public static class Release {
		public int versionCode, forceUpdateVersionLimit;
		public String versionName, description;
		public boolean forceNotify, canCancel = true, forceUpdate;
		public byte[] apk;
	}

	/** An ad: its files by name, served under /app/ads/files/<id>/<device id>/<name>. */
	public static class Ad {
		public int id, version = 1, type, supportVersion;
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	}

	private Release release;
	private final List<Ad> ads = new ArrayList<Ad>();
	private final Map<String, String> onlineSettings = new LinkedHashMap<String, String>();
	/** The paths of the APKs and ad files served, in order. */
	public final List<String> served = new ArrayList<String>();

	public synchronized void publish(Release newRelease) {
		release = newRelease;
	}

	public synchronized Ad addAd(int id) {
		Ad ad = new Ad();
		ad.id = id;
		ads.add(ad);
		return ad;
	}

	public synchronized void putOnlineSetting(String key, String value) {
		onlineSettings.put(key, value);
	}

	private void appFiles(HttpExchange exchange, String path) throws Exception {
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.equals("/update.json") && release != null) {
			reply(exchange, 200, "application/json", "{\"versionCode\":" + release.versionCode + ",\"versionName\":"
					+ quote(release.versionName) + ",\"description\":" + quote(release.description) + ",\"md5\":"
					+ quote(md5(release.apk)) + ",\"downloadUrl\":" + quote(host + "/apk/" + release.versionCode + ".apk")
					+ ",\"apkSize\":" + release.apk.length + ",\"forceNotify\":" + release.forceNotify + ",\"canCancel\":"
					+ release.canCancel + ",\"forceUpdate\":" + release.forceUpdate + ",\"forceUpdateVersionLimit\":"
					+ release.forceUpdateVersionLimit + "}");
		} else if (release != null && path.equals("/apk/" + release.versionCode + ".apk")) {
			served.add(path);
			reply(exchange, 200, "application/vnd.android.package-archive", release.apk);
		} else if (path.equals("/app/ads/ads.json")) {
			StringBuilder json = new StringBuilder("{\"ads\":[");
			for (Ad ad : ads) {
				json.append(ad == ads.get(0) ? "" : ",").append("{\"id\":").append(ad.id).append(",\"version\":")
						.append(ad.version).append(",\"type\":").append(ad.type).append(",\"supportVersion\":")
						.append(ad.supportVersion).append(",\"actions\":[],\"imgs\":[");
				String sep = "";
				for (String name : ad.files.keySet()) {
					json.append(sep).append("{\"name\":").append(quote(name)).append(",\"url\":")
							.append(quote(host + "/app/ads/files/" + ad.id + "/")).append("}");
					sep = ",";
				}
				json.append("]}");
			}
			reply(exchange, 200, "application/json", json.append("]}").toString());
		} else if (path.startsWith("/app/ads/files/")) {
			String[] parts = path.split("/", 7); // "", app, ads, files, id, device id, name
			for (Ad ad : ads) {
				if (parts.length == 7 && String.valueOf(ad.id).equals(parts[4]) && ad.files.containsKey(parts[6])) {
					served.add(path);
					reply(exchange, 200, "application/octet-stream", ad.files.get(parts[6]));
					return;
				}
			}
			reply(exchange, 404, "text/plain", "no such file");
		} else if (path.equals("/app/misc/online_setting.json")) {
			StringBuilder json = new StringBuilder("{");
			for (Map.Entry<String, String> setting : onlineSettings.entrySet()) {
				json.append(json.length() == 1 ? "" : ",").append(quote(setting.getKey())).append(":")
						.append(quote(setting.getValue()));
			}
			reply(exchange, 200, "application/json", json.append("}").toString());
		} else {
			reply(exchange, 404, "text/plain", "nothing published");
		}
	}

	// ---- helpers ----

	// ---- registration ----

	/** The key of util/NativeHelper's native stand-in, that the page's session secret is signed with. */
	public static final String REGISTER_KEY = "native-helper-stand-in-register-key";
	/** The mail domain new names are registered in. */
	public static final String REGISTER_DOMAIN = "163.com";
	/** The last code sent to each mobile number (what the SMS gateway would send). */
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	/** Told of each registered user, e.g. to make the mailbox on the mail server. */
	public java.util.function.Consumer<User> onRegistered;

	private void register(HttpExchange exchange, String path, Map<String, String> form) throws Exception {
		if (path.equals("/register/sms")) {
			String code = String.format("%06d", new java.util.Random().nextInt(1000000));
			smsCodes.put(form.get("mobile"), code);
			reply(exchange, 200, "application/json", "{\"result\":\"ok\"}");
			return;
		}
		String params = "name=" + enc(form.get("name")) + "&password=" + enc(form.get("password")) + "&mobile="
				+ enc(form.get("mobile")) + "&code=" + enc(form.get("code"));
		String email = form.get("name") + "@" + REGISTER_DOMAIN;
		String error = null;
		if (!md5(params + REGISTER_KEY).equals(form.get("secret"))) {
			error = "签名错误";
		} else if (form.get("code") == null || !form.get("code").equals(smsCodes.get(form.get("mobile")))) {
			error = "验证码错误";
		} else if (users.containsKey(email)) {
			error = "该邮箱名已被注册";
		}
		if (error != null) {
			reply(exchange, 200, "application/json", "{\"result\":\"fail\",\"message\":" + quote(error) + "}");
			return;
		}
		smsCodes.remove(form.get("mobile"));
		User user = addUser(email, form.get("password"));
		if (onRegistered != null) {
			onRegistered.accept(user);
		}
		reply(exchange, 200, "application/json", "{\"result\":\"ok\",\"email\":" + quote(email) + "}");
	}

	/** encodeURIComponent, as the page encodes its form. */
	private static String enc(String text) throws Exception {
		return java.net.URLEncoder.encode(text == null ? "" : text, "UTF-8").replace("+", "%20");
	}

	private static void addAll(List<String> list, String[] values) {
		for (String value : values) {
			if (!value.isEmpty() && !list.contains(value)) {
				list.add(value);
			}
		}
	}

	private static Element parseXml(byte[] body) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
	}

	private static Element child(Element parent, String tag, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(n.getNodeName()) && name.equals(((Element) n).getAttribute("name"))) {
				return (Element) n;
			}
		}
		return null;
	}

	// The text of the child element with this name attribute (any type tag), or null.
	private static String field(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(((Element) n).getAttribute("name"))) {
				return n.getTextContent();
			}
		}
		return null;
	}

	private static Map<String, String> parseForm(String text) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void replyCode(HttpExchange exchange, String code, String object) throws Exception {
		reply(exchange, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>" + code + "</code>"
				+ (object == null ? "" : object) + "</result>");
	}

	private static void reply(HttpExchange exchange, int status, String type, String text) throws Exception {
		reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws Exception {
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String md5(String text) throws Exception {
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- native registration steps ----

	/** The code each registration session's picture shows (what the user reads off it), by session id. */
	public final Map<String, String> pictureCodes = new LinkedHashMap<String, String>();

	private void registerSteps(HttpExchange exchange, String call, Map<String, String> form) throws Exception {
		java.util.Random random = new java.util.Random();
		String mobile = form.get("mobile");
		String picture = pictureCodes.get(form.get("id"));
		String email = call.equals("create-mobile") ? mobile + "@" + REGISTER_DOMAIN
				: call.equals("check-name") ? form.get("name") + form.get("domain") : form.get("email");
		if (email != null && !email.contains("@")) {
			email += "@" + REGISTER_DOMAIN;
		}
		int code = 0;
		String extra = "";
		if (call.equals("picture")) {
			String id = form.containsKey("id") ? form.get("id") : UUID.randomUUID().toString();
			pictureCodes.put(id, String.format("%04d", random.nextInt(10000)));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
					"png", png);
			extra = ",\"id\":" + quote(id) + ",\"image\":" + quote(Base64.getEncoder().encodeToString(png.toByteArray()));
		} else if (call.equals("check-mobile")) {
			code = users.containsKey(mobile + "@" + REGISTER_DOMAIN) ? 54 : 0;
		} else if (call.equals("check-name")) {
			code = users.containsKey(email) ? 50 : 0;
		} else if (call.equals("sms") || call.equals("check-picture")) {
			boolean right = call.equals("sms") || picture != null && picture.equals(form.get("code"));
			if (right) {
				smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
			}
			extra = ",\"status\":\"" + (right ? 200 : 0) + "\"";
		} else if (call.equals("create")) {
			code = picture == null ? 55 : form.containsKey("code") && !picture.equals(form.get("code")) ? 53
					: users.containsKey(email) ? 50 : 0;
		} else if (call.equals("create-mobile")) {
			code = form.get("code") == null || !form.get("code").equals(smsCodes.get(mobile)) ? 56
					: users.containsKey(email) && !"true".equals(form.get("reactive")) ? 54 : 0;
		} else {
			reply(exchange, 404, "text/plain", "no such step");
			return;
		}
		if (code == 0 && call.startsWith("create")) {
			smsCodes.remove(mobile);
			User user = addUser(email, form.get("password"));
			if (onRegistered != null) {
				onRegistered.accept(user);
			}
		}
		reply(exchange, 200, "application/json", "{\"code\":" + code + extra + "}");
	}
}
