/*
 * Stand-in for the platform's servers, which can't be had: the user centre, pay and version-check
 * servers (HTTPS, paths under /gamesdk-server), the BI agent (/bi-agent) and the channel SDK server
 * (/rsdk/login, /rsdk/order, /rsdk/identity, /rsdk/check_balance; plain HTTP), plus the update
 * download (/download/). Used by the tests and the example run; ../shared/ref/api.md is its
 * specification. It does the real work in memory: accounts, guests, passwords, tokens,
 * verification codes, bindings, real-name records, orders, the current version, BI records.
 * Nothing is persisted, no SMS or mail is sent (lastCode gives the code), and nothing is paid
 * until a test calls markOrderPaid or markTransactionPaid.
 *
 * Run: java standin.PlatformServer [httpsPort httpPort privateKey appKey...]
 * The TLS keystore is read from system property standin.keystore, else from stubs/standin.p12.
 */
package standin;

import com.sun.net.httpserver.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.*;

public final class PlatformServer {

	private static final long CODE_TTL_MS = 10 * 60 * 1000L;
	private static final int CODE_MAX_TRIES = 5;
	private static final String GUEST = "rayjoy_guest", NAMED = "rayjoy";

	private final String privateKey;
	private final List<String> appKeys;
	private final SecureRandom random = new SecureRandom();
	private final AtomicLong ids = new AtomicLong(100000);
	private final byte[] apk = makeApk();
	private HttpsServer https;
	private HttpServer http;
	private ExecutorService executor;

	private final Map<String, Account> accounts = new ConcurrentHashMap<>(); // by user_id
	private final Map<String, String> tpAccounts = new ConcurrentHashMap<>(); // tp_name + uid -> user_id
	private final Map<String, Code> codes = new ConcurrentHashMap<>(); // by mobile or e-mail
	private final Map<String, JSONObject> orders = new ConcurrentHashMap<>(); // sevenga_order_id or rsdk order_id
	private final Set<String> paidTransactions = ConcurrentHashMap.newKeySet();
	private final List<JSONObject> biRecords = new CopyOnWriteArrayList<>();
	private volatile int versionCode;
	private volatile String versionName = "";
	private volatile Map<String, String> lastTokenExchange;

	private static final class Account {
		String userId, username, displayName, hash, userType, email = "", mobile = "";
		String realName = "", identifyId = "", tpName = "", tpUid = "";
		final Set<String> tokens = new LinkedHashSet<>();
		final Set<String> bindings = new LinkedHashSet<>();
	}

	private static final class Code {
		final String code;
		final long expires = System.currentTimeMillis() + CODE_TTL_MS;
		int tries;
		boolean used;

		Code(String code) {
			this.code = code;
		}
	}

	/** A request the platform refuses with the given ret code. */
	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int ret;

		Fail(int ret) {
			super(null, null, false, false);
			this.ret = ret;
		}
	}

	private PlatformServer(String privateKey, String... appKeys) {
		this.privateKey = privateKey;
		this.appKeys = Arrays.asList(appKeys);
	}

	// ---------------------------------------------------------------- public API

	public static PlatformServer start(int httpsPort, int httpPort, String privateKey, String... appKeys) {
		PlatformServer s = new PlatformServer(privateKey, appKeys);
		try {
			InetAddress local = InetAddress.getByName("127.0.0.1");
			s.executor = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			});
			s.https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
			s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			s.https.createContext("/gamesdk-server/", guard(s::platform));
			s.https.createContext("/gamesdk-server/user/policy", guard(s::policy));
			s.https.setExecutor(s.executor);
			s.http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
			s.http.createContext("/bi-agent", guard(s::biAgent));
			s.http.createContext("/rsdk/", guard(s::rsdk));
			s.http.createContext("/download/", guard(s::download));
			s.http.setExecutor(s.executor);
			s.https.start();
			s.http.start();
			return s;
		} catch (Exception e) {
			s.stop();
			throw new IllegalStateException("stand-in server failed to start", e);
		}
	}

	public void stop() {
		for (HttpServer server : new HttpServer[] {https, http}) {
			if (server != null) {
				server.stop(0);
			}
		}
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** The verification code last "sent" to a mobile or e-mail, or null. */
	public String lastCode(String mobileOrEmail) {
		Code c = codes.get(mobileOrEmail);
		return c == null ? null : c.code;
	}

	public void setCurrentVersion(int versionCode, String versionName) {
		this.versionName = versionName;
		this.versionCode = versionCode;
	}

	public synchronized void markOrderPaid(String sevengaOrderId) {
		if (!orders.containsKey(sevengaOrderId)) {
			throw new IllegalArgumentException("no order " + sevengaOrderId);
		}
		unchecked(() -> orders.get(sevengaOrderId).put("status", "paid"));
	}

	public void markTransactionPaid(String transid) {
		paidTransactions.add(transid);
	}

	/** The form of the last /rsdk/login, where a channel plug-in exchanges its token. */
	public Map<String, String> lastTokenExchange() {
		return lastTokenExchange;
	}

	/** The decoded params of every BI agent request, in order of arrival. */
	public List<JSONObject> biRecords() {
		return new ArrayList<>(biRecords);
	}

	/** A copy of the account found by username, e-mail, mobile or display name, or null. */
	public synchronized JSONObject account(String name) {
		Account a = name == null ? null : find(name);
		return a == null ? null : unchecked(() -> userData(a, null).put("email", a.email).put("mobile", a.mobile)
				.put("password_hash", a.hash).put("identified", !a.identifyId.isEmpty()).put("real_name", a.realName)
				.put("identify_id", a.identifyId).put("login_tokens", new JSONArray(a.tokens)));
	}

	/** A copy of an order (create_order's sevenga_order_id or /rsdk/order's order_id), or null. */
	public synchronized JSONObject order(String orderId) {
		JSONObject o = orders.get(orderId);
		return o == null ? null : unchecked(() -> new JSONObject(o.toString()));
	}

	public static void main(String[] args) throws InterruptedException {
		int httpsPort = args.length > 0 ? Integer.parseInt(args[0]) : 18443;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
		String key = args.length > 2 ? args[2] : "standin-private-key";
		String[] appKeys = args.length > 3 ? Arrays.copyOfRange(args, 3, args.length) : new String[] {"standin-app-key"};
		PlatformServer s = start(httpsPort, httpPort, key, appKeys);
		System.out.println("stand-in server: https://127.0.0.1:" + s.httpsPort() + "/gamesdk-server, http://127.0.0.1:" + s.httpPort());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- /gamesdk-server (HTTPS)

	private void platform(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath().substring("/gamesdk-server".length());
		JSONObject p = open(form(ex).get("a"));
		JSONObject answer = answer(-10, new JSONObject());
		if (p != null) {
			synchronized (this) {
				try {
					answer = "/api/server/check_update".equals(path) ? checkUpdate(p) : answer(0, call(path, p));
				} catch (Fail f) {
					answer = answer(f.ret, new JSONObject());
				} catch (RuntimeException | JSONException e) {
					// answer stays -10
				}
			}
		}
		send(ex, answer);
	}

	/** The user agreement page that the register and guest-upgrade stages show. */
	private void policy(HttpExchange ex) throws IOException {
		send(ex, "text/html; charset=utf-8", ("<html><body><h3>User agreement</h3>\n<p>Stand-in agreement page of the platform.</p>\n</body></html>\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject call(String path, JSONObject p) throws JSONException {
		JSONObject none = new JSONObject();
		switch (path) {
		case "/api/usercenter/guest_login": {
			Account a = newAccount(GUEST, "guest");
			String raw = randomString(12);
			a.hash = md5(raw);
			return login(a).put("password", raw);
		}
		case "/api/usercenter/login":
			return login(auth(p));
		case "/api/usercenter/login_with_token":
			return userData(session(p), str(p, "login_token"));
		case "/api/usercenter/register": {
			Account a = named(null, p);
			return new JSONObject().put("user_id", a.userId).put("username", a.username);
		}
		case "/api/usercenter/get_message_auth_code":
			sendCode(mobile(str(p, "mobile")));
			return none;
		case "/api/usercenter/auth_mobile":
			useCode(mobile(str(p, "mobile")), str(p, "message_code"));
			return none;
		case "/api/usercenter/bind_mobile": {
			Account a = auth(p);
			check("rebind".equals(str(p, "action")) || a.mobile.isEmpty(), -132);
			String mobile = freeMobile(mobile(str(p, "mobile")), a);
			useCode(mobile, str(p, "message_code"));
			a.mobile = mobile;
			return none;
		}
		case "/api/usercenter/bind_email": {
			Account a = auth(p);
			String email = email(str(p, "email"));
			check(a.email.isEmpty(), -131);
			a.email = freeEmail(email, a);
			return none;
		}
		case "/api/usercenter/modify_password": {
			Account a = auth(p);
			a.hash = md5(required(p, "new_password"));
			return none;
		}
		case "/api/usercenter/password_reset": {
			String email = email(str(p, "email"));
			check(first(a -> email.equalsIgnoreCase(a.email)) != null, -118);
			sendCode(email); // the reset mail's code
			return none;
		}
		case "/api/usercenter/get_user_by_mobile":
			return new JSONObject().put("username", byMobile(mobile(str(p, "mobile"))).username);
		case "/api/usercenter/password_reset_by_mobile": {
			String mobile = mobile(str(p, "mobile")), password = required(p, "password");
			Account a = byMobile(mobile);
			useCode(mobile, str(p, "message_code"));
			a.hash = md5(password);
			return none;
		}
		case "/api/usercenter/get_user_mobile": {
			Account a = auth(p);
			check(!a.mobile.isEmpty(), -128);
			return new JSONObject().put("mobile", a.mobile);
		}
		case "/api/usercenter/is_identification":
			check(auth(p).identifyId.isEmpty(), -137); // 0 = not yet certified
			return none;
		case "/api/usercenter/user_identification": {
			Account a = auth(p);
			String name = str(p, "real_name"), id = str(p, "identify_id").toUpperCase(Locale.ROOT);
			check(name.matches("[\u4E00-\u9FA5]{2,5}"), -136);
			check(id.matches("\\d{17}[\\dX]"), -135);
			check(first(o -> o != a && id.equals(o.identifyId)) == null, -137);
			a.realName = name;
			a.identifyId = id;
			return none;
		}
		case "/api/usercenter/guest_upgrade": {
			Account a = session(p);
			check(GUEST.equals(a.userType), -8001);
			return login(named(a, p)); // same user_id
		}
		case "/api/usercenter/logintp":
			return loginTp(p);
		case "/api/pay/create_order": {
			Account a = session(p);
			required(p, "product_id");
			String id = "SO" + ids.incrementAndGet();
			JSONObject order = new JSONObject(p.toString());
			order.remove("login_token");
			orders.put(id, order.put("sevenga_order_id", id).put("user_id", a.userId).put("status", "unpaid"));
			return new JSONObject().put("sevenga_order_id", id);
		}
		case "/api/pay/update_order": {
			JSONObject order = orders.get(str(p, "sevenga_order_id"));
			check(order != null && str(p, "status").matches("[123]"), -10);
			// The client's report is recorded; only markOrderPaid makes an order paid.
			order.put("client_status", str(p, "status"));
			return none;
		}
		default:
			throw new Fail(-10);
		}
	}

	private JSONObject checkUpdate(JSONObject p) throws JSONException {
		if (Integer.parseInt(str(p, "version_code").trim()) >= versionCode) {
			return answer(0, new JSONObject());
		}
		return answer(1, new JSONObject().put("download_url", "http://127.0.0.1:" + httpPort() + "/download/app.apk")
				.put("size", String.valueOf(apk.length)).put("version_name", versionName)
				.put("version_code", String.valueOf(versionCode)).put("description", "Version " + versionName + " is available."));
	}

	/** Finds or creates the account bound to (tp_name, tp_uid or access_token), or binds it to the session's. */
	private JSONObject loginTp(JSONObject p) throws JSONException {
		String tpName = str(p, "tp_name");
		String uid = str(p, "tp_uid").isEmpty() ? str(p, "access_token") : str(p, "tp_uid");
		check(!tpName.isEmpty() && !uid.isEmpty(), -28001);
		String key = tpName + "\n" + uid;
		Account bound = tpAccounts.containsKey(key) ? accounts.get(tpAccounts.get(key)) : null;
		Account a = bound;
		if (!str(p, "user_id").isEmpty() || !str(p, "login_token").isEmpty()) {
			a = session(p);
			check(bound == null || bound == a, -28003);
		} else if (a == null) {
			a = newAccount(tpName, tpName + "_");
			a.hash = md5(randomString(12));
		}
		tpAccounts.put(key, a.userId);
		a.bindings.add(tpName);
		a.tpName = tpName;
		a.tpUid = uid;
		return login(a);
	}

	// ---------------------------------------------------------------- accounts and codes

	private Account newAccount(String type, String namePrefix) {
		Account a = new Account();
		a.userId = String.valueOf(ids.incrementAndGet());
		a.userType = type;
		if (namePrefix != null) {
			do {
				a.username = a.displayName = namePrefix + (100000 + random.nextInt(900000));
			} while (taken(a.username, null));
		}
		accounts.put(a.userId, a);
		return a;
	}

	/** Makes owner (a new account if null) a named account from a register or guest_upgrade request. */
	private Account named(Account owner, JSONObject p) {
		String username = required(p, "username"), password = required(p, "password");
		check(!taken(username, owner), -107);
		String email = freeEmail(str(p, "email"), owner), mobile = freeMobile(str(p, "mobile"), owner);
		if (!mobile.isEmpty()) {
			useCode(mobile, str(p, "message_code"));
		}
		Account a = owner != null ? owner : newAccount(NAMED, null);
		a.username = a.displayName = username;
		a.hash = md5(password);
		a.userType = NAMED;
		a.bindings.add(NAMED);
		a.email = email.isEmpty() ? a.email : email;
		a.mobile = mobile.isEmpty() ? a.mobile : mobile;
		return a;
	}

	private JSONObject userData(Account a, String token) throws JSONException {
		JSONObject o = new JSONObject().put("user_id", a.userId).put("username", a.username)
				.put("display_name", a.displayName).put("user_type", a.userType);
		if (token != null) {
			o.put("login_token", token);
		}
		JSONArray bindings = new JSONArray();
		for (String b : a.bindings) {
			bindings.put(new JSONObject().put("tp_name", b));
		}
		o.put("binding_arr", bindings);
		if (!a.tpName.isEmpty()) {
			o.put("extra_data", new JSONObject().put("tp_name", a.tpName).put("tp_uid", a.tpUid));
		}
		return o;
	}

	/** The user data with a new login token. */
	private JSONObject login(Account a) throws JSONException {
		String token = randomString(32);
		a.tokens.add(token);
		return userData(a, token);
	}

	/** The account named by username (name, e-mail, mobile or display name) whose password matches. */
	private Account auth(JSONObject p) {
		Account a = find(str(p, "username"));
		check(a != null, -103);
		// api.md 8: H = md5(plain); accept H, md5(p) == H (plain or raw guest password), or md5(H).
		String pw = str(p, "password");
		check(pw.equalsIgnoreCase(a.hash) || md5(pw).equals(a.hash) || pw.equalsIgnoreCase(md5(a.hash)), -104);
		return a;
	}

	/** The account of a current (user_id, login_token) session. */
	private Account session(JSONObject p) {
		Account a = accounts.get(str(p, "user_id"));
		check(a != null && a.tokens.contains(str(p, "login_token")), -16);
		return a;
	}

	private Account first(Predicate<Account> test) {
		return accounts.values().stream().filter(test).findFirst().orElse(null);
	}

	private Account find(String name) {
		return name.isEmpty() ? null : first(a -> name.equalsIgnoreCase(a.username) || name.equalsIgnoreCase(a.email)
				|| name.equals(a.mobile) || name.equalsIgnoreCase(a.displayName));
	}

	private boolean taken(String name, Account except) {
		Account a = find(name);
		return a != null && a != except;
	}

	/** The account bound to a mobile; -128 when none is. */
	private Account byMobile(String mobile) {
		Account a = first(o -> mobile.equals(o.mobile));
		check(a != null, -128);
		return a;
	}

	/** A well-formed e-mail not bound to another account, or "" when none is given. */
	private String freeEmail(String email, Account owner) {
		String e = email.isEmpty() ? "" : email(email);
		check(e.isEmpty() || first(o -> o != owner && e.equalsIgnoreCase(o.email)) == null, -117);
		return e;
	}

	/** A well-formed mobile not bound to another account, or "" when none is given. */
	private String freeMobile(String mobile, Account owner) {
		String m = mobile.isEmpty() ? "" : mobile(mobile);
		check(m.isEmpty() || first(o -> o != owner && m.equals(o.mobile)) == null, -122);
		return m;
	}

	private static String email(String email) {
		check(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), -116);
		return email;
	}

	private static String mobile(String mobile) {
		check(mobile.matches("\\d{11}"), -121);
		return mobile;
	}

	private void sendCode(String target) {
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		codes.put(target, new Code(code));
		System.out.println("stand-in server: code " + code + " sent to " + target);
	}

	/** Checks the code last sent to target and uses it up. */
	private void useCode(String target, String code) {
		Code c = codes.get(target);
		check(c != null, -127);
		check(!c.used && System.currentTimeMillis() <= c.expires, -126);
		check(c.tries < CODE_MAX_TRIES, -130);
		if (!c.code.equals(code)) {
			c.tries++;
			throw new Fail(-125);
		}
		c.used = true;
	}

	// ---------------------------------------------------------------- BI agent and download (HTTP)

	private void biAgent(HttpExchange ex) throws IOException, JSONException {
		JSONObject p = open(form(ex).get("a"));
		int code = p != null && biRecords.add(p) ? 0 : -10;
		String message = code == 0 ? "ok" : "bad request";
		JSONObject inner = new JSONObject().put("code", code).put("message", message);
		send(ex, new JSONObject().put("code", code).put("message", message).put("ret", code).put("data", inner));
	}

	private void download(HttpExchange ex) throws IOException {
		send(ex, "application/vnd.android.package-archive", apk);
	}

	/** A small zip standing in for the new version's apk. */
	private static byte[] makeApk() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			byte[] body = new byte[64 * 1024];
			new Random(1).nextBytes(body);
			zip.write(body);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- channel SDK server (HTTP)

	private void rsdk(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> f = form(ex);
		JSONObject answer = new JSONObject().put("status", "error").put("msg", "sign mismatch"); // no "ok" in it
		synchronized (this) {
			String path = ex.getRequestURI().getPath();
			JSONObject data = signed(f.get("token"), f.get("json_data") != null ? f.get("json_data") : f.get("data"));
			if ("/rsdk/login".equals(path)) {
				answer = rsdkLogin(f);
			} else if (data != null && "/rsdk/order".equals(path)) {
				String id = "RO" + ids.incrementAndGet();
				orders.put(id, data.put("order_id", id).put("status", "unpaid"));
				answer = new JSONObject().put("status", "ok").put("data", new JSONObject().put("order_id", id));
			} else if (data != null && "/rsdk/identity".equals(path)) {
				answer = new JSONObject().put("status", "ok").put("data", new JSONObject());
			} else if (data != null && "/rsdk/check_balance".equals(path)) {
				answer = new JSONObject().put("status", "unpaid");
				if (paidTransactions.contains(data.optString("transid"))) {
					answer.put("status", "ok");
					if ("guolianwx".equals(data.optString("pay_type"))) {
						answer.put("pay_result", "2");
					}
				}
			}
		}
		send(ex, answer);
	}

	private JSONObject rsdkLogin(Map<String, String> f) throws JSONException {
		lastTokenExchange = f;
		Account a = accounts.get(field(f, "pid"));
		if (!privateKey.equals(f.get("private_key")) || a == null
				|| a.tokens.stream().noneMatch(t -> md5(t).equalsIgnoreCase(field(f, "token")))) {
			return new JSONObject().put("status", "error").put("msg", "login not valid");
		}
		String type = field(f, "user_type").isEmpty() ? field(f, "userType") : field(f, "user_type");
		if (type.isEmpty()) {
			type = GUEST.equals(a.userType) ? "0" : NAMED.equals(a.userType) ? "1" : "facebook".equals(a.userType) ? "2" : "3";
		}
		JSONObject data = new JSONObject().put("pid", a.userId).put("pid_prefix", "tellano_").put("user_type", type);
		return new JSONObject().put("status", "ok").put("data", data);
	}

	/** A form field by its plain name or with the r_ prefix of getAccessTokenInfo's arguments. */
	private static String field(Map<String, String> f, String name) {
		String v = f.get(name);
		v = v == null || v.isEmpty() ? f.get("r_" + name) : v;
		return v == null ? "" : v;
	}

	/** The Base64 JSON payload if token == md5(its values in key order + privateKey), else null. */
	private JSONObject signed(String token, String base64) {
		try {
			JSONObject data = new JSONObject(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8));
			Set<String> keys = new TreeSet<>();
			data.keys().forEachRemaining(keys::add);
			StringBuilder values = new StringBuilder();
			for (String key : keys) {
				values.append(data.optString(key));
			}
			return md5(values + privateKey).equalsIgnoreCase(token) ? data : null;
		} catch (RuntimeException | JSONException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- envelope and plumbing

	/** The params in the envelope of field a, under whichever app key checks out; null if none does. */
	private JSONObject open(String a) {
		for (String key : a == null ? Collections.<String>emptyList() : appKeys) {
			try {
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5Bytes(key), "AES"));
				byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(a));
				JSONObject wrapper = new JSONObject(new String(plain, StandardCharsets.UTF_8));
				String data = wrapper.getString("data");
				if (md5(data + key).equalsIgnoreCase(wrapper.getString("sign"))) {
					return new JSONObject(URLDecoder.decode(data, StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				// not sealed under this key
			}
		}
		return null;
	}

	private static void check(boolean ok, int ret) {
		if (!ok) {
			throw new Fail(ret);
		}
	}

	private static JSONObject answer(int ret, JSONObject data) throws JSONException {
		return new JSONObject().put("ret", ret).put("data", data);
	}

	/** A param as a string; "" when missing or JSON null. */
	private static String str(JSONObject p, String key) {
		return p.isNull(key) ? "" : p.optString(key, "");
	}

	private static String required(JSONObject p, String key) {
		check(!str(p, key).isEmpty(), -10);
		return str(p, key);
	}

	/** The form fields of the query string and, for POST, of the body. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if ("POST".equals(ex.getRequestMethod())) {
			try (InputStream in = ex.getRequestBody()) {
				query = (query == null ? "" : query + "&") + new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		Map<String, String> f = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return f;
	}

	private static void send(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		ex.getResponseBody().write(body);
	}

	private interface Handler {
		void handle(HttpExchange ex) throws Exception;
	}

	private static HttpHandler guard(Handler h) {
		return ex -> {
			try {
				h.handle(ex);
			} catch (Exception e) {
				System.err.println("stand-in server: " + ex.getRequestURI() + ": " + e);
			} finally {
				ex.close();
			}
		};
	}

	private interface Maker {
		JSONObject make() throws JSONException;
	}

	private static JSONObject unchecked(Maker m) {
		try {
			return m.make();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin.p12"))) {
			store.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private String randomString(int length) {
		String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		return random.ints(length, 0, chars.length()).mapToObj(i -> chars.substring(i, i + 1)).collect(Collectors.joining());
	}

	private static byte[] md5Bytes(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String s) {
		return String.format("%032x", new BigInteger(1, md5Bytes(s)));
	}
}
