// Stand-in for the game platform server (not available): login, token, bind and notice endpoints, and the web login/bind
// pages that MDKQuickWebLoginActivity opens.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

class AuthRoutes {
	static void register(PlatformServer s) {
		s.route("/2/debug/domain", req -> {
			Object d = req.store().appSetting("domains", req.get("appid"));
			String domain = d == null ? "" : d.toString();
			return Json.obj("domain", "self".equals(domain) ? req.server().baseUrl() : domain);
		});
		s.route("/2/notice/index", req -> {
			Object n = req.store().appSetting("notices", req.get("appid"));
			return n instanceof JSONObject ? Json.copy((JSONObject) n) : Json.obj("notice_switch", 0);
		});
		s.route("/2/auth/access_token", req -> {
			String userid = req.store().redeemCode(req.require("code"));
			if (userid == null) {
				throw new ApiError(30003, "invalid code");
			}
			JSONObject u = req.store().requireUser(userid);
			return Json.obj("token", req.store().issueToken(userid, u.optInt("regstate") == 1 ? "guest" : "web"));
		});
		s.route("/2/auth/verify", req -> {
			String userid = req.userId();
			JSONObject data = req.store().profileJson(userid);
			String vtoken = "v" + UUID.randomUUID().toString().replace("-", "");
			req.store().records("logins").add(Json.obj("userid", userid, "vtoken", vtoken, "appid", req.get("appid"),
					"logintype", req.get("logintype"), "uid", req.get("uid"), "kid", req.get("kid"), "model",
					req.get("model"), "rom", req.get("rom"), "market", req.get("market"), "time", now()));
			return Json.put(data, "vtoken", vtoken);
		});
		s.route("/2/auth/unauth", req -> {
			req.store().revoke(req.require("token"));
			return null;
		});
		s.route("/2/bind", req -> {
			String account = req.store().tokenUser(req.require("token"));
			String guest = req.store().tokenUser(req.require("fast_token"));
			bind(req.store(), guest, account);
			return Json.obj("profile", req.store().profileJson(account));
		});
		s.route("/2/account/thirdBindGuest", req -> {
			JSONObject guest = req.store().guestFor(req.get("appid") + ":" + req.require("session"));
			return Json.obj("token", req.store().issueToken(guest.optString("userid"), "guest"));
		});
		s.route("/register/", AuthRoutes::page);
	}

	/** Links a guest user to an account: the guest's tokens then act for the account, which becomes "quick-bound". */
	static void bind(Store store, String guest, String account) throws ApiError {
		synchronized (store) {
			JSONObject g = store.requireUser(guest);
			JSONObject a = store.requireUser(account);
			if (g.optInt("regstate") != 1 || g.has("bound_to")) {
				throw new ApiError(30020, "guest account already bound");
			}
			if (a.has("bound_guest")) {
				throw new ApiError(30008, "account already bound");
			}
			Json.put(g, "bound_to", account);
			Json.put(a, "bound_guest", guest);
			Json.put(a, "regstate", 2);
		}
	}

	/** The web pages under /register/, chosen by "action". */
	private static Object page(Request req) {
		String action = req.get("action", "");
		try {
			switch (action) {
				case "loginPageV2":
					return loginPage(req);
				case "doLogin":
					req.store().requireUser(req.require("userid"));
					return Page.redirect(redirect(req, "action=login&code=" + req.store().issueCode(req.get("userid"))));
				case "bindPage":
					return bindPage(req);
				case "doBind":
					return doBind(req);
				default:
					return new Page(404, "text/plain", ("unknown action " + action).getBytes(StandardCharsets.UTF_8), null);
			}
		} catch (ApiError e) {
			return Page.html("<html><body><p>error " + e.ec + ": " + esc(e.em) + "</p></body></html>");
		}
	}

	private static Page loginPage(Request req) throws ApiError {
		req.require("redirect_uri");
		StringBuilder html = new StringBuilder("<html><head><title>Login</title></head><body>\n");
		html.append("<form method=\"get\" action=\"/register/\">\n");
		html.append(hidden("action", "doLogin")).append(hidden("redirect_uri", req.get("redirect_uri")))
				.append(hidden("appid", req.get("appid"))).append(hidden("sign", req.get("sign")));
		html.append("<input type=\"text\" name=\"userid\" value=\"").append(esc(firstUser(req)))
				.append("\"/>\n<input type=\"submit\" value=\"Login\"/>\n</form>\n");
		if (!isEmpty(req.get("fast_token"))) {
			html.append("<a href=\"/register/?action=bindPage&amp;redirect_uri=").append(enc(req.get("redirect_uri")))
					.append("&amp;fast_token=").append(enc(req.get("fast_token"))).append("&amp;appid=")
					.append(enc(req.get("appid"))).append("\">Bind account</a>\n");
		}
		return Page.html(html.append("</body></html>").toString());
	}

	private static Page bindPage(Request req) throws ApiError {
		req.require("redirect_uri");
		req.require("fast_token");
		StringBuilder html = new StringBuilder("<html><head><title>Bind</title></head><body>\n");
		html.append("<form method=\"get\" action=\"/register/\">\n");
		html.append(hidden("action", "doBind")).append(hidden("redirect_uri", req.get("redirect_uri")))
				.append(hidden("fast_token", req.get("fast_token"))).append(hidden("appid", req.get("appid")));
		html.append("<input type=\"text\" name=\"userid\" value=\"").append(esc(firstUser(req)))
				.append("\"/>\n<input type=\"submit\" value=\"Bind\"/>\n</form>\n</body></html>");
		return Page.html(html.toString());
	}

	private static Page doBind(Request req) throws ApiError {
		String guest = req.store().tokenUser(req.require("fast_token"));
		String account = req.require("userid");
		bind(req.store(), guest, account);
		JSONObject profile = req.store().profileJson(account);
		JSONArray photo = profile.optJSONArray("photo");
		String icon = photo != null && photo.length() > 0 ? photo.optString(0) : "";
		// the activity decodes "profile" once more after the URI query decoding
		return Page.redirect(redirect(req, "action=bind_success&gender=" + enc(profile.optString("sex")) + "&icon="
				+ enc(icon) + "&profile=" + enc(enc(profile.toString()))));
	}

	private static String firstUser(Request req) {
		return req.store().users().isEmpty() ? "" : req.store().users().get(0).optString("userid");
	}

	private static String redirect(Request req, String query) throws ApiError {
		String uri = req.require("redirect_uri");
		return uri + (uri.contains("?") ? "&" : "?") + query;
	}

	private static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value == null ? "" : value) + "\"/>\n";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
