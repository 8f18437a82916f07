/*
 * Stand-in (test scope, stubs/servers) for the vendor push server that push/PushConnection and PushInstance speak:
 * TCP on push.mail.example:80 (stubs/servers/hosts points that name at 127.0.0.2, so it does not meet the HTTP
 * stand-in on 127.0.0.1:80), each frame a 4-byte big-endian length and XML. It opens the stream (<stream id>),
 * offers PLAIN auth, checks <verify> against its users (md5 of the password), keeps the <relate> list of the other
 * accounts, sends <iq id><push><user/></push></iq> when push(email) is called for a signed-in or related account,
 * and records each <iq type="ok"> ack it gets back.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServer {
	private final Map<String, String> users = new LinkedHashMap<String, String>();
	private final List<String> relatedUsers = new ArrayList<String>();
	private final Map<String, String> acks = new LinkedHashMap<String, String>(); // push id -> acked user
	private ServerSocket serverSocket;
	private DataOutputStream client;
	private String signedInUser;
	private int nextId;

	public synchronized void addUser(String email, String password) {
		users.put(email, password);
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.2"));
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket)).start();
				}
			} catch (IOException closed) {
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	public synchronized String getSignedInUser() {
		return signedInUser;
	}

	public synchronized List<String> getRelatedUsers() {
		return new ArrayList<String>(relatedUsers);
	}

	/** Tells the connected client that this account has new mail; returns the push id. */
	public synchronized String push(String email) throws IOException {
		if (client == null || !(email.equals(signedInUser) || relatedUsers.contains(email))) {
			throw new IOException("no push session for " + email);
		}
		String id = "p" + (++nextId);
		write(client, "<iq id=\"" + id + "\"><push><user>" + email + "</user></push></iq>");
		return id;
	}

	/** The user that acked this push, waiting up to the timeout; null if none came. */
	public synchronized String awaitAck(String id, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!acks.containsKey(id) && System.currentTimeMillis() < end) {
			wait(50);
		}
		return acks.get(id);
	}

	/** Waits until an account has signed in; false on timeout. */
	public synchronized boolean awaitSignIn(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (client == null && System.currentTimeMillis() < end) {
			wait(50);
		}
		return client != null;
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			String stream = read(in);
			if (!stream.startsWith("<stream")) {
				write(out, "<error>stream expected</error>");
				return;
			}
			write(out, "<stream id=\"s" + System.nanoTime() + "\" ver=\"1.0\"/>");
			write(out, "<features><auth method=\"PLAIN\"/></features>");
			while (true) {
				String frame = read(in);
				synchronized (this) {
					if (frame.startsWith("<auth")) {
						write(out, "<auth result=\"ok\"/>");
					} else if (frame.startsWith("<verify")) {
						String user = text(frame, "user");
						String password = users.get(user);
						if (password != null && VendorHttpServer.md5(password).equals(text(frame, "password"))) {
							signedInUser = user;
							relatedUsers.clear();
							client = out;
							write(out, "<verify result=\"ok\"/>");
							notifyAll();
						} else {
							write(out, "<verify><error>authentication failed</error></verify>");
						}
					} else if (frame.startsWith("<iq") && frame.contains("type=\"set\"")) {
						Matcher m = Pattern.compile("<user>([^<]*)</user>").matcher(frame);
						while (m.find()) {
							relatedUsers.add(m.group(1));
						}
						write(out, "<iq type=\"result\" id=\"" + attribute(frame, "id") + "\"/>");
					} else if (frame.startsWith("<iq") && frame.contains("type=\"ok\"")) {
						acks.put(attribute(frame, "id"), text(frame, "user"));
						notifyAll();
					} else {
						write(out, "<error>unknown request</error>");
					}
				}
			}
		} catch (Exception closed) {
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String read(DataInputStream in) throws IOException {
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		return new String(frame, StandardCharsets.UTF_8).trim();
	}

	private static void write(DataOutputStream out, String xml) throws IOException {
		byte[] frame = xml.getBytes(StandardCharsets.UTF_8);
		out.writeInt(frame.length);
		out.write(frame);
		out.flush();
	}

	private static String text(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static String attribute(String xml, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
