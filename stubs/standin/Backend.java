// Stands in for the app's web backend and Google's OAuth token/userinfo endpoints: a small in-memory server on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Start with {@link #start(int)} (0 picks a free port) and point the app at {@link #url()} (system
 * property evlemex.baseUrl). Answers form-encoded POSTs in the "#data" / "#error" envelope.
 */
public class Backend implements HttpHandler {

	static class User {
		final int id;
		String name, mail, password, provider, socialId, timeZone = TimeZone.getDefault().getID();
		String gender = "", city = "", firstname = "", lastname = "", country = "", birthdate = "", avatar = "";
		String height = "0", weight = "0", stepLength = "0";
		JSONObject goal;
		boolean resetRequested;
		final TreeMap<Long, Integer> steps = new TreeMap<Long, Integer>();
		final TreeMap<Long, Double> calories = new TreeMap<Long, Double>();
		final List<JSONObject> scale = new ArrayList<JSONObject>();
		final Map<String, Long> devices = new LinkedHashMap<String, Long>();
		final Set<String> imeis = new LinkedHashSet<String>();

		User(int id) {
			this.id = id;
		}
	}

	private final HttpServer server;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Integer> fileOwners = new HashMap<String, Integer>();
	private final Map<String, String[]> googleCodes = new HashMap<String, String[]>();
	private final Map<String, String[]> googleTokens = new HashMap<String, String[]>();
	private String[] googleUser;
	private int lastFid;
	private int status;

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL, ending in "/". */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** The Google account that Google's sign-in page signs in from now on. */
	public synchronized void googleUser(String id, String email, String givenName) {
		googleUser = new String[] { id, email, givenName };
	}

	/** An authorization code for the Google account given (what the sign-in page redirects with), or null. */
	public synchronized String googleCode() {
		if (googleUser == null) {
			return null;
		}
		String code = UUID.randomUUID().toString();
		googleCodes.put(code, googleUser);
		return code;
	}

	/** What the e-mailed reset link does: sets a new password after a forgot-password request and ends the user's sessions. */
	public synchronized boolean resetPassword(String name, String newPassword) {
		User u = byName(name);
		if (u == null || !u.resetRequested) {
			return false;
		}
		u.password = newPassword;
		u.resetRequested = false;
		sessions.values().removeIf(id -> id == u.id);
		return true;
	}

	public static void main(String[] args) throws IOException {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
		if (args.length >= 4) {
			backend.googleUser(args[1], args[2], args[3]);
		}
		System.out.println("Backend stand-in listening at " + backend.url());
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
		String type = "application/json";
		byte[] body;
		status = 200;
		try {
			Map<String, String> p = params(exchange);
			// Google's auth endpoint first shows a sign-in and consent page and echoes any state
			// parameter in the redirect. This stub redirects at once and drops state. When no
			// account is set, it sends error=access_denied, the error Google gives when the user
			// declines.
			if (path.equals("o/oauth2/auth")) {
				String redirect = p.get("redirect_uri"), code = googleCode();
				exchange.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?")
						+ (code == null ? "error=access_denied" : "code=" + code));
				status = 302;
				body = new byte[0];
			} else if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
				body = files.get(path.substring(6));
				type = "image/jpeg";
			} else {
				JSONObject answer = answer(path, p, exchange);
				if (answer == null) {
					status = 404;
					answer = new JSONObject().put("error", "not_found");
				}
				body = answer.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String path, Map<String, String> p, HttpExchange exchange) throws JSONException {
		switch (path) {
		// Google's token endpoint also checks client_id, client_secret, redirect_uri and
		// grant_type; this stub checks only the code. As with Google, a code works only once,
		// because it is removed when used.
		case "o/oauth2/token": {
			String[] account = googleCodes.remove(p.get("code"));
			if (account == null) {
				status = 400;
				return new JSONObject().put("error", "invalid_grant");
			}
			String token = UUID.randomUUID().toString();
			googleTokens.put(token, account);
			// A token here never expires, though Google's stops working after expires_in seconds.
			// The refresh_token is never accepted back, since this stub handles no refresh grant.
			return new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600)
					.put("refresh_token", UUID.randomUUID().toString()).put("scope", p.get("scope"));
		}
		// Google's v1 userinfo also returns fields such as name, picture and verified_email; this
		// stub answers only id, email and given_name.
		case "oauth2/v1/userinfo": {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String[] account = googleTokens.get(auth != null ? auth.replaceFirst("^Bearer ", "") : p.get("access_token"));
			if (account == null) {
				status = 401;
				return new JSONObject().put("error", "invalid_token");
			}
			return new JSONObject().put("id", account[0]).put("email", account[1]).put("given_name", account[2]);
		}
		case "user/register": {
			if (empty(p.get("name")) || empty(p.get("password"))) {
				return error("1");
			}
			if (byName(p.get("name")) != null) {
				return error("4");
			}
			User u = newUser(p.get("name"), p.get("mail"));
			u.password = p.get("password");
			return signIn(u);
		}
		case "user/login": {
			User u = byName(p.get("username"));
			if (u == null || u.password == null || !u.password.equals(p.get("password"))) {
				return error("2");
			}
			return signIn(u);
		}
		case "user/social": {
			String provider = p.get("provider"), socialId = p.get("social_id");
			String[] google = googleTokens.get(p.get("token"));
			if (empty(provider) || empty(socialId)
					|| provider.equals("google") && (google == null || !google[0].equals(socialId))) {
				return error("1");
			}
			for (User u : users.values()) {
				if (provider.equals(u.provider) && socialId.equals(u.socialId)) {
					return signIn(u);
				}
			}
			// an e-mail already registered another way is refused
			if (!empty(p.get("mail")) && byMail(p.get("mail")) != null) {
				return error("2");
			}
			String base = empty(p.get("name")) ? provider + socialId : p.get("name"), name = base;
			for (int i = 2; byName(name) != null; i++) {
				name = base + i;
			}
			User u = newUser(name, p.get("mail"));
			u.provider = provider;
			u.socialId = socialId;
			return signIn(u);
		}
		case "user/password": {
			User u = byName(p.get("name"));
			u = u != null ? u : byMail(p.get("name"));
			if (u != null) {
				u.resetRequested = true;
			}
			return new JSONObject().put("#data", u != null);
		}
		}
		User u = session(p);
		if (u == null) {
			return error(path.startsWith("device/") ? "593" : "3");
		}
		switch (path) {
		case "user/logout":
			sessions.remove(p.get("sessid"));
			return ok(true);
		case "user/picture": {
			String name = ++lastFid + ".jpg";
			files.put(name, Base64.getMimeDecoder().decode(p.get("file")));
			fileOwners.put(String.valueOf(lastFid), u.id);
			return ok(new JSONObject().put("fid", String.valueOf(lastFid)).put("path", url() + "files/" + name));
		}
		case "user/profile/save":
			u.gender = or(p.get("gender"), u.gender);
			u.city = or(p.get("city"), u.city);
			u.firstname = or(p.get("firstname"), u.firstname);
			u.lastname = or(p.get("lastname"), u.lastname);
			u.country = or(p.get("country"), u.country);
			u.birthdate = or(p.get("birthdate"), u.birthdate);
			if (Integer.valueOf(u.id).equals(fileOwners.get(p.get("fid")))) {
				u.avatar = url() + "files/" + p.get("fid") + ".jpg";
			}
			return new JSONObject().put("#error", false).put("#data", "1");
		case "user/profile":
			return ok(new JSONObject().put("userId", u.id).put("userName", u.name).put("userAvatarURL", u.avatar)
					.put("userCity", u.city).put("userFirstname", u.firstname).put("userLastname", u.lastname)
					.put("userBirthdate", u.birthdate).put("userGender", u.gender).put("userZip", "")
					.put("userStreet", "").put("userStreetNum", "").put("stepLength", u.stepLength)
					.put("userCountry", u.country).put("userMail", or(u.mail, "")));
		case "user/health/save":
			if (p.get("height") == null || p.get("weight") == null || p.get("stepLength") == null) {
				return error("1");
			}
			u.height = p.get("height");
			u.weight = p.get("weight");
			u.stepLength = p.get("stepLength");
			return ok(true);
		case "user/health":
			return ok(new JSONObject().put("height", u.height).put("weight", u.weight).put("stepLength", u.stepLength)
					.put("bodyFat", u.scale.isEmpty() ? 0 : u.scale.get(u.scale.size() - 1).optDouble("fat", 0)));
		case "user/goal/save":
			try {
				u.goal = new JSONObject().put("steps", Integer.parseInt(p.get("steps")))
						.put("calories", Integer.parseInt(p.get("calories")))
						.put("distance", Math.round(Double.parseDouble(p.get("distance"))))
						.put("weight", or(p.get("weight"), "0")).put("water", or(p.get("water"), "0"));
			} catch (RuntimeException e) {
				return error("1");
			}
			return ok(true);
		case "user/goal":
			return ok(new JSONObject().put("userGoal", u.goal == null ? new JSONArray() : new JSONArray().put(u.goal)));
		case "pm/upload": {
			JSONArray steps = new JSONArray(or(p.get("steps"), "[]")), calories = new JSONArray(or(p.get("calories"), "[]"));
			for (int i = 0; i < steps.length(); i++) {
				u.steps.put(steps.getJSONObject(i).getLong("timestamp"), steps.getJSONObject(i).getInt("points"));
			}
			for (int i = 0; i < calories.length(); i++) {
				u.calories.put(calories.getJSONObject(i).getLong("timestamp"), calories.getJSONObject(i).getDouble("points"));
			}
			return ok(steps.length() + calories.length());
		}
		case "user/history": {
			SimpleDateFormat format = format("yyyy-MM-dd HH:mm:ss", u);
			JSONArray steps = new JSONArray(), calories = new JSONArray();
			for (Map.Entry<Long, Integer> e : u.steps.entrySet()) {
				steps.put(new JSONObject().put("date", format.format(new Date(e.getKey() * 1000))).put("points", e.getValue()));
			}
			for (Map.Entry<Long, Double> e : u.calories.entrySet()) {
				calories.put(new JSONObject().put("date", format.format(new Date(e.getKey() * 1000))).put("points", e.getValue()));
			}
			return ok(new JSONObject().put("calories", calories).put("steps", steps));
		}
		case "user/timezone":
			if (p.get("timezone") != null && TimeZone.getTimeZone(p.get("timezone")).getID().equals(p.get("timezone"))) {
				u.timeZone = p.get("timezone");
			}
			return ok(true);
		case "user/stats": {
			Map<String, Integer> days = dailySteps(u);
			int max = 0, total = 0;
			for (int day : days.values()) {
				max = Math.max(max, day);
				total += day;
			}
			double stepCm = 0;
			try {
				stepCm = Double.parseDouble(u.stepLength);
			} catch (NumberFormatException e) {
			}
			return ok(new JSONArray().put(new JSONObject().put("userId", u.id))
					.put(new JSONObject().put("maxSteps", String.valueOf(max)))
					.put(new JSONObject().put("totalMyMiles", String.valueOf((int) (total * stepCm / 160934.4))))
					.put(new JSONObject().put("NumberOfFriends", String.valueOf(users.size() - 1)))
					.put(new JSONObject().put("totalSteps", String.valueOf(total))));
		}
		case "leaderboard/steps": {
			List<User> ranked = new ArrayList<User>(users.values());
			final Map<Integer, Integer> today = new HashMap<Integer, Integer>();
			for (User x : ranked) {
				Integer steps = dailySteps(x).get(format("yyyy-MM-dd", x).format(new Date()));
				today.put(x.id, steps == null ? 0 : steps);
			}
			ranked.sort((a, b) -> today.get(b.id) - today.get(a.id));
			JSONArray global = new JSONArray();
			for (int i = 0; i < ranked.size(); i++) {
				User x = ranked.get(i);
				global.put(new JSONObject().put("position", String.valueOf(i + 1)).put("UserID", String.valueOf(x.id))
						.put("userName", x.name).put("userAvatarURL", x.avatar).put("steps", String.valueOf(today.get(x.id))));
			}
			return ok(new JSONObject().put("global_rank", ranked.indexOf(u) + 1).put("global", global));
		}
		case "scale/save": {
			Object data = new JSONTokener(or(p.get("data"), "")).nextValue();
			JSONArray items = data instanceof JSONArray ? (JSONArray) data : new JSONArray().put(data);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				u.scale.add(item.put("timestamp", item.optLong("timestamp", System.currentTimeMillis() / 1000)));
			}
			return ok(items.length());
		}
		case "scale/summary": {
			Map<String, double[]> months = new TreeMap<String, double[]>();
			SimpleDateFormat format = format("yyyy-MM", u);
			for (JSONObject item : u.scale) {
				String month = format.format(new Date(item.getLong("timestamp") * 1000));
				double[] sum = months.containsKey(month) ? months.get(month) : new double[4];
				sum[0] += item.optDouble("weight", 0);
				sum[1] += item.optDouble("fat", 0);
				sum[2] += item.optDouble("muscle", 0);
				sum[3]++;
				months.put(month, sum);
			}
			JSONArray summary = new JSONArray();
			for (Map.Entry<String, double[]> e : months.entrySet()) {
				double[] s = e.getValue();
				summary.put(new JSONObject().put("month", monthName(e.getKey())).put("weight", s[0] / s[3])
						.put("fat", s[1] / s[3]).put("muscle", s[2] / s[3]));
			}
			return ok(new JSONObject().put("scale_summary", summary));
		}
		case "device/imei":
			if (!empty(p.get("imei"))) {
				u.imeis.add(p.get("imei"));
			}
			return ok(new JSONObject().put("added", !empty(p.get("imei"))));
		case "device/add":
		case "device/update": {
			long serial = serial(p.get("serial"));
			String type = p.get("type");
			if (serial <= 0 || empty(type)) {
				return error("693");
			}
			for (User x : users.values()) {
				if (x != u && Long.valueOf(serial).equals(x.devices.get(type))) {
					return ok(new JSONObject().put("added", false));
				}
			}
			if (path.equals("device/add") && u.devices.containsKey(type) && u.devices.get(type) != serial) {
				return error("793");
			}
			u.devices.put(type, serial);
			return ok(new JSONObject().put("added", true));
		}
		case "device/remove": {
			boolean removed = Long.valueOf(serial(p.get("serial"))).equals(u.devices.get(p.get("type")));
			if (removed) {
				u.devices.remove(p.get("type"));
			}
			return ok(new JSONObject().put("removed", removed));
		}
		case "device/list":
			return ok(devices(u));
		}
		return null;
	}

	private User newUser(String name, String mail) {
		User u = new User(users.size() + 1);
		u.name = name;
		u.mail = mail;
		users.put(u.id, u);
		return u;
	}

	private JSONObject signIn(User u) throws JSONException {
		String sessid = UUID.randomUUID().toString();
		sessions.put(sessid, u.id);
		return ok(new JSONObject().put("sessid", sessid).put("user", new JSONObject().put("userId", u.id)
				.put("userName", u.name).put("userDevices", devices(u)).put("userImei", new JSONArray(u.imeis))));
	}

	/** The user's devices, each serial encoded as the app's device list decodes it. */
	private static JSONArray devices(User u) throws JSONException {
		JSONArray devices = new JSONArray();
		for (Map.Entry<String, Long> e : u.devices.entrySet()) {
			devices.put(new JSONObject().put("devices", String.valueOf(HMM_api.HMM_serialEncodePM(e.getValue())))
					.put("devType", e.getKey()));
		}
		return devices;
	}

	private User session(Map<String, String> p) {
		Integer id = sessions.get(p.get("sessid"));
		return id != null && String.valueOf(id).equals(p.get("uid")) ? users.get(id) : null;
	}

	private User byName(String name) {
		for (User u : users.values()) {
			if (u.name.equalsIgnoreCase(String.valueOf(name))) {
				return u;
			}
		}
		return null;
	}

	private User byMail(String mail) {
		for (User u : users.values()) {
			if (u.mail != null && u.mail.equalsIgnoreCase(mail)) {
				return u;
			}
		}
		return null;
	}

	/** Step totals per day of the user's time zone. */
	private static Map<String, Integer> dailySteps(User u) {
		Map<String, Integer> days = new TreeMap<String, Integer>();
		SimpleDateFormat format = format("yyyy-MM-dd", u);
		for (Map.Entry<Long, Integer> e : u.steps.entrySet()) {
			String day = format.format(new Date(e.getKey() * 1000));
			days.put(day, (days.containsKey(day) ? days.get(day) : 0) + e.getValue());
		}
		return days;
	}

	private static SimpleDateFormat format(String pattern, User u) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(u.timeZone));
		return format;
	}

	private static String monthName(String yearMonth) {
		String[] parts = yearMonth.split("-");
		Calendar c = new GregorianCalendar(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, 1);
		return new SimpleDateFormat("MMMM", Locale.US).format(c.getTime());
	}

	private static long serial(String text) {
		try {
			long serial = Long.parseLong(text);
			return serial <= 0xFFFFFFFFL ? serial : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("#error", false).put("#data", data);
	}

	private static JSONObject error(String code) throws JSONException {
		return new JSONObject().put("#error", true).put("#data", new JSONObject().put("#error", true).put("#message", code));
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String or(String value, String fallback) {
		return value != null ? value : fallback;
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
