// Stand-in for the game platform server (not available): its in-memory state (users, relations, groups, tokens, records),
// loaded from stubs/standin-data.json. Methods are synchronized on the store; lock it for compound updates.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
	private static class Token {
		final String userid;
		final String kind;
		boolean revoked;
		long expiresAt; // ms, 0 = never

		Token(String userid, String kind) {
			this.userid = userid;
			this.kind = kind;
		}
	}

	private final JSONObject data;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, Set<String>> follows = new HashMap<>();
	private final Map<String, JSONObject> groups = new LinkedHashMap<>();
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, List<JSONObject>> records = new HashMap<>();
	private final Map<String, String> guestSessions = new HashMap<>();

	Store(JSONObject data) {
		this.data = data;
		long now = System.currentTimeMillis() / 1000;
		JSONArray us = data.optJSONArray("users");
		for (int i = 0; us != null && i < us.length(); i++) {
			JSONObject u = us.optJSONObject(i);
			JSONObject loc = u.optJSONObject("location");
			if (loc != null) {
				// "ago" (seconds before start-up) becomes the epoch time of the last location update
				Json.put(loc, "time", now - loc.optLong("ago"));
				loc.remove("ago");
			}
			users.put(u.optString("userid"), u);
		}
		JSONArray fs = data.optJSONArray("follows");
		for (int i = 0; fs != null && i < fs.length(); i++) {
			JSONArray pair = fs.optJSONArray(i);
			follow(pair.optString(0), pair.optString(1));
		}
		JSONArray gs = data.optJSONArray("groups");
		for (int i = 0; gs != null && i < gs.length(); i++) {
			groups.put(gs.optJSONObject(i).optString("groupid"), gs.optJSONObject(i));
		}
	}

	/** The loaded data file (settings per appid, products, FAQ, ...); mutable, lock the store to change it. */
	public JSONObject data() {
		return data;
	}

	/** data[section][appid], falling back to data[section]["default"]; may be null. */
	public synchronized Object appSetting(String section, String appid) {
		JSONObject s = data.optJSONObject(section);
		if (s == null) {
			return null;
		}
		return appid != null && s.has(appid) ? s.opt(appid) : s.opt("default");
	}

	/** Records of one kind (shares, feedback, logs, uploads, ...), oldest first; the list itself is synchronized. */
	public synchronized List<JSONObject> records(String kind) {
		return records.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	// ---- users ----

	public synchronized JSONObject user(String userid) {
		return userid == null ? null : users.get(userid);
	}

	/** The user record; ApiError 30101 if unknown. */
	public synchronized JSONObject requireUser(String userid) throws ApiError {
		JSONObject u = user(userid);
		if (u == null) {
			throw new ApiError(30101, "unknown user " + userid);
		}
		return u;
	}

	public synchronized List<JSONObject> users() {
		return new ArrayList<>(users.values());
	}

	/** Adds a user record with a new userid. */
	public synchronized JSONObject addUser(JSONObject u) {
		String id;
		do {
			id = String.valueOf(100000000 + (long) (Math.random() * 800000000));
		} while (users.containsKey(id));
		Json.put(u, "userid", id);
		if (!u.has("reg_time")) {
			Json.put(u, "reg_time", System.currentTimeMillis() / 1000);
		}
		users.put(id, u);
		return u;
	}

	/** The guest user of a third-party session (the same session gives the same guest). */
	public synchronized JSONObject guestFor(String session) {
		String id = guestSessions.get(session);
		if (id == null) {
			id = addUser(Json.obj("name", "guest", "sex", "", "photo", new JSONArray(), "regstate", 1)).optString("userid");
			guestSessions.put(session, id);
		}
		return users.get(id);
	}

	public synchronized int balance(String userid) {
		JSONObject u = user(userid);
		return u == null ? 0 : u.optInt("balance");
	}

	public synchronized void setBalance(String userid, int balance) {
		JSONObject u = user(userid);
		if (u != null) {
			Json.put(u, "balance", balance);
		}
	}

	/** The heartbeat's log request of a user: {"upload_type", "del_type"} bit strings, "0" unless a test sets them. */
	public synchronized JSONObject logRequest(String userid) {
		JSONObject u = user(userid);
		JSONObject r = u == null ? null : u.optJSONObject("log_request");
		return Json.obj("upload_type", r == null ? "0" : r.optString("upload_type", "0"),
				"del_type", r == null ? "0" : r.optString("del_type", "0"));
	}

	public synchronized void setLogRequest(String userid, String uploadType, String delType) {
		JSONObject u = user(userid);
		if (u != null) {
			Json.put(u, "log_request", Json.obj("upload_type", uploadType, "del_type", delType));
		}
	}

	// ---- relations ----

	public synchronized void follow(String from, String to) {
		follows.computeIfAbsent(from, k -> new HashSet<>()).add(to);
	}

	public synchronized boolean follows(String from, String to) {
		Set<String> s = follows.get(from);
		return s != null && s.contains(to);
	}

	/** "self", "both", "follow" (viewer follows other), "fans" (other follows viewer) or "none". */
	public synchronized String relation(String viewer, String other) {
		if (viewer != null && viewer.equals(other)) {
			return "self";
		}
		boolean a = follows(viewer, other);
		boolean b = follows(other, viewer);
		return a && b ? "both" : a ? "follow" : b ? "fans" : "none";
	}

	/** Users in a "both" relation with userid, in user order. */
	public synchronized List<JSONObject> friends(String userid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject u : users.values()) {
			if ("both".equals(relation(userid, u.optString("userid")))) {
				out.add(u);
			}
		}
		return out;
	}

	// ---- groups ----

	public synchronized JSONObject group(String groupid) {
		return groupid == null ? null : groups.get(groupid);
	}

	public synchronized List<JSONObject> groupsOf(String userid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject g : groups.values()) {
			if (members(g).contains(userid)) {
				out.add(g);
			}
		}
		return out;
	}

	public static List<String> members(JSONObject group) {
		List<String> out = new ArrayList<>();
		JSONArray m = group.optJSONArray("members");
		for (int i = 0; m != null && i < m.length(); i++) {
			out.add(m.optString(i));
		}
		return out;
	}

	// ---- tokens and codes ----

	/** A new session token for the user; kind e.g. "web", "guest", "sso". */
	public synchronized String issueToken(String userid, String kind) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, new Token(userid, kind));
		return t;
	}

	/** A one-time login code for the user (redeemed by /2/auth/access_token). */
	public synchronized String issueCode(String userid) {
		String c = "c" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		codes.put(c, userid);
		return c;
	}

	/** The user of a code, which is used up; null if unknown. */
	public synchronized String redeemCode(String code) {
		return code == null ? null : codes.remove(code);
	}

	/** The user bound to the token (a bound guest gives its account): 30001 unknown, 30002 expired, 30007 revoked. */
	public synchronized String tokenUser(String token) throws ApiError {
		Token t = token == null ? null : tokens.get(token);
		if (t == null) {
			throw new ApiError(30001, "token invalid");
		}
		if (t.revoked) {
			throw new ApiError(30007, "auth removed");
		}
		if (t.expiresAt > 0 && System.currentTimeMillis() >= t.expiresAt) {
			throw new ApiError(30002, "token expired");
		}
		// a guest bound to an account (/2/bind) acts as that account
		JSONObject u = users.get(t.userid);
		return u != null && u.has("bound_to") ? u.optString("bound_to") : t.userid;
	}

	/** The kind given at issue, or null if the token is unknown. */
	public synchronized String tokenKind(String token) {
		Token t = token == null ? null : tokens.get(token);
		return t == null ? null : t.kind;
	}

	public synchronized void revoke(String token) {
		Token t = token == null ? null : tokens.get(token);
		if (t != null) {
			t.revoked = true;
		}
	}

	/** Makes the token expire after ms milliseconds (0 = now). */
	public synchronized void expire(String token, long ms) {
		Token t = token == null ? null : tokens.get(token);
		if (t != null) {
			t.expiresAt = System.currentTimeMillis() + ms;
		}
	}

	// ---- JSON shapes of the answers ----

	/** The Profile shape (auth/verify, bind, user/me). */
	public synchronized JSONObject profileJson(String userid) {
		JSONObject u = user(userid);
		JSONObject p = Json.obj("userid", userid);
		copy(u, p, "name", "sex", "photo", "age", "sign", "constellation", "vip", "birthday", "city", "pversion", "big_r",
				"reg_time", "regstate", "app_feed");
		return p;
	}

	/** The User shape as seen by viewer (user/other, friends, nearby, ranks); distance is in metres, "-1" if unknown. */
	public synchronized JSONObject userJson(String userid, String viewer) {
		JSONObject u = user(userid);
		JSONObject p = Json.obj("userid", userid);
		copy(u, p, "name", "sex", "photo", "big_r", "age", "sign", "constellation", "vip", "is_auth", "city", "reg_time",
				"pversion", "regstate", "app_feed");
		JSONObject loc = u == null ? null : u.optJSONObject("location");
		Json.put(p, "loc_timesec", loc == null ? 0 : loc.optLong("time"));
		double d = distance(viewer, userid);
		Json.put(p, "distance", d < 0 ? "-1" : String.valueOf(Math.round(d)));
		Json.put(p, "relation", relation(viewer, userid));
		return p;
	}

	/** Metres between the stored locations of two users, -1 if either has none. */
	public synchronized double distance(String a, String b) {
		JSONObject ua = user(a), ub = user(b);
		JSONObject la = ua == null ? null : ua.optJSONObject("location");
		JSONObject lb = ub == null ? null : ub.optJSONObject("location");
		if (la == null || lb == null) {
			return -1;
		}
		return metres(la.optDouble("lat"), la.optDouble("lng"), lb.optDouble("lat"), lb.optDouble("lng"));
	}

	public static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.sqrt(h));
	}

	private static void copy(JSONObject from, JSONObject to, String... keys) {
		if (from == null) {
			return;
		}
		for (String k : keys) {
			if (from.has(k)) {
				Json.put(to, k, from.opt(k));
			}
		}
	}

	/** The Group shape, with member_count computed and distance from the viewer when both have a location. */
	public synchronized JSONObject groupJson(JSONObject g, String viewer) {
		JSONObject out = new JSONObject();
		for (Iterator<String> it = g.keys(); it.hasNext(); ) {
			String k = it.next();
			if (!"members".equals(k)) {
				Json.put(out, k, g.opt(k));
			}
		}
		Json.put(out, "member_count", members(g).size());
		JSONObject geo = g.optJSONObject("geoloc");
		JSONObject me = user(viewer);
		JSONObject loc = me == null ? null : me.optJSONObject("location");
		if (geo != null && loc != null) {
			Json.put(out, "distance", (double) Math.round(metres(loc.optDouble("lat"), loc.optDouble("lng"),
					geo.optDouble("lat"), geo.optDouble("lng"))));
		}
		return out;
	}
}
