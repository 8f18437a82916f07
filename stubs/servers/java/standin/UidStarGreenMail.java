package standin;

import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.imap.ImapRequestLineReader;
import com.icegreen.greenmail.imap.ImapResponse;
import com.icegreen.greenmail.imap.ImapSession;
import com.icegreen.greenmail.imap.ImapSessionState;
import com.icegreen.greenmail.imap.ProtocolException;
import com.icegreen.greenmail.imap.commands.IdRange;
import com.icegreen.greenmail.imap.commands.ImapCommand;
import com.icegreen.greenmail.imap.commands.SearchTermBuilder;
import com.icegreen.greenmail.imap.commands.UidEnabledCommand;
import com.icegreen.greenmail.server.AbstractServer;
import com.icegreen.greenmail.server.ProtocolHandler;
import com.icegreen.greenmail.store.FolderException;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Test-scope stand-in around GreenMail (the real IMAP/SMTP server, from Maven Central), not a server of its own:
 * GreenMail as it is, except that a search by UID with "*" (SEARCH UID *, UID n:*) takes "*" as the highest UID in
 * the folder, as RFC 3501 (9, seq-number) says. GreenMail 2.1.x takes "*" for a UID no message has and answers an
 * empty SEARCH, so the app's "SEARCH UID *" (ImapFolder.getMessageCount, the top of a page's range) gave 0, a
 * folder's first page held one mail and newly delivered mail was not seen. It hooks in where GreenMail lets a
 * subclass in (createServices, the Managers it hands the IMAP server): the IMAP side's host manager and the folders
 * it gives are proxies over GreenMail's own that pass every call on unchanged but this one search term.
 * It also stands in for the vendor's IMAP extension that ImapFolder.fetchServerMessageId uses: CAPABILITY announces
 * X-CM-EXT-1, and "UID FETCH n (X-CM-MSGID)" answers the server's id of the mail, computed from the stored mail
 * (serverMessageId), by which the webmail stand-in (VendorHttpServer.imap) finds the same mail. Each IMAP connection's
 * handler takes these two commands in place of GreenMail's as GreenMail lists it; any other FETCH is GreenMail's own.
 */
public class UidStarGreenMail extends GreenMail {
	/** IMAP and SMTP on free loopback ports. */
	public UidStarGreenMail() {
		super(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", "imap"), new ServerSetup(0, "127.0.0.1", "smtp")});
	}

	@Override
	protected Map<String, AbstractServer> createServices(ServerSetup[] config, Managers given) {
		if (!(managers instanceof UidStarManagers)) {
			managers = new UidStarManagers();
		}
		Map<String, AbstractServer> services = super.createServices(config, managers);
		// the IMAP server adds each connection's handler to this list before the handler reads its first command
		set(AbstractServer.class, services.get("imap"), "handlers", Collections.synchronizedList(new ArrayList<ProtocolHandler>() {
			@Override
			public boolean add(ProtocolHandler handler) {
				Object factory = field(field(handler, "requestHandler"), "imapCommands");
				Map<String, Class<?>> commands = (Map<String, Class<?>>) field(factory, "imapCommands");
				commands.put("CAPABILITY", Capability.class);
				commands.put("FETCH", Fetch.class);
				return super.add(handler);
			}
		}));
		return services;
	}

	/** The server's id of a mail: its Message-ID without the angle brackets (null: it has none). */
	public static String serverMessageId(MimeMessage mail) throws MessagingException {
		return mail.getMessageID() == null ? null : mail.getMessageID().replaceAll("[<>]", "");
	}

	/** CAPABILITY: GreenMail's list and X-CM-EXT-1. */
	public static class Capability implements ImapCommand {
		public String getName() {
			return "CAPABILITY";
		}

		public boolean validForState(ImapSessionState state) {
			return true;
		}

		public void process(ImapRequestLineReader request, ImapResponse response, ImapSession session) {
			response.untaggedResponse("CAPABILITY IMAP4rev1 LITERAL+ UIDPLUS SORT IDLE MOVE X-CM-EXT-1");
			response.commandComplete(this);
		}
	}

	/** FETCH: "UID FETCH n (X-CM-MSGID)" answered here, any other by GreenMail's FETCH from the same line. */
	public static class Fetch implements ImapCommand, UidEnabledCommand {
		final ImapCommand greenMail;

		public Fetch() throws ReflectiveOperationException {
			Constructor<?> own = Class.forName("com.icegreen.greenmail.imap.commands.FetchCommand").getDeclaredConstructor();
			own.setAccessible(true);
			greenMail = (ImapCommand) own.newInstance();
		}

		public String getName() {
			return "FETCH";
		}

		public boolean validForState(ImapSessionState state) {
			return greenMail.validForState(state);
		}

		public void process(ImapRequestLineReader request, ImapResponse response, ImapSession session) {
			greenMail.process(request, response, session);
		}

		public void doProcess(ImapRequestLineReader request, ImapResponse response, ImapSession session, boolean useUids)
				throws ProtocolException, FolderException {
			StringBuilder line = new StringBuilder();
			while (request.nextChar() != '\n') {
				line.append(request.consume());
			}
			if (!line.toString().trim().endsWith("(X-CM-MSGID)")) {
				byte[] again = (line + "\n").getBytes(StandardCharsets.ISO_8859_1);
				((UidEnabledCommand) greenMail).doProcess(new ImapRequestLineReader(new ByteArrayInputStream(again), null),
						response, session, useUids);
				return;
			}
			long uid = Long.parseLong(line.toString().trim().split(" ")[0]);
			StoredMessage mail = session.getSelected().getMessage(uid);
			try {
				String id = mail == null ? null : serverMessageId(mail.getMimeMessage());
				if (id != null) {
					response.fetchResponse(session.getSelected().getMsn(uid), "X-CM-MSGID \"" + id + "\" UID " + uid);
				}
			} catch (MessagingException e) {
				throw new FolderException(e);
			}
			response.commandComplete(this);
		}
	}

	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Class<?> type, Object owner, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static class UidStarManagers extends Managers {
		final ImapHostManager imap = (ImapHostManager) proxy(ImapHostManager.class, super.getImapHostManager());

		@Override
		public ImapHostManager getImapHostManager() {
			return imap;
		}
	}

	static Object proxy(Class<?> type, Object target) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new Forward(target));
	}

	/** Passes each call on to GreenMail's object; folders it hands back are proxied too, proxies handed in unwrapped. */
	static class Forward implements InvocationHandler {
		final Object target;

		Forward(Object target) {
			this.target = target;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			for (int i = 0; args != null && i < args.length; i++) {
				if (args[i] != null && Proxy.isProxyClass(args[i].getClass())) {
					args[i] = ((Forward) Proxy.getInvocationHandler(args[i])).target;
				}
			}
			if (method.getName().equals("search") && args[0] instanceof SearchTermBuilder.UidSearchTerm) {
				args[0] = withHighestUid((SearchTermBuilder.UidSearchTerm) args[0], ((MailFolder) target).getMessageUids());
			}
			try {
				Object result = method.invoke(target, args);
				return result instanceof MailFolder ? proxy(MailFolder.class, result) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	/** The same UID ranges with "*" as the highest UID (none: no message matches). */
	static SearchTermBuilder.UidSearchTerm withHighestUid(SearchTermBuilder.UidSearchTerm term, long[] uids) throws Exception {
		long highest = 0;
		for (long uid : uids) {
			highest = Math.max(highest, uid);
		}
		Field field = SearchTermBuilder.AbstractIdSearchTerm.class.getDeclaredField("idRanges");
		field.setAccessible(true);
		List<IdRange> ranges = new ArrayList<IdRange>();
		for (IdRange range : (List<IdRange>) field.get(term)) {
			long low = range.getLowVal() == IdRange.VALUE_WILDCARD ? highest : range.getLowVal();
			long high = range.getHighVal() == IdRange.VALUE_WILDCARD ? highest : range.getHighVal();
			ranges.add(new IdRange(Math.min(low, high), Math.max(low, high)));
		}
		return new SearchTermBuilder.UidSearchTerm(ranges);
	}
}
