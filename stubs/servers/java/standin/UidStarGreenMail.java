package standin;

import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.imap.commands.IdRange;
import com.icegreen.greenmail.imap.commands.SearchTermBuilder;
import com.icegreen.greenmail.server.AbstractServer;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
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
 */
public class UidStarGreenMail extends GreenMail {
	public UidStarGreenMail(ServerSetup[] setups) {
		super(setups);
	}

	@Override
	protected Map<String, AbstractServer> createServices(ServerSetup[] config, Managers given) {
		if (!(managers instanceof UidStarManagers)) {
			managers = new UidStarManagers();
		}
		return super.createServices(config, managers);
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
