/*
 * Stand-in for the cloud server: accounts, cloud sync, security (with the push messages of alarms,
 * which the push SDK stand-in fetches), the IR code library, the package
 * and product look-ups, the version page, reverse geocoding, the shop and help pages, and the control
 * server that tells where a gateway is and passes UDP packets to it from away. The real server,
 * which also commands gateways, is not rebuilt; this plain program keeps its state in memory and
 * listens on loopback.
 * Verify codes are printed on its console, never sent anywhere.
 *
 * Start: java -cp target/classes:<json-simple jar> com.zalnelin.stubs.CloudServer
 * Settings (system properties): cloud.http.port (8086), cloud.udp.port (4002, the port the app
 * sends to), cloud.gateway.host and cloud.gateway.port (127.0.0.1:3000, the gateway stand-in),
 * cloud.verCode / cloud.verName (1 / 1.0, the newest app version), cloud.shares (owner>guest pairs of
 * shared accounts, e.g. alice>bob,alice>carol; none by default).
 * Point the app at it with -Dismart.cloud.url=http://127.0.0.1:8086/
 */
package com.zalnelin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class CloudServer {
	static final String HOST = "127.0.0.1";

	/**
	 * IR library rows: deviceType, brand EN, brand CN, model id, then keyName:codeData pairs, each
	 * key named by the tag that its appliance's screen looks up (the README lists them).
	 */
	static final String[][] IR = {
		{"TV", "Sony", "索尼", "1001", "100:02 A9 0F 00", "101:04 90 0F 00", "201:0C 90 0F 00", "202:8C 90 0F 00"},
		{"TV", "Sony", "索尼", "1002", "100:0A 90 0B 00", "101:02 90 0B 00", "201:00 90 0B 00", "202:80 90 0B 00"},
		{"TV", "Samsung", "三星", "1101", "100:E0 E0 40 BF", "101:E0 E0 F0 0F", "201:E0 E0 20 DF", "202:E0 E0 A0 5F"},
		{"KT", "Gree", "格力", "2001", "100:09 0A 20 50", "112:09 0B 20 50", "225:19 09 20 50", "226:19 0A 20 50"},
		{"KT", "Midea", "美的", "2101", "100:B2 4D 7B 84", "112:B2 4D 1F E0", "225:B2 4D BF 40", "226:B2 4D 9F 60"},
		{"STB", "Huawei", "华为", "3001", "100:C0 3F 00 FF", "101:C0 3F 80 7F"},
		{"DVD", "Philips", "飞利浦", "4001", "100:0C 00 0C 01"},
		{"FAN", "Midea", "美的", "5001", "100:80 7F 02 FD"},
		{"PJT", "Epson", "爱普生", "6001", "100:C1 AA 09 F6"},
		{"IPTV", "ZTE", "中兴", "7001", "100:4C B3 0A F5"},
	};
	/** Products found by their typed code: seq, then the code the box label carries. */
	static final String[][] PRODUCTS = {
		{"10001", "{\"tp\":\"OUTLET\",\"ad\":\"00-12-4B-00-01-02-03-01\",\"ver\":\"1\"}"},
		{"10002", "{\"tp\":\"RGBLIGHT\",\"ad\":\"00-12-4B-00-01-02-03-02\",\"ver\":\"1\"}"},
		{"10003", "{\"tp\":\"DOOR\",\"ad\":\"00-12-4B-00-01-02-03-03\",\"ver\":\"1\"}"},
	};
	/** Packages: id, password, then type:mac[:version] of the gateway and each device. */
	static final String[][] PACKAGES = {
		{"P1001", "123456", "GATEWAY:00-12-4B-00-0A-0B-0C-01", "OUTLET:00-12-4B-00-01-02-04-01:1",
			"RGBLIGHT:00-12-4B-00-01-02-04-02:1"},
	};
	/** Reverse geocoding: latitude, longitude, Chinese and English address. */
	static final String[][] PLACES = {
		{"22.54", "114.06", "中国广东省深圳市", "Shenzhen, Guangdong, China"},
		{"39.90", "116.40", "中国北京市", "Beijing, China"},
		{"31.23", "121.47", "中国上海市", "Shanghai, China"},
		{"51.51", "-0.13", "英国伦敦", "London, UK"},
	};

	static class User {
		String name, email, phone, password, id, config, configVersion;
		List<Map<String, Object>> alerts = new ArrayList<Map<String, Object>>();
	}

	static class Session {
		User user;
		String code, codeTarget, codeType;
		long codeTime;
		boolean codeMatched;
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, Object[]> armed = new HashMap<String, Object[]>(); // gateway -> {enable, user}
	final Map<String, String> packageOwner = new HashMap<String, String>();
	final Map<String, User> clients = new HashMap<String, User>(); // push client id -> its signed-in user
	final Map<String, JSONArray> pushes = new HashMap<String, JSONArray>(); // push client id -> messages not yet fetched
	final Map<String, Map<String, Object>> lightTimers = new LinkedHashMap<String, Map<String, Object>>();
	final Random random = new Random();
	HttpServer http;
	DatagramSocket udp;
	SocketAddress gateway, lastClient;

	public static void main(String[] args) throws Exception {
		CloudServer s = new CloudServer();
		s.start(Integer.getInteger("cloud.http.port", 8086), Integer.getInteger("cloud.udp.port", 4002));
		System.out.println("cloud stand-in: http://" + HOST + ":" + s.getHttpPort() + "/ udp " + s.udp.getLocalPort());
	}

	public void start(int httpPort, int udpPort) throws Exception {
		gateway = new InetSocketAddress(System.getProperty("cloud.gateway.host", HOST),
				Integer.getInteger("cloud.gateway.port", 3000));
		udp = new DatagramSocket(new InetSocketAddress(HOST, udpPort));
		Thread relay = new Thread(this::relay, "cloud-relay");
		relay.setDaemon(true);
		relay.start();
		http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		udp.close();
	}

	/** Packets from the app go on to the gateway; the gateway's answers go back to the app. */
	void relay() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				SocketAddress to;
				synchronized (this) {
					if (p.getSocketAddress().equals(gateway)) {
						to = lastClient;
					} else {
						lastClient = p.getSocketAddress();
						to = gateway;
					}
				}
				if (to != null) {
					udp.send(new DatagramPacket(p.getData(), p.getLength(), to));
				}
			} catch (Exception e) {
				// closed, or the target is not listening
			}
		}
	}

	void handle(HttpExchange ex) {
		try {
			String body = new String(read(ex.getRequestBody()), "UTF-8");
			String raw = ex.getRequestURI().getRawQuery();
			Map<String, List<String>> p = form(raw == null ? body : raw + "&" + body);
			// The app names two paths as base + "/api/...", giving "//api/...", which is not an authority here.
			String path = URLDecoder.decode(ex.getRequestURI().toString().split("\\?")[0], "UTF-8").replaceAll("/+", "/").substring(1);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			String sid = cookie != null && cookie.contains("SID=") ? cookie.replaceAll(".*SID=([^;]*).*", "$1") : null;
			Session s;
			synchronized (this) {
				s = sessions.get(sid);
				if (s == null) {
					sid = Long.toHexString(random.nextLong());
					s = new Session();
					sessions.put(sid, s);
					ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
				}
			}
			Object[] reply;
			synchronized (this) {
				reply = answer(path, p, s, "http://" + HOST + ":" + getHttpPort() + "/");
			}
			byte[] out = reply[1].toString().getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type",
					path.endsWith(".html") || path.isEmpty() ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
			ex.sendResponseHeaders((Integer) reply[0], out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	static Map<String, List<String>> form(String text) throws Exception {
		Map<String, List<String>> m = new HashMap<String, List<String>>();
		for (String kv : text.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				String k = URLDecoder.decode(kv.substring(0, i), "UTF-8");
				m.computeIfAbsent(k, x -> new ArrayList<String>()).add(URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	static String one(Map<String, List<String>> p, String k) {
		List<String> v = p.get(k);
		return v == null ? null : v.get(0);
	}

	static List<String> all(Map<String, List<String>> p, String k) {
		List<String> v = p.get(k);
		return v == null ? new ArrayList<String>() : v;
	}

	@SuppressWarnings("unchecked")
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}

	static Object[] ok(Object value) {
		return new Object[] {200, obj("result", true, "value", value)};
	}

	static Object[] err(int errno) {
		return new Object[] {200, obj("result", false, "errno", errno)};
	}

	User byField(int field, String v) {
		for (User u : users.values()) {
			String f = field == 0 ? u.name : field == 1 ? u.email : u.phone;
			if (v != null && v.equalsIgnoreCase(f)) {
				return u;
			}
		}
		return null;
	}

	/** Rows of one table of a user's uploaded configuration. */
	static List<Map<String, Object>> rows(User u, String table) {
		try {
			Object t = ((Map<?, ?>) new JSONParser().parse(u.config)).get(table);
			return t == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) t;
		} catch (Exception e) {
			return new ArrayList<Map<String, Object>>();
		}
	}

	@SuppressWarnings("unchecked")
	Object[] answer(String path, Map<String, List<String>> p, Session s, String base) throws Exception {
		User me = s.user;
		switch (path) {
		case "api/user/SendVerifyCode": {
			String target = one(p, "target");
			boolean known = byField(1, target) != null || byField(2, target) != null;
			if ("register".equals(one(p, "type")) && known) {
				return err(target.contains("@") ? 100002 : 100005);
			}
			if ("resetpassword".equals(one(p, "type")) && !known) {
				return err(target.contains("@") ? 100013 : 100014);
			}
			s.code = String.format("%06d", random.nextInt(1000000));
			s.codeTarget = target;
			s.codeType = one(p, "type");
			s.codeTime = System.currentTimeMillis();
			s.codeMatched = false;
			System.out.println("verify code for " + target + " (" + s.codeType + "): " + s.code);
			return new Object[] {200, obj("result", true)};
		}
		case "": // the help site; its back link closes the help screen
			return new Object[] {200, "<html><body><h3>Help</h3><p>Add a gateway box in Settings, then its devices."
					+ "</p><a href=\"?url=0&type=back\">Back</a></body></html>"};
		case "shop/index.html": // the shop; its links signal the app with ?url=0&type=pay|back
			return new Object[] {200, "<html><body><h3>Shop</h3><a href=\"item.html\">Gateway box</a></body></html>"};
		case "shop/item.html": {
			String pay = "<a href=\"item.html?url=0&type=pay&orderid=" + System.currentTimeMillis() + "&price=199.00&paytype=";
			return new Object[] {200, "<html><head><script>function moveTo(url, isBack) { location.href = 'index.html?url=0&type=back'; }"
					+ "</script></head><body><h3>Gateway box</h3><p>199.00</p>" + pay + "1\">WeChat Pay</a> " + pay
					+ "2\">Alipay</a> <a href=\"index.html?url=0&type=back\">Back</a></body></html>"};
		}
		case "api/user/MatchVerifyCode":
			if (s.code == null || !s.code.equals(one(p, "code"))) {
				return err(100009);
			}
			if (System.currentTimeMillis() - s.codeTime > 600000) {
				return err(100007);
			}
			s.codeMatched = true;
			return new Object[] {200, obj("result", true)};
		case "api/user/RegisterUser": {
			String phone = one(p, "cellPhone");
			if (phone != null && !(s.codeMatched && phone.equals(s.codeTarget))) {
				return err(100009);
			}
			if (byField(0, one(p, "userName")) != null) {
				return err(100001);
			}
			if (byField(1, one(p, "email")) != null) {
				return err(100002);
			}
			if (phone != null && byField(2, phone) != null) {
				return err(100005);
			}
			User u = new User();
			u.name = one(p, "userName");
			u.email = one(p, "email");
			u.phone = phone;
			u.password = one(p, "password");
			u.id = String.valueOf(users.size() + 1);
			users.put(u.name, u);
			return ok(obj("AllowLogin", true));
		}
		case "api/user/CheckLogin": {
			User u = byField(0, one(p, "userName"));
			if (u == null) {
				return err(100012);
			}
			if (!u.password.equals(one(p, "password"))) {
				return err(100006);
			}
			s.user = u;
			return ok(obj("AllowLogin", true, "Email", u.email, "id", u.id));
		}
		case "api/user/LogOut":
			s.user = null;
			return new Object[] {200, obj("result", true)};
		case "api/user/UploadClientId":
			if (me != null) {
				clients.put(one(p, "clientId"), me);
			}
			return new Object[] {200, obj("result", true)};
		case "api/push/GetMessages": { // the push service's side: the messages for one client id
			JSONArray m = pushes.remove(one(p, "clientId"));
			return ok(m == null ? new JSONArray() : m);
		}
		case "api/srv/BindGateAndMobile":
			return new Object[] {200, obj("result", true)};
		case "api/user/ResetPassword": {
			String code = one(p, "verifyCode");
			if (code != null) {
				User u = byField(1, one(p, "email"));
				if (!code.equals(s.code) || !s.codeMatched || !"resetpassword".equals(s.codeType)
						|| u == null || !one(p, "email").equalsIgnoreCase(s.codeTarget)) {
					return err(100009);
				}
				if (System.currentTimeMillis() - s.codeTime > 600000) {
					return err(100007);
				}
				u.password = one(p, "newPassword");
				s.code = null;
				return new Object[] {200, obj("result", true)};
			}
			if (me == null) {
				return new Object[] {401, obj("result", false, "errno", 100004)};
			}
			if (!me.email.equalsIgnoreCase(one(p, "email"))) {
				return err(100013);
			}
			if (!me.password.equals(one(p, "oldPassword"))) {
				return err(100006);
			}
			me.password = one(p, "newPassword");
			return ok(obj("Email", me.email, "id", me.id, "UserName", me.name));
		}
		case "api/user/CheckVersion": {
			int ver = Integer.getInteger("cloud.verCode", 1);
			return ok(obj("apkName", "iSmartAndroid2.apk", "appName", "iSmartAndroid2",
					"downloadUrl", base + "download/iSmartAndroid2.apk", "verName", System.getProperty("cloud.verName", "1.0"),
					"verCode", ver, "description", "Version " + ver,
					"updateDescrptionUrl", base + "update.html"));
		}
		case "update.html":
			return new Object[] {200, "<html><body><h3>iSmartAndroid2 " + System.getProperty("cloud.verName", "1.0")
					+ "</h3></body></html>"};
		case "api/user/PackageInfo":
			if (me == null || !me.name.equals(one(p, "userName"))) {
				return err(100004);
			}
			for (String[] pkg : PACKAGES) {
				if (pkg[0].equals(one(p, "pkgid"))) {
					// the app sends the password as the lower-case hex MD5 (ConvertUtils.enCrypt)
					StringBuilder md5 = new StringBuilder();
					for (byte b : MessageDigest.getInstance("MD5").digest(pkg[1].getBytes("UTF-8"))) {
						md5.append(String.format("%02x", b));
					}
					if (!md5.toString().equals(one(p, "pwd"))) {
						return err(100002);
					}
					if (packageOwner.containsKey(pkg[0]) && !packageOwner.get(pkg[0]).equals(me.name)) {
						return err(100003);
					}
					packageOwner.put(pkg[0], me.name);
					JSONArray items = new JSONArray();
					for (int i = 2; i < pkg.length; i++) {
						String[] t = pkg[i].split(":");
						items.add(t.length > 2 ? obj("tp", t[0], "ad", t[1], "ver", t[2]) : obj("tp", t[0], "ad", t[1]));
					}
					return ok(items);
				}
			}
			return err(100001);
		case "api/query/qrCodeQueue":
			for (String[] pr : PRODUCTS) {
				if (pr[0].equals(one(p, "seq"))) {
					return new Object[] {200, obj("result", true, "qrCode", pr[1])};
				}
			}
			return new Object[] {200, obj("result", false)};
		// Google's Geocoding API, whose path and latlng, language, status, results and
		// formatted_address fields this follows, resolves the actual coordinates and can answer
		// ZERO_RESULTS or several results with more fields. Here every request gets status OK and
		// exactly one result holding only formatted_address. That result comes from the PLACES row
		// nearest by straight distance in degrees, so 22.5,114.1 gives Shenzhen and any point far
		// from all four rows still gets the closest one.
		case "maps/api/geocode/json": {
			String[] ll = one(p, "latlng").split(",");
			String[] best = PLACES[0];
			double d = Double.MAX_VALUE;
			for (String[] pl : PLACES) {
				double dd = Math.hypot(Double.parseDouble(pl[0]) - Double.parseDouble(ll[0]),
						Double.parseDouble(pl[1]) - Double.parseDouble(ll[1]));
				if (dd < d) {
					d = dd;
					best = pl;
				}
			}
			JSONArray results = new JSONArray();
			results.add(obj("formatted_address", "en".equals(one(p, "language")) ? best[3] : best[2]));
			return new Object[] {200, obj("status", "OK", "results", results)};
		}
		case "reg/gate/GetGateStatus": {
			JSONArray list = new JSONArray();
			for (String mac : all(p, "mac")) {
				list.add(obj("mac", mac, "online", false, "lastOnlineIP", "", "controlServerIP", HOST));
			}
			return ok(list);
		}
		case "api/ir/getIrBrands":
		case "api/ir/getIrBrandsNew": {
			JSONArray brands = new JSONArray();
			for (String[] r : IR) {
				String b = "CN".equals(one(p, "lan")) ? r[2] : r[1];
				if (r[0].equals(one(p, "deviceType")) && !brands.contains(b)) {
					brands.add(b);
				}
			}
			return ok(brands);
		}
		case "api/ir/getIrCodeByBrand":
		case "api/ir/getIrCodeByBrandNew": {
			JSONArray models = new JSONArray();
			for (String[] r : IR) {
				if (r[0].equals(one(p, "deviceType")) && Arrays.asList(r[1], r[2]).contains(one(p, "deviceBrand"))) {
					String[] key = r[4].split(":");
					models.add(path.endsWith("New")
							? obj("keyName", key[0], "codeData", key[1], "deviceType", r[0], "brandCN", r[2], "brandEN", r[1],
									"codeID", r[3], "brandID", Integer.parseInt(r[3]) / 100, "codeLen", "" + key[1].split(" ").length)
							: obj("KeyName", key[0], "CodeData", key[1], "DeviceType", r[0], "DisplayName", r[1] + " " + r[3],
									"ModelID", r[3], "CodeLen", "" + key[1].split(" ").length));
				}
			}
			return ok(models.isEmpty() ? null : models);
		}
		case "api/ir/downloadIrCodeByModelId":
		case "api/ir/downloadIrCodeNew": {
			String id = path.endsWith("New") ? one(p, "controlId") : one(p, "modelId");
			for (String[] r : IR) {
				if (r[3].equals(id)) {
					JSONArray keys = new JSONArray();
					StringBuilder all = new StringBuilder();
					for (int i = 4; i < r.length; i++) {
						String[] key = r[i].split(":");
						keys.add(obj("KeyName", Integer.valueOf(key[0]), "CodeData", key[1]));
						all.append(key[1].replace(" ", ""));
					}
					return ok(path.endsWith("New") ? obj("group", keys.size(), "code", all.toString()).toJSONString() : keys);
				}
			}
			return ok(null);
		}
		case "api/ir/MatchIRCodes": {
			JSONArray candidates = new JSONArray();
			for (String[] r : IR) {
				for (int i = 4; i < r.length; i++) {
					String[] key = r[i].split(":");
					if (r[0].equals(one(p, "deviceType")) && key[1].replace(" ", "").equalsIgnoreCase(one(p, "irCode").replace(" ", ""))) {
						JSONArray keys = new JSONArray();
						for (int j = 4; j < r.length; j++) {
							String[] k = r[j].split(":");
							keys.add(obj("DisplayName", r[1] + " " + r[3], "ModelID", r[3], "KeyName", k[0], "CodeData", k[1]));
						}
						candidates.add(keys);
					}
				}
			}
			return ok(candidates);
		}
		case "api/update/CheckDataUpdate":
			return ok(obj("version", 1));
		case "api/security/light/savetimer": {
			Map<String, Object> t = obj("mac", one(p, "mac"), "enable", Integer.valueOf(one(p, "enable")),
					"start_time", one(p, "startTime"), "end_time", one(p, "endTime"), "gwmac", one(p, "gwmac"),
					"timeZone", one(p, "timeZone"));
			lightTimers.put(one(p, "mac"), t);
			return ok(obj("enable", t.get("enable")));
		}
		case "api/security/light/query": {
			JSONArray list = new JSONArray();
			for (String mac : all(p, "mac")) {
				if (lightTimers.containsKey(mac)) {
					list.add(lightTimers.get(mac));
				}
			}
			return ok(list);
		}
		case "api/upload/uploadlog":
		case "api/upload/voiceresult":
			System.out.println(path + " " + p);
			return new Object[] {200, obj("result", true)};
		case "api/security/GetBindRelation": {
			JSONArray list = new JSONArray();
			for (String mac : all(p, "mac")) {
				for (User u : users.values()) {
					for (Map<String, Object> r : rows(u, "rl_device_gateway")) {
						if (mac.equalsIgnoreCase((String) r.get("deviceAddr"))) {
							list.add(obj("deviceMac", r.get("deviceAddr"), "gatewayMac", r.get("gatewayAddr")));
						}
					}
				}
			}
			return ok(list);
		}
		case "api/security/GetStatus": {
			JSONArray list = new JSONArray();
			for (String mac : all(p, "mac")) {
				if (armed.containsKey(mac)) {
					list.add(obj("gatewayMac", mac, "enable", armed.get(mac)[0]));
				}
			}
			return ok(list);
		}
		case "api/security/SetStatus":
			armed.put(one(p, "gatewayMac"), new Object[] {Integer.valueOf(one(p, "enable")), me});
			return new Object[] {200, obj("result", true, "seq", Integer.valueOf(one(p, "seq")))};
		case "api/security/ReportAlert": {
			// The gateway's side: a sensor went off. Kept only while its gateway is armed.
			Object[] a = armed.get(one(p, "gatewayMac"));
			if (a == null || !Integer.valueOf(1).equals(a[0]) || a[1] == null) {
				return new Object[] {200, obj("result", false)};
			}
			User u = (User) a[1];
			String mac = one(p, "devMac");
			Map<String, Object> alert = obj("devMac", mac, "userName", u.name, "devName", mac, "room", "",
					"devType", one(p, "devType") == null ? "0" : one(p, "devType"));
			for (Map<String, Object> d : rows(u, "device")) {
				if (mac.equalsIgnoreCase((String) d.get("deviceAddr"))) {
					alert.putAll(obj("devName", d.get("name"), "room", d.get("roomName"), "devType", "" + d.get("deviceType")));
				}
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			alert.put("time", f.format(new Date()));
			u.alerts.add(alert);
			// and is pushed to the client ids of the user who armed the gateway
			JSONObject push = obj("devMac", mac, "time", alert.get("time"));
			if (one(p, "type") != null) {
				push.put("type", one(p, "type"));
			}
			String task = Long.toHexString(random.nextLong());
			for (Map.Entry<String, User> c : clients.entrySet()) {
				if (c.getValue() == u) {
					pushes.computeIfAbsent(c.getKey(), k -> new JSONArray())
							.add(obj("taskid", task, "messageid", task + c.getKey(), "payload", push.toJSONString()));
				}
			}
			return new Object[] {200, obj("result", true)};
		}
		}
		if (me == null) {
			return new Object[] {401, obj("result", false, "errno", 100004)};
		}
		switch (path) {
		case "api/user/UploadUserConfiguration":
			me.config = one(p, "Configuration");
			me.configVersion = one(p, "ClientVersion");
			return new Object[] {200, obj("result", true)};
		case "api/user/DownloadUserConfiguration":
			return me.config == null ? new Object[] {200, obj("result", false)}
					: ok(obj("ClientVersion", me.configVersion, "Configuration", me.config));
		case "api/security/AlertHistory":
			JSONArray list = new JSONArray();
			list.addAll(me.alerts);
			return ok(list);
		case "api/user/SharedToOthers":
		case "api/user/OthersForMyShare": {
			int side = path.endsWith("ToOthers") ? 0 : 1;
			JSONArray names = new JSONArray();
			for (String pair : System.getProperty("cloud.shares", "").split(",")) {
				String[] og = pair.split(">");
				if (og.length == 2 && og[side].equals(me.name)) {
					names.add(og[1 - side]);
				}
			}
			return ok(names);
		}
		}
		return new Object[] {404, obj("result", false)};
	}
}
