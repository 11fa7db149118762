/*
 * Stand-in for the SDK's servers: the game's server (app info, dashboard, news, logs), its sign-in
 * and its billing (orders, Google Play purchase checks). A JDK HTTP server on 127.0.0.1 answering
 * from its own state; start() also sends every http/https URL of a ".example" host to it.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServer {

	// System properties: Robolectric loads this class once per sandbox, the URL factory once per JVM
	private static final String PORT = "stub.server.port", INSTALLED = "stub.server.installed";
	private static final String CDN = "http://cdn.gamesdk.example/";

	private static class User {
		String mEmail, mPassword, mLevel, mId;
		boolean mSeen;
	}

	private final HttpServer mServer;
	private final ExecutorService mPool;
	// each request: method, URI as sent, then its query and body values decoded
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	// user by email or by Facebook/Google name; a linked account has two names
	private final Map<String, User> mUsers = new HashMap<>();
	private final Map<String, User> mTokens = new HashMap<>();
	// order id -> paid
	private final Map<String, Boolean> mOrders = new LinkedHashMap<>();
	private final Map<String, String> mAppInfo = new LinkedHashMap<>();
	private JSONObject mNotice, mUpdate;
	private int mUserSeq, mOrderSeq, mDashboardVersion = 1;
	private String mLastOrderId;

	private SdkServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mPool = Executors.newFixedThreadPool(4);
		mServer.setExecutor(mPool);
		mServer.createContext("/", this::vHandle);
		mServer.start();
	}

	public static SdkServer start() {
		try {
			SdkServer s = new SdkServer();
			System.setProperty(PORT, String.valueOf(s.mServer.getAddress().getPort()));
			synchronized (URL.class) {
				if (System.getProperty(INSTALLED) == null) {
					// made before the factory, so they keep the JDK's handlers
					URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
					URL.setURLStreamHandlerFactory(protocol -> !protocol.matches("https?") ? null : new URLStreamHandler() {
						@Override
						protected URLConnection openConnection(URL u) throws IOException {
							return openConnection(u, null);
						}

						// ".example" hosts go to the running server over plain http; others to the JDK's handler
						@Override
						protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
							if (u.getHost().endsWith(".example"))
								return new URL(http, "http://127.0.0.1:" + System.getProperty(PORT) + vSafe(u.getFile()))
										.openConnection(Proxy.NO_PROXY);
							URL real = new URL(protocol.equals("http") ? http : https, u.toExternalForm());
							return proxy == null ? real.openConnection() : real.openConnection(proxy);
						}
					});
					System.setProperty(INSTALLED, "1");
				}
			}
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		mServer.stop(0);
		mPool.shutdownNow();
	}

	// not every value the code sends is encoded: escape what a request line cannot carry
	private static String vSafe(String s) {
		StringBuilder r = new StringBuilder();
		s.replaceAll("%(?![0-9A-Fa-f]{2})", "%25").codePoints().forEach(c -> r.append(
				c > 32 && c < 127 && "\"<>\\^`{|}[]".indexOf(c) < 0 ? String.valueOf((char) c)
						: URLEncoder.encode(new String(Character.toChars(c)), UTF_8)));
		return r.toString();
	}

	public synchronized void addUser(String email, String password, String level) {
		User u = vUser(email);
		u.mPassword = password;
		u.mLevel = level;
	}

	public synchronized void setNotice(String message, boolean retry, boolean logout, String detailUrl) {
		mNotice = new JSONObject(vMap("status", "notice", "error_code", 200, "message", message,
				"retry", retry ? "1" : "0", "logout", logout ? "1" : "0", "detail_url", detailUrl));
	}

	public synchronized void clearNotice() {
		mNotice = null;
	}

	public synchronized void setUpdate(boolean force, String link, String message) {
		mUpdate = new JSONObject(vMap("status", "1", "force", force ? "1" : "0", "link", link, "message", message));
	}

	public synchronized void clearUpdate() {
		mUpdate = null;
	}

	public synchronized void setAppInfo(String key, String value) {
		mAppInfo.put(key, value);
	}

	public synchronized String issueToken(String email) {
		return vToken(vUser(email));
	}

	public List<String> requests() {
		synchronized (mRequests) {
			return new ArrayList<>(mRequests);
		}
	}

	public synchronized int paidOrders() {
		return Collections.frequency(mOrders.values(), true);
	}

	public synchronized boolean isPaid(String orderId) {
		return Boolean.TRUE.equals(mOrders.get(orderId));
	}

	public synchronized String lastOrderId() {
		return mLastOrderId;
	}

	private void vHandle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new LinkedHashMap<>();
		vParse(ex.getRequestURI().getRawQuery(), p);
		vParse(new String(ex.getRequestBody().readNBytes(1 << 20), UTF_8), p);
		StringJoiner line = new StringJoiner("&", ex.getRequestMethod() + " " + ex.getRequestURI() + " ", "");
		p.forEach((k, v) -> line.add(k + "=" + v));
		mRequests.add(line.toString());
		JSONObject reply;
		try {
			synchronized (this) {
				reply = vAnswer(path, p);
			}
		} catch (Exception e) {
			reply = vError(String.valueOf(e));
		}
		byte[] b = (reply == null ? vError("not found") : reply).toString().getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	// query and form body together; the first non-empty value of a name wins
	private static void vParse(String s, Map<String, String> p) {
		for (String kv : s == null ? new String[0] : s.split("&")) {
			String[] n = kv.split("=", 2);
			if (!kv.isEmpty() && p.getOrDefault(vDecode(n[0]), "").isEmpty())
				p.put(vDecode(n[0]), n.length > 1 ? vDecode(n[1]) : "");
		}
	}

	private static String vDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private JSONObject vAnswer(String path, Map<String, String> p) throws Exception {
		String token = p.getOrDefault("access_token", "");
		if (path.endsWith("api/get/app/info")) {
			Map<String, Object> d = vMap("device_token_soap", "dts" + Integer.toHexString(p.getOrDefault("device_id", "").hashCode()),
					"icon", CDN + "icon.png", "type_login", "facebook,google,playnow", "image_age", CDN + "age18.png",
					"warning_time_message", "Play at most 180 minutes a day.",
					"show_warning_ingame", "0", "clear_cache", "0", "update_webview", "0", "mqtt_server", "");
			d.putAll(mAppInfo);
			return vOk(new JSONObject(d));
		}
		if (path.endsWith("api/post/auth/userinfo")) {
			User u = mTokens.get(token);
			if (u == null)
				return new JSONObject(vMap("status", "error", "error_code", 401, "message", "Invalid token"));
			if (mNotice != null)
				return new JSONObject(mNotice.toString());
			JSONObject r = new JSONObject(vMap("status", "success", "error_code", 200, "data", new JSONObject(vMap(
					"id", u.mId, "username", u.mEmail.split("@")[0], "email", u.mEmail,
					"avatar", CDN + "avatar" + u.mId + ".png", "level", u.mLevel,
					"new_user", u.mSeen ? "0" : "1"))));
			u.mSeen = true;
			if (mUpdate != null)
				r.put("update", mUpdate);
			return r;
		}
		if (path.endsWith("api/post/auth/loginbig4")) {
			String big4 = p.getOrDefault("access_token_big4", ""), type = p.getOrDefault("type", "");
			String name = type.equals("2") ? "fb_" + big4 : type.equals("3") ? p.getOrDefault("email_big4", "") : "";
			if (big4.isEmpty() || name.isEmpty())
				return vError(big4.isEmpty() ? "Missing login token" : "Unknown account");
			User cur = mTokens.get(token);
			// linking: the Facebook/Google account names the signed-in user from now on
			if ("1".equals(p.get("merge_account")) && cur != null && !mUsers.containsKey(name)) {
				mUsers.put(name, cur);
				cur.mLevel = "active";
			}
			return vOk(new JSONObject(vMap("access_token", vToken(vUser(name)))));
		}
		if (path.endsWith("api/a/GET/auth/loginmobile")) {
			User u = mUsers.get(p.getOrDefault("email", ""));
			String pass = null;
			try {
				pass = new String(Base64.getDecoder().decode(p.getOrDefault("password", "")), UTF_8);
			} catch (IllegalArgumentException e) {
				// not Base64: no match
			}
			return u == null || pass == null || !pass.equals(u.mPassword) ? vError("Wrong email or password")
					: vOk(new JSONObject(vMap("access_token", vToken(u))));
		}
		if (path.endsWith("api/post/pay/iapcreate")) {
			if (!mTokens.containsKey(token) || p.getOrDefault("order_info", "").isEmpty())
				return vError("Log in and choose a package");
			mLastOrderId = "ORD" + (++mOrderSeq);
			mOrders.put(mLastOrderId, false);
			return vOk(mLastOrderId);
		}
		if (path.endsWith("api/post/pay/Appstore")) {
			String id = p.getOrDefault("trans_id", ""), payload, signature;
			try {
				JSONObject receipt = new JSONObject(new String(Base64.getUrlDecoder()
						.decode(p.getOrDefault("receipt", "").trim()), UTF_8));
				payload = new JSONObject(receipt.getString("purchase_data")).optString("developerPayload");
				signature = receipt.optString("signature");
			} catch (Exception e) {
				return vError("Unreadable receipt");
			}
			if (!Boolean.FALSE.equals(mOrders.get(id)) || !payload.equals(id) || signature.isEmpty())
				return vError("Order " + id + ": unknown, paid or not this purchase");
			mOrders.put(id, true);
			return new JSONObject(vMap("status", "success"));
		}
		if (path.endsWith("api/get/app/dashboard")) {
			boolean vi = "vi-VN".equals(p.get("lang"));
			JSONArray options = new JSONArray().put(vItem("fanpage", vi ? "Cộng đồng" : "Fan page", 0, null, null))
					.put(vItem("support", vi ? "Gửi yêu cầu" : "Send a request", 0, null, null));
			return vOk(new JSONObject(vMap("version", mDashboardVersion, "items", new JSONArray()
					.put(vItem("help", vi ? "Hỗ trợ" : "Support", 2, "option", options))
					.put(vItem("news", vi ? "Tin tức" : "News", 0, "news", new JSONArray()))
					.put(vItem("lang", vi ? "Ngôn ngữ" : "Language", 0, "lang", new JSONArray())))));
		}
		if (path.endsWith("api/get/portal/NewsMobile"))
			return vOk(new JSONArray().put(vNews("Server 5 opens", "news", "2024-05-02", "A new server opens on Friday."))
					.put(vNews("Weekend event", "event", "2024-05-01", "Double rewards all weekend.")));
		if (path.contains("/Logs/") || path.endsWith("mobile/logload"))
			return new JSONObject(vMap("status", "success"));
		return null;
	}

	private User vUser(String name) {
		User u = mUsers.get(name);
		if (u == null) {
			u = new User();
			u.mEmail = name;
			u.mLevel = "active";
			u.mId = String.valueOf(1000 + (++mUserSeq));
			mUsers.put(name, u);
		}
		return u;
	}

	private String vToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(t, u);
		return t;
	}

	// a dashboard item, or an option of one when type is null
	private static JSONObject vItem(String name, String title, int notify, String type, JSONArray options) {
		Map<String, Object> m = vMap("icon", CDN + name + ".png", "title", title, "url", "https://" + name + ".gamesdk.example");
		if (type != null)
			m.putAll(vMap("notify", notify, "type", type, "options", options));
		return new JSONObject(m);
	}

	private static JSONObject vNews(String title, String type, String date, String text) {
		return new JSONObject(vMap("title", title, "type", type, "created_date", date, "description", text, "icon_game", CDN + "icon.png"));
	}

	private static JSONObject vOk(Object data) {
		return new JSONObject(vMap("status", "success", "data", data));
	}

	private static JSONObject vError(String message) {
		return new JSONObject(vMap("status", "error", "message", message));
	}

	// keys and values in turn, kept in order
	private static Map<String, Object> vMap(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}
}
