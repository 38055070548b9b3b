/*
 * Stand-in for the clinic's backend server, which can't be had: the HTTP API (/mtp/*.htm) on port 8080
 * (and 80, for the ad images), the files it serves (/files/<name>) and the push socket on port 10000,
 * over a store seeded from stubs/server/seed.json. Tests start it in-process.
 */
package clinicbackend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ClinicBackend {
	static final String BASE = "http://www.clinic-service.example:8080";
	static final Path SEED = Paths.get("stubs/server/seed.json"), FILES = Paths.get("stubs/server/files");
	static final Object LOCK = new Object();
	static final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
	static final List<Conn> conns = new CopyOnWriteArrayList<>();
	static final AtomicInteger uploadCount = new AtomicInteger();
	static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "clinic-backend");
		t.setDaemon(true);
		return t;
	});
	static JsonObject db;
	static Path uploads;
	static boolean started;

	private ClinicBackend() {
	}

	/** Starts the servers once per JVM (daemon threads), with the seeded store. */
	public static synchronized void start() {
		if (started) return;
		started = true;
		if (db == null) reset();
		// the servers' own threads take their daemon flag from the thread that starts them
		Thread t = new Thread(() -> {
			for (int port : new int[] {8080, 80}) {
				try {
					HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
					s.createContext("/", ClinicBackend::handle);
					s.setExecutor(pool);
					s.start();
				} catch (IOException e) {
					System.out.println("[backend] port " + port + ": " + e);
				}
			}
			try {
				ServerSocket ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress("127.0.0.1", 10000));
				pool.execute(() -> acceptPush(ss));
			} catch (IOException e) {
				System.out.println("[backend] port 10000: " + e);
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Re-seeds the store; forgets tokens and validate codes and closes the push connections. */
	public static void reset() {
		synchronized (LOCK) {
			try {
				db = JsonParser.parseString(new String(Files.readAllBytes(SEED), UTF_8)).getAsJsonObject();
				if (uploads == null) uploads = Files.createTempDirectory("clinic-uploads");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			tokens.clear();
			codes.clear();
			conns.forEach(c -> close(c.socket));
			conns.clear();
		}
	}

	/** The last validate code made for that mobile (null if none). */
	public static String validateCode(String mobile) {
		synchronized (LOCK) {
			return codes.get(mobile);
		}
	}

	/** Files a new message for a user, as the clinic's server does when a doctor acts on the user's business. */
	public static void addMessage(String userId, String content) {
		synchronized (LOCK) {
			Api.col("messages").add(Api.obj("id", Api.nextId("messages"), "userId", userId, "type", 1, "relatedId", 0,
					"content", content, "gmtCreateTime", System.currentTimeMillis()));
		}
	}

	/** Whether a client has logged in on the push socket. */
	public static boolean pushLoggedIn() {
		return !conns.isEmpty();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring(7));
				return;
			}
			Req r = new Req(ex);
			JsonObject out = null;
			if (path.startsWith("/mtp/") && path.endsWith(".htm")) {
				synchronized (LOCK) {
					out = Api.call(path.substring(5, path.length() - 4), r);
				}
			}
			send(ex, out == null ? 404 : 200, "application/json;charset=UTF-8",
					(out == null ? Api.fail("接口不存在") : out).toString().getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", Api.fail("服务器错误").toString().getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/** An uploaded or shipped file, or the page of an article (article<id>.html). */
	static void serveFile(HttpExchange ex, String name) throws IOException {
		Matcher m = Pattern.compile("article(\\d+)\\.html").matcher(name);
		String html = null;
		if (m.matches()) {
			synchronized (LOCK) {
				html = Api.articlePage(m.group(1));
			}
		}
		if (html != null) {
			send(ex, 200, "text/html;charset=UTF-8", html.getBytes(UTF_8));
			return;
		}
		Path f = name.contains("/") || name.contains("..") ? null : uploads.resolve(name);
		if (f != null && !Files.isRegularFile(f)) f = FILES.resolve(name);
		if (f == null || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			return;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		send(ex, 200, ext.equals("png") ? "image/png" : ext.equals("amr") ? "audio/amr" : ext.startsWith("jp") ? "image/jpeg"
				: "application/octet-stream", Files.readAllBytes(f));
	}

	/** Stores an uploaded file and answers its URL. */
	static String saveUpload(String fileName, byte[] data) {
		int dot = fileName.lastIndexOf('.');
		String name = "up" + uploadCount.incrementAndGet() + (dot < 0 ? ".jpg" : fileName.substring(dot).replaceAll("[^.\\w]", ""));
		try {
			Files.write(uploads.resolve(name), data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return BASE + "/files/" + name;
	}

	// ---- push socket: a LOGIN line with a known token, then one JSON line per new chat message

	static final class Conn {
		final Socket socket;
		final String userId;

		Conn(Socket socket, String userId) {
			this.socket = socket;
			this.userId = userId;
		}
	}

	static void acceptPush(ServerSocket ss) {
		while (true) {
			try {
				Socket s = ss.accept();
				pool.execute(() -> pushConnection(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	static void pushConnection(Socket s) {
		Conn c = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
			String line = in.readLine();
			JsonObject cmd = line == null ? null : JsonParser.parseString(line).getAsJsonObject();
			synchronized (LOCK) {
				String uid = cmd == null ? null : tokens.get(Api.s(cmd, "token"));
				if (uid != null && "LOGIN".equals(Api.s(cmd, "command"))) conns.add(c = new Conn(s, uid));
			}
			while (c != null && in.readLine() != null) {
				// the client sends nothing more; wait until it goes
			}
		} catch (Exception e) {
			// a broken or closed connection ends here
		} finally {
			conns.remove(c);
			close(s);
		}
	}

	/** Writes the message (as received) to every connection of the members but the sender's own. */
	static void push(JsonObject msg, Set<String> members, String sender) {
		msg.addProperty("direction", 1);
		for (Conn c : conns) {
			if (!members.contains(c.userId) || c.userId.equals(sender)) continue;
			try {
				OutputStream out = c.socket.getOutputStream();
				out.write((msg + "\n").getBytes(UTF_8));
				out.flush();
			} catch (IOException e) {
				conns.remove(c);
				close(c.socket);
			}
		}
	}

	static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already gone
		}
	}

	// ---- requests: URL-decoded (UTF-8) query, form or multipart fields, and uploaded files

	static final class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, List<String>> files = new HashMap<>();
		final String token;

		Req(HttpExchange ex) throws IOException {
			token = ex.getRequestHeaders().getFirst("U2_TOKEN");
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("multipart/form-data") && type.contains("boundary=")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
			} else if (body.length > 0) {
				form(new String(body, ISO_8859_1));
			}
		}

		String get(String key) {
			return p.getOrDefault(key, "").trim();
		}

		void form(String raw) {
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}

		static String decode(String s) {
			byte[] b = s.getBytes(ISO_8859_1);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < b.length; i++) {
				if (b[i] == '%' && i + 2 < b.length) {
					out.write(Integer.parseInt(new String(b, i + 1, 2, ISO_8859_1), 16));
					i += 2;
				} else {
					out.write(b[i] == '+' ? ' ' : b[i]);
				}
			}
			return new String(out.toByteArray(), UTF_8);
		}

		void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(ISO_8859_1);
			for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
				int start = pos + delim.length + 2, next = indexOf(body, delim, start);
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
				if (next < 0 || headEnd < 0 || headEnd > next) break;
				String head = new String(body, start, headEnd - start, UTF_8);
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = attr(head, ";\\s*name=\"([^\"]*)\""), file = attr(head, "filename=\"([^\"]*)\"");
				String charset = attr(head, "charset=([\\w-]+)");
				if (name != null && file == null) {
					p.put(name, new String(data, charset == null ? UTF_8 : Charset.forName(charset)));
				} else if (name != null && data.length > 0) {
					files.computeIfAbsent(name, k -> new ArrayList<>()).add(saveUpload(file, data));
				}
				pos = next;
			}
		}

		static String attr(String head, String regex) {
			Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(head);
			return m.find() ? m.group(1) : null;
		}

		static int indexOf(byte[] b, byte[] pat, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
				for (int j = 0; j < pat.length; j++) {
					if (b[i + j] != pat[j]) continue outer;
				}
				return i;
			}
			return -1;
		}
	}
}
