/*
 * Stand-in of the app's HTTP backend (the real one can't be had): a small in-memory server that
 * answers the calls of com.evlanix.shaiwei.http.UrlGenerator, for runs and tests on this machine.
 * It listens on 127.0.0.1 only. Accounts, sessions, SMS codes, friends and the small endpoints
 * live here; cates are in StandinCates, parties in StandinParties, remarks in StandinRemarks.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandinServer {

	static final int OK = 0;
	static final int USER_DISABLED = 101;
	static final int PHONE_TAKEN = 2101;
	static final int PHONE_UNKNOWN = 2304;
	static final int NOT_LOGGED_IN = 2305;
	static final int WRONG_PASSWORD = 2402;
	static final int WRONG_SMS_CODE = 2460;
	static final int FAILED = 2500;
	static final int IN_PARTY = 4001;
	static final int NOT_EXISTED = 4001;
	static final int CATE_NOT_FOUND = 4002;

	static final String COOKIE = "PHPSESSID";
	static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** a reply that ends the call with a result code other than 0 */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** raw bytes served as they are (photos, videos, the APK) */
	static class Bytes {
		final String type;
		final byte[] data;

		Bytes(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	interface Handler {
		Object handle(Call call);
	}

	static class User {
		int id;
		String phone;
		String password;
		boolean disabled;
		/** my concern entries by phone, in the order made */
		Map<String, String> concerns = new LinkedHashMap<>();
		Set<String> ignored = new HashSet<>();
		String pushChannel;
	}

	static class Session {
		String id;
		int userId;
		long expiresAt;
		String smsPhone;
		String smsType;
		String smsCode;
	}

	/** one request: its parameters, its session and what goes back with the reply */
	class Call {
		final Map<String, String> params;
		final Session session;
		Session created;
		long cookieMaxAge = -1;

		Call(Map<String, String> params, Session session) {
			this.params = params;
			this.session = session;
		}

		String str(String name) {
			String value = params.get(name);
			if (value == null) {
				throw new Fail(FAILED, "missing " + name);
			}
			return value;
		}

		String str(String name, String def) {
			String value = params.get(name);
			return value == null ? def : value;
		}

		int num(String name) {
			try {
				return Integer.parseInt(str(name).trim());
			} catch (NumberFormatException e) {
				throw new Fail(FAILED, "bad " + name);
			}
		}

		int num(String name, int def) {
			return params.containsKey(name) ? num(name) : def;
		}

		double real(String name) {
			try {
				return Double.parseDouble(str(name, "0").trim());
			} catch (NumberFormatException e) {
				throw new Fail(FAILED, "bad " + name);
			}
		}

		/** values of PHP-style indexed parameters name[0], name[1], ... in index order */
		List<String> array(String name) {
			TreeMap<Integer, String> values = new TreeMap<>();
			Pattern pattern = Pattern.compile(Pattern.quote(name) + "\\[(\\d+)\\]");
			for (Map.Entry<String, String> e : params.entrySet()) {
				Matcher m = pattern.matcher(e.getKey());
				if (m.matches()) {
					values.put(Integer.parseInt(m.group(1)), e.getValue());
				}
			}
			return new ArrayList<>(values.values());
		}

		Session session() {
			if (session != null) {
				return session;
			}
			if (created == null) {
				created = new Session();
				created.id = newSessionId();
				created.expiresAt = System.currentTimeMillis() + 24L * 3600 * 1000;
				sessions.put(created.id, created);
			}
			return created;
		}

		/** the logged-in user; 2305 without one, 101 when the account is disabled */
		User user() {
			Session s = session != null ? session : created;
			User user = s == null ? null : users.get(s.userId);
			if (user == null) {
				throw new Fail(NOT_LOGGED_IN, "not logged in");
			}
			if (user.disabled) {
				throw new Fail(USER_DISABLED, "account disabled");
			}
			return user;
		}

		void logIn(User user, int keepLogin) {
			Session s = session();
			s.userId = user.id;
			if (keepLogin > 0) {
				s.expiresAt = System.currentTimeMillis() + keepLogin * 1000L;
				cookieMaxAge = keepLogin;
			}
		}
	}

	private final int requestedPort;
	private HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, String> lastSmsCodes = new HashMap<>();
	private final List<String> suggestions = new ArrayList<>();
	private long clock;
	private int latestVersion;
	private int requiredVersion;
	private Path apkFile;

	final Map<Integer, User> users = new LinkedHashMap<>();
	final StandinCates cates;
	final StandinParties parties;

	/** port 0 picks a free one; see port() */
	public StandinServer(int port) {
		requestedPort = port;
		cates = new StandinCates(this);
		parties = new StandinParties(this);
		accountRoutes();
		friendRoutes();
		cates.routes();
		parties.routes();
		route("contactus/suggestion/submit", c -> {
			suggestions.add(c.str("content", ""));
			return new JSONObject();
		});
		route("client/info/version", c -> {
			JSONObject version = new JSONObject(true);
			version.put("latest_version", latestVersion);
			version.put("required_version", requiredVersion);
			version.put("category_versoin", "0");
			return version;
		});
		route("download/android/client.apk", c -> {
			try {
				if (apkFile == null || !Files.isRegularFile(apkFile)) {
					return null;
				}
				return new Bytes("application/vnd.android.package-archive", Files.readAllBytes(apkFile));
			} catch (IOException e) {
				throw new Fail(FAILED, e.getMessage());
			}
		});
		// the framework's upgrade URL (ShaiweiApplication) names the same file
		route("download/android/shaiwei.apk", routes.get("download/android/client.apk"));
		route("pushmessage/account/bind", c -> {
			User user = users.get(c.num("user_id"));
			if (user == null) {
				throw new Fail(NOT_EXISTED, "no such user");
			}
			user.pushChannel = c.str("channel_id") + "/" + c.str("device_type", "");
			return new JSONObject();
		});
	}

	public synchronized StandinServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		server.createContext("/", this::serve);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "127.0.0.1:port", the value of the app's backend setting (system property shaiwei.backend) */
	public String hostAddress() {
		return server.getAddress().getAddress().getHostAddress() + ":" + port();
	}

	/** the last SMS code sent to this phone, or null; the SMS gateway can't be had */
	public synchronized String lastSmsCode(String phone) {
		return lastSmsCodes.get(phone);
	}

	/** the push channel the user's app last bound, "channel_id/device_type", or null */
	public synchronized String pushChannel(int userId) {
		User user = users.get(userId);
		return user == null ? null : user.pushChannel;
	}

	public synchronized void setDisabled(String phone, boolean disabled) {
		userByPhone(phone).disabled = disabled;
	}

	/** what client/info/version answers: a client below required must update, below latest may */
	public synchronized void setVersions(int latest, int required) {
		latestVersion = latest;
		requiredVersion = required;
	}

	/** the file download/android/client.apk serves */
	public synchronized void setApkFile(Path file) {
		apkFile = file;
	}

	public synchronized List<String> suggestions() {
		return new ArrayList<>(suggestions);
	}

	/** PORT [LATEST_VERSION REQUIRED_VERSION [APK_FILE]] */
	public static void main(String[] args) throws IOException {
		StandinServer standin = new StandinServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 2) {
			standin.setVersions(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		}
		if (args.length > 3) {
			standin.setApkFile(Paths.get(args[3]));
		}
		standin.start();
		System.out.println("backend stand-in on http://" + standin.hostAddress()
				+ "/ ; run the app with -Dshaiwei.backend=" + standin.hostAddress());
	}

	void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	// ---- HTTP

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
			}
			Handler handler = routes.get(path);
			if (handler == null) {
				send(exchange, 404, "application/json; charset=utf-8", envelope(404, "no such path: " + path, null));
				return;
			}
			Object result;
			Call call;
			int code = OK;
			String message = "ok";
			synchronized (this) {
				call = new Call(params, sessionOf(exchange));
				try {
					result = handler.handle(call);
				} catch (Fail fail) {
					result = null;
					code = fail.code;
					message = fail.getMessage();
				}
				if (call.created != null || call.cookieMaxAge >= 0) {
					exchange.getResponseHeaders().add("Set-Cookie", cookie(call));
				}
			}
			if (result instanceof Bytes) {
				send(exchange, 200, ((Bytes) result).type, ((Bytes) result).data);
			} else if (result == null && code == OK) {
				send(exchange, 404, "application/json; charset=utf-8", envelope(404, "not found", null));
			} else {
				send(exchange, 200, "application/json; charset=utf-8", envelope(code, message, result));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "application/json; charset=utf-8", envelope(FAILED, String.valueOf(e), null));
		} finally {
			exchange.close();
		}
	}

	private static byte[] envelope(int code, String message, Object result) {
		JSONObject envelope = new JSONObject(true);
		envelope.put("code", code);
		envelope.put("message", message);
		if (result != null) {
			envelope.put("result", result);
		}
		return JSON.toJSONString(envelope).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private Session sessionOf(HttpExchange exchange) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers == null) {
			return null;
		}
		for (String header : headers) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(COOKIE)) {
					Session s = sessions.get(pair[1]);
					if (s != null && s.expiresAt < System.currentTimeMillis()) {
						sessions.remove(s.id);
						s = null;
					}
					if (s != null) {
						return s;
					}
				}
			}
		}
		return null;
	}

	private String cookie(Call call) {
		Session s = call.created != null ? call.created : call.session;
		String cookie = COOKIE + "=" + s.id + "; path=/";
		if (call.cookieMaxAge >= 0) {
			SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
			gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
			cookie += "; expires=" + gmt.format(new Date(s.expiresAt)) + "; Max-Age=" + call.cookieMaxAge;
		}
		return cookie;
	}

	private String newSessionId() {
		StringBuilder id = new StringBuilder();
		while (id.length() < 26) {
			id.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
		}
		return id.toString();
	}

	// ---- shared helpers

	/** the server's time text; ticks at least a second per call so that times order as made */
	String now() {
		clock = Math.max(clock + 1000, System.currentTimeMillis());
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(clock));
	}

	User userByPhone(String phone) {
		for (User user : users.values()) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	/** registered users whose phone I concern */
	Set<Integer> friendIds(User me) {
		Set<Integer> ids = new HashSet<>();
		for (String phone : me.concerns.keySet()) {
			User friend = userByPhone(phone);
			if (friend != null && friend.id != me.id) {
				ids.add(friend.id);
			}
		}
		return ids;
	}

	/** the name I gave this user, else the user's phone */
	String nameFor(User me, User other) {
		String name = me.concerns.get(other.phone);
		return name != null ? name : other.phone;
	}

	// ---- accounts

	private JSONObject userJson(User user) {
		JSONObject json = new JSONObject(true);
		json.put("id", user.id);
		json.put("login_name", user.phone);
		json.put("phone_number", user.phone);
		json.put("city_id", -1);
		return json;
	}

	/** the session's pending code of this type, checked against sms_auth_code and used up */
	private String takeSmsPhone(Call c, String type) {
		Session s = c.session;
		if (s == null || s.smsCode == null || !type.equals(s.smsType) || !s.smsCode.equals(c.str("sms_auth_code", ""))) {
			throw new Fail(WRONG_SMS_CODE, "wrong SMS code");
		}
		s.smsCode = null;
		return s.smsPhone;
	}

	private static String password(Call c, String name) {
		String password = c.str(name);
		if (password.isEmpty()) {
			throw new Fail(FAILED, "empty " + name);
		}
		return password;
	}

	private void accountRoutes() {
		route("user/account/get_self_info", c -> {
			Session s = c.session;
			if (s == null || !users.containsKey(s.userId)) {
				JSONObject nobody = new JSONObject();
				nobody.put("id", 0);
				return nobody;
			}
			return userJson(c.user());
		});
		route("smsauth/codesend", c -> {
			String phone = c.str("sms_phone_number").trim();
			String type = c.str("sms_auth_type");
			if (phone.isEmpty()) {
				throw new Fail(FAILED, "empty phone number");
			}
			if (type.equals("Registration")) {
				if (userByPhone(phone) != null) {
					throw new Fail(PHONE_TAKEN, "phone already registered");
				}
			} else if (type.equals("Login")) {
				if (userByPhone(phone) == null) {
					throw new Fail(PHONE_UNKNOWN, "phone not registered");
				}
			} else {
				throw new Fail(FAILED, "unknown sms_auth_type " + type);
			}
			Session s = c.session();
			s.smsPhone = phone;
			s.smsType = type;
			s.smsCode = String.valueOf(100000 + random.nextInt(900000));
			lastSmsCodes.put(phone, s.smsCode);
			System.out.println("backend stand-in SMS to " + phone + ": " + s.smsCode + " (" + type + ")");
			return new JSONObject();
		});
		route("user/account/submit_register", c -> {
			String phone = takeSmsPhone(c, "Registration");
			if (userByPhone(phone) != null) {
				throw new Fail(PHONE_TAKEN, "phone already registered");
			}
			User user = new User();
			user.id = users.size() + 1;
			user.phone = phone;
			user.password = password(c, "password");
			users.put(user.id, user);
			c.logIn(user, c.num("keep_login", 0));
			return userJson(user);
		});
		route("user/account/auth", c -> {
			User user = userByPhone(c.str("login_name").trim());
			if (user == null) {
				throw new Fail(PHONE_UNKNOWN, "phone not registered");
			}
			if (!user.password.equals(c.str("password"))) {
				throw new Fail(WRONG_PASSWORD, "wrong password");
			}
			if (user.disabled) {
				throw new Fail(USER_DISABLED, "account disabled");
			}
			c.logIn(user, c.num("keep_login", 0));
			return userJson(user);
		});
		route("user/account/reset_password_by_sms", c -> {
			User user = userByPhone(takeSmsPhone(c, "Login"));
			if (user == null) {
				throw new Fail(PHONE_UNKNOWN, "phone not registered");
			}
			user.password = password(c, "password");
			c.logIn(user, c.num("keep_login", 0));
			return new JSONObject();
		});
		route("user/account/resetpwd", c -> {
			User user = c.user();
			if (!user.password.equals(c.str("old_password"))) {
				throw new Fail(WRONG_PASSWORD, "wrong password");
			}
			user.password = password(c, "password");
			return new JSONObject();
		});
	}

	// ---- friends

	private JSONArray friendsJson(User me) {
		JSONArray friends = new JSONArray();
		for (Map.Entry<String, String> concern : me.concerns.entrySet()) {
			User friend = userByPhone(concern.getKey());
			JSONObject json = new JSONObject(true);
			json.put("phone_number", concern.getKey());
			json.put("comment_name", concern.getValue());
			json.put("concerned_id", friend == null ? 0 : friend.id);
			json.put("user_id", me.id);
			friends.add(json);
		}
		return friends;
	}

	private static List<String> phones(Call c) {
		List<String> phones = new ArrayList<>();
		for (String phone : c.str("phones").split(";")) {
			if (!phone.trim().isEmpty()) {
				phones.add(phone.trim());
			}
		}
		return phones;
	}

	private void friendRoutes() {
		route("user/friends/list", c -> {
			User me = c.user();
			JSONArray requests = new JSONArray();
			for (User other : users.values()) {
				if (other.concerns.containsKey(me.phone) && !me.concerns.containsKey(other.phone)
						&& !me.ignored.contains(other.phone) && other != me) {
					requests.add(other.phone);
				}
			}
			JSONObject result = new JSONObject(true);
			result.put("friends", friendsJson(me));
			result.put("requests", requests);
			return result;
		});
		route("user/friends/concern", c -> {
			User me = c.user();
			List<String> phones = phones(c);
			String[] names = c.str("names", "").split(";", -1);
			for (int i = 0; i < phones.size(); i++) {
				String name = i < names.length ? names[i].trim() : "";
				me.concerns.put(phones.get(i), name.isEmpty() ? phones.get(i) : name);
				me.ignored.remove(phones.get(i));
			}
			return friendsJson(me);
		});
		route("user/friends/unconcern", c -> {
			User me = c.user();
			List<String> phones = phones(c);
			for (String phone : phones) {
				User friend = userByPhone(phone);
				if (friend != null && parties.shareParty(me.id, friend.id)) {
					throw new Fail(IN_PARTY, "friend takes part in a party with you");
				}
			}
			for (String phone : phones) {
				me.concerns.remove(phone);
			}
			return new JSONObject();
		});
		route("user/friends/ignore_requests", c -> {
			c.user().ignored.addAll(phones(c));
			return new JSONObject();
		});
	}
}
