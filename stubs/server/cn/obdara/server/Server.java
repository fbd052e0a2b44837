// Stand-in for the app's backend, which can't be had: a small HTTP server (the JDK's
// com.sun.net.httpserver and gson) that keeps its data in memory. It answers every
// /api/index.php/{Module}/{method} that web/*.java posts, with the envelope
// {"code","message","result"}, serves the files it stored under the storage URLs, and stands in
// for Sina's sign-in page (/oauth2/authorize). Each module
// is the class of that name in this package, each method its method of that name. The app reaches
// it through the JVM's http.proxyHost/http.proxyPort (useAsProxy), so the app's URLs stay as they are.
package cn.obdara.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Server {
	public static final int OFFICIAL_ORG_ID = 1;
	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final HttpServer http;
	private final Map<String, Api> modules = new HashMap<String, Api>();
	private int lastId = 1;

	// Shared by the modules: accounts, organisations and memberships, stored files.
	final List<JsonObject> users = new ArrayList<JsonObject>();
	final Map<Integer, String> passwords = new HashMap<Integer, String>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Map<String, Integer> expiredTokens = new HashMap<String, Integer>();
	final List<JsonObject> orgs = new ArrayList<JsonObject>();
	/** {"org","uid","state"}: state 1 joined, 0 waiting for approval. */
	final List<JsonObject> members = new ArrayList<JsonObject>();
	/** Stored files by path, served under each storage host. */
	final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	/** Notices in NoticeItem's keys (its field names), newest first. */
	final List<JsonObject> notices = new ArrayList<JsonObject>();
	/** Per user, the counts of what is new for it, in NewMessageCount's keys. */
	private final Map<Integer, JsonObject> unread = new HashMap<Integer, JsonObject>();

	public static void main(String[] args) throws IOException {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("server stand-in on port " + server.port());
	}

	public static Server start(int port) throws IOException {
		return new Server(port);
	}

	private Server(int port) throws IOException {
		JsonObject official = obj("id", OFFICIAL_ORG_ID, "short_name", "Square", "name", "Official square", "logo", null,
				"admin_level", 0, "spokesman_level", 0, "headership", null, "is_attestation", 1, "type", "0", "fax", null,
				"contact_tel", null, "email", null, "qq", null, "website", null, "location", null, "state", 1, "check_apply", 0);
		orgs.add(official);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Sends this JVM's plain HTTP through the stand-in. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	public void stop() {
		http.stop(0);
	}

	synchronized int nextId() {
		return ++lastId;
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** A JsonObject from key/value pairs. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		}
		return o;
	}

	/** A name's spelling as the contact lists read it: "initial|spelling|initial". */
	static String py(String name) {
		String s = name.toLowerCase().replaceAll("\\s", "");
		return s.charAt(0) + "|" + s + "|" + s.charAt(0);
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JsonObject find(List<JsonObject> list, String key, Object value) {
		for (JsonObject o : list) {
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	JsonObject user(int uid) {
		return find(users, "id", uid);
	}

	JsonObject org(int id) {
		return find(orgs, "id", id);
	}

	/** Membership state of uid in org: 1 joined, 0 waiting, -1 none. */
	int memberState(int org, int uid) {
		for (JsonObject m : members) {
			if (m.get("org").getAsInt() == org && m.get("uid").getAsInt() == uid) {
				return m.get("state").getAsInt();
			}
		}
		return -1;
	}

	/**
	 * The organisations uid has joined, the official one first, each with uid's rights in it: its
	 * creator administers it and speaks for it (admin_level, spokesman_level 1), others 0.
	 */
	JsonArray orgsOf(int uid) {
		JsonArray a = new JsonArray();
		for (JsonObject o : orgs) {
			if (memberState(o.get("id").getAsInt(), uid) == 1) {
				JsonObject mine = o.deepCopy();
				int level = o.has("creator") && o.get("creator").getAsInt() == uid ? 1 : 0;
				mine.addProperty("admin_level", level);
				mine.addProperty("spokesman_level", level);
				a.add(mine);
			}
		}
		return a;
	}

	/**
	 * The user as the app reads it: its organisations, "inited" once it belongs to one besides the
	 * official, and its default organisation (the last joined, else the official).
	 */
	JsonObject userView(int uid) {
		JsonObject u = user(uid).deepCopy();
		JsonArray orgs = orgsOf(uid);
		int def = orgs.get(orgs.size() - 1).getAsJsonObject().get("id").getAsInt();
		u.add("organizations", orgs);
		u.addProperty("inited", orgs.size() > 1 ? 1 : 0);
		u.addProperty("default_org_id", def);
		return u;
	}

	/** Tells uid something: relType 0 follow, -1 organisation application, 9 group application, 10 group, 11 group invitation. */
	void notice(int to, int relType, int sender, int orgId, int relevancy, String title, String unreadKey) {
		JsonObject from = user(sender);
		JsonObject org = org(orgId);
		notices.add(0, obj("mId", nextId(), "mIncepterId", to, "mOrgId", orgId, "mOrgName", org == null ? null : org.get("short_name"),
				"mSenderId", sender, "mSendTime", now(), "mTitle", title, "mRelType", relType, "mRelevancy", relevancy,
				"mSenderName", from.get("uname"), "mSenderFace", from.get("face"), "mIsRead", 0, "mMobile", from.get("mobile")));
		bump(to, unreadKey, 1);
	}

	/** The counts of what is new for uid (weibo is counted by UserApi.countNew). */
	JsonObject unread(int uid) {
		JsonObject u = unread.get(uid);
		if (u == null) {
			u = new JsonObject();
			for (String key : new String[] {"weibo", "weibo_comment", "app_comment", "like", "atme", "service", "pl_message",
					"common_group_msg", "follow_msg", "group_invite", "group_apply", "freshman"}) {
				u.addProperty(key, 0);
			}
			unread.put(uid, u);
		}
		return u;
	}

	void bump(int uid, String key, int n) {
		unread(uid).addProperty(key, unread(uid).get(key).getAsInt() + n);
	}

	/** uid has read what key counts. */
	void clear(int uid, String key) {
		unread(uid).addProperty(key, 0);
	}

	/** A new token for uid; the one it had before now reads as expired. */
	String issueToken(int uid) {
		for (Map.Entry<String, Integer> e : new ArrayList<Map.Entry<String, Integer>>(tokens.entrySet())) {
			if (e.getValue() == uid) {
				tokens.remove(e.getKey());
				expiredTokens.put(e.getKey(), uid);
			}
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, uid);
		return token;
	}

	/**
	 * Keeps an upload and returns the upload result the app pastes into its "pic" array:
	 * {"file_name","type_data"}, type_data being the stored path (one segment, as re-shares send
	 * back the picture URL's last segment).
	 */
	JsonObject store(Upload upload) {
		String path = nextId() + "-" + upload.fileName.replaceAll("[^\\w.-]", "_");
		files.put(path, upload.data);
		return obj("file_name", upload.fileName, "type_data", path);
	}

	/**
	 * The type_data entries for posted "pic" and "file" arrays of {"file_name","type_data"}: an
	 * image's URLs and a file's attach_id are its stored path.
	 */
	JsonArray typeData(JsonElement pics, JsonElement attachedFiles) {
		JsonArray a = new JsonArray();
		for (JsonElement e : pics.getAsJsonArray()) {
			String path = e.getAsJsonObject().get("type_data").getAsString();
			a.add(obj("type", "image", "picurl", path, "thumburl", path, "thumbmiddleurl", path, "attach_id", path));
		}
		for (JsonElement e : attachedFiles.getAsJsonArray()) {
			String path = e.getAsJsonObject().get("type_data").getAsString();
			String name = e.getAsJsonObject().get("file_name").getAsString();
			a.add(obj("type", "file", "attach_id", path, "file_name", name, "file_info", obj("curname", path, "extname",
					name.substring(name.lastIndexOf('.') + 1), "filesize", files.containsKey(path) ? files.get(path).length : 0)));
		}
		return a;
	}

	/**
	 * One page of a list kept newest first: the items whose idKey is below maxId (all when maxId
	 * is 0), at most count of them (all when count is 0).
	 */
	static List<JsonObject> page(List<JsonObject> newestFirst, String idKey, int maxId, int count) {
		List<JsonObject> page = new ArrayList<JsonObject>();
		for (JsonObject o : newestFirst) {
			if ((maxId <= 0 || o.get(idKey).getAsInt() < maxId) && (count <= 0 || page.size() < count)) {
				page.add(o);
			}
		}
		return page;
	}

	@SuppressWarnings("unchecked")
	<T extends Api> T module(Class<T> cls) {
		return (T) module(cls.getSimpleName());
	}

	private synchronized Api module(String name) {
		Api api = modules.get(name);
		if (api == null && name.matches("\\w*Api")) {
			try {
				api = (Api) Class.forName(getClass().getPackage().getName() + "." + name).getDeclaredConstructor(Server.class)
						.newInstance(this);
				modules.put(name, api);
			} catch (ReflectiveOperationException e) {
				return null;
			}
		}
		return api;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/api/index.php/")) {
				String[] parts = path.substring("/api/index.php/".length()).split("/");
				api(ex, parts[0], parts.length > 1 ? parts[1] : "");
			} else if (path.equals("/oauth2/authorize")) {
				// Sina's sign-in page (SinaWebAuthAct): the user allows the app at once, so it goes back with a new token.
				String back = ex.getRequestURI().getQuery().replaceAll(".*redirect_uri=([^&]*).*", "$1");
				ex.getResponseHeaders().set("Location", back + "#access_token=" + UUID.randomUUID() + "&expires_in=86400");
				send(ex, 302, "text/plain", new byte[0]);
			} else if (path.equals("/version.php")) {
				send(ex, 200, "application/json", GSON.toJson(module(SquareApi.class).version()).getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] data = files.get(path.substring(1));
				if (data == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/octet-stream", data);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized void api(HttpExchange ex, String moduleName, String methodName) throws IOException {
		JsonObject envelope;
		try {
			Request req = new Request(ex);
			if (!moduleName.equals("OauthApi")) {
				String token = req.s("AUTHORIZATION");
				Integer uid = tokens.get(token);
				if (uid == null) {
					throw expiredTokens.containsKey(token) ? new Fail("10005", "token expired") : new Fail("10004", "token invalid");
				}
				req.me = uid;
			}
			Api module = module(moduleName);
			Method method = module == null ? null : findMethod(module, methodName);
			if (method == null) {
				throw new Fail("09999", "no such api: " + moduleName + "/" + methodName);
			}
			Object result;
			try {
				result = method.invoke(module, req);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (result instanceof Download) {
				Download d = (Download) result;
				send(ex, 200, "application/octet-stream", d.data);
				return;
			}
			envelope = obj("code", "00000", "message", "ok", "result", result);
		} catch (Fail f) {
			envelope = obj("code", f.code, "message", f.getMessage(), "result", null);
		} catch (Throwable t) {
			t.printStackTrace();
			envelope = obj("code", "09999", "message", String.valueOf(t), "result", null);
		}
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
	}

	private static Method findMethod(Api module, String name) {
		for (Method m : module.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Request.class) {
				m.setAccessible(true);
				return m;
			}
		}
		return null;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A failure the app shows: a CodeMsg code and the server's message. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A result sent as raw bytes instead of the envelope. */
	static class Download {
		final byte[] data;

		Download(byte[] data) {
			this.data = data;
		}
	}

	static class Upload {
		String fileName;
		byte[] data;
	}

	/** The posted form: its text fields, its uploaded files and the caller. */
	static class Request {
		final Map<String, String> fields = new HashMap<String, String>();
		final Map<String, Upload> uploads = new HashMap<String, Upload>();
		int me;

		Request(HttpExchange ex) throws IOException {
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String delimiter = "--" + boundary;
			int pos = text.indexOf(delimiter);
			while (pos >= 0) {
				int start = pos + delimiter.length();
				if (text.startsWith("--", start)) {
					break;
				}
				int headersEnd = text.indexOf("\r\n\r\n", start);
				int next = text.indexOf("\r\n" + delimiter, headersEnd);
				String headers = text.substring(start, headersEnd);
				String name = headerValue(headers, "name");
				String fileName = headerValue(headers, "filename");
				byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
				if (fileName != null) {
					Upload u = new Upload();
					u.fileName = new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					u.data = content;
					uploads.put(name, u);
				} else {
					fields.put(name, new String(content, StandardCharsets.UTF_8));
				}
				pos = next + 2;
			}
		}

		private static String headerValue(String headers, String key) {
			int i = headers.indexOf(" " + key + "=\"");
			return i < 0 ? null : headers.substring(i + key.length() + 3, headers.indexOf('"', i + key.length() + 3));
		}

		/** The field's text, null when it was not sent or sent empty. */
		String s(String key) {
			String v = fields.get(key);
			return v == null || v.isEmpty() ? null : v;
		}

		/** The field as a number, 0 when it was not sent or sent empty. */
		int i(String key) {
			String v = s(key);
			return v == null ? 0 : Integer.parseInt(v);
		}

		/** A comma-separated list of ids. */
		List<Integer> ids(String key) {
			List<Integer> ids = new ArrayList<Integer>();
			if (s(key) != null) {
				for (String id : s(key).split(",")) {
					if (!id.trim().isEmpty()) {
						ids.add(Integer.parseInt(id.trim()));
					}
				}
			}
			return ids;
		}

		/** The field as JSON (the app posts attachments and Sina statuses as JSON text). */
		JsonElement json(String key) {
			return s(key) == null ? new JsonArray() : GSON.fromJson(s(key), JsonElement.class);
		}

		Upload upload(String field) {
			return uploads.get(field);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Base of the modules: each public-facing method takes the Request and returns the result. */
	abstract static class Api {
		final Server srv;

		Api(Server srv) {
			this.srv = srv;
		}
	}
}
