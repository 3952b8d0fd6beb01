// Stand-in for the game platform server (not available): products, pay methods, orders, Momo-coin charges, friend pay
// and the "more" / H5 pay pages.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

class TradeRoutes {
	/** Signs orders (sign = FNV over secret, trade_no, productid, fee and user). */
	private static final String SECRET = UUID.randomUUID().toString();
	private static final AtomicLong SEQ = new AtomicLong();

	/** Adds the endpoint-specific keys of a sign answer. */
	private interface Extra {
		void add(JSONObject out, JSONObject trade, String payCode, JSONObject merchant) throws Exception;
	}

	static void register(PlatformServer s) {
		s.route("/2/trade/product/paylist", req -> {
			String uid = req.userId();
			JSONObject p = product(req);
			JSONObject u = req.store().user(uid);
			JSONArray photo = u == null ? null : u.optJSONArray("photo");
			return Json.obj("product", productJson(req, p), "payment", payment(req, p),
					"account", Json.obj("name", u == null ? "" : u.optString("name"), "userid", uid,
							"balance", req.store().balance(uid), "avatar", photo == null || photo.length() == 0 ? "default" : photo.optString(0),
							"recommend", p.optString("recommend"),
							"iep_switch", req.store().friends(uid).isEmpty() ? 1 : 2, "pay_bind_account", bindAccount(req, uid)));
		});
		s.route("/2/trade/product/quickpayv2", req -> {
			String uid = req.userId();
			JSONObject p = product(req);
			JSONObject pay = payment(req, p).put("switch", p.optInt("switch", 1))
					.put("redirect_to_common_pay_switch", p.optInt("redirect_to_common_pay_switch", 1));
			return Json.obj("product", productJson(req, p), "payment", pay,
					"account", Json.obj("pay_bind_account", bindAccount(req, uid)));
		});
		s.route("/2/trade/product/h5pay", req -> {
			req.userId();
			JSONObject p = product(req);
			JSONObject h5 = p.optJSONObject("h5");
			return Json.obj("product", productJson(req, p), "payment", h5 == null ? new JSONObject() : Json.copy(h5));
		});

		sign(s, "/2/trade/alipay/signv2", "alipay", (out, t, code, m) -> out.put("sign_url",
				"partner=\"" + m.optString("merchant_id") + "\"&out_trade_no=\"" + t.getString("trade_no")
						+ "\"&subject=\"" + t.optString("subject") + "\"&total_fee=\"" + t.getDouble("fee")
						+ "\"&sign=\"" + t.getString("sign") + "\""));
		sign(s, "/2/trade/momo/sign", "gold", (out, t, code, m) -> {
		});
		sign(s, "/2/trade/mmpay/sign", "mmpay", (out, t, code, m) -> out.put("pay_code", code)
				.put("order_count", m.optInt("order_count", 1)).put("appid", m.optString("appid")).put("appkey", m.optString("appkey")));
		sign(s, "/2/trade/sign/cmgame", "gamebase", (out, t, code, m) -> out.put("out_trade_no", out.remove("trade_no"))
				.put("pay_code", code));
		sign(s, "/2/trade/unipay/sign", "unipay", (out, t, code, m) -> out.put("charge_point", code));
		sign(s, "/2/trade/ctepay/sign", "ct_sms", (out, t, code, m) -> out.put("pay_code", code));
		sign(s, "/2/trade/sign/igame", "igame", (out, t, code, m) -> out.put("total_fee", String.valueOf(t.getDouble("fee"))));
		sign(s, "/2/trade/sign/unionpay", "unionpay", (out, t, code, m) -> out.put("tn", fnv("tn" + t.getString("sign")))
				.put("merchant_id", m.optString("merchant_id")));
		sign(s, "/2/trade/sign/yoyipay", "yoyipay", (out, t, code, m) -> out.put("pay_code", code)
				.put("company", m.optString("company")));
		sign(s, "/2/trade/sign/upay", "upay", (out, t, code, m) -> out.put("pay_code", code)
				.put("appkey", m.optString("appkey")).put("secret", m.optString("secret")));
		sign(s, "/2/trade/sign/aiDongMan", "sms_aidongman", (out, t, code, m) -> out.put("sms_content", code)
				.put("sms_phone", m.optString("sms_phone")));

		s.route("/2/trade/momo/charge", req -> {
			String uid = req.userId();
			checkSignature(req, uid);
			synchronized (req.store()) {
				JSONObject t = trade(req, req.require("trade_no"), uid);
				if (!t.getString("sign").equals(req.get("sign"))) {
					throw new ApiError(30216, "sign does not match trade " + t.getString("trade_no"));
				}
				if (!"gold".equals(t.getString("channel"))) {
					throw new ApiError(30214, "trade " + t.getString("trade_no") + " is not a Momo-coin trade");
				}
				return Json.obj("trade_no", t.getString("trade_no"), "balance", charge(req.store(), t, uid));
			}
		});
		s.route("/2/trade/ctepay/submit", req -> {
			String uid = req.userId();
			checkSignature(req, uid);
			String orderId = req.require("order_id");
			synchronized (req.store()) {
				JSONObject t = pending(trade(req, req.require("trade_no"), uid));
				return t.put("status", "submitted").put("order_id", orderId);
			}
		});
		s.route("/2/trade/product/uploadErrorTradeNo", req -> {
			String uid = req.userId();
			JSONObject d;
			try {
				d = new JSONObject(req.require("data"));
			} catch (org.json.JSONException e) {
				throw new ApiError(30101, "data is not JSON");
			}
			OperateRoutes.record(req, "error_trade", uid).put("trade_no", d.optString("trade_no"))
					.put("channel", d.optString("channel")).put("errorMsg", d.optString("errorMsg"));
			synchronized (req.store()) {
				JSONObject t = trade(req, d.optString("trade_no"), uid);
				if ("pending".equals(t.getString("status"))) {
					t.put("status", "failed").put("errorMsg", d.optString("errorMsg"));
				}
				return null;
			}
		});
		// friend pay: asks a friend to pay for the product
		s.route("/2/share/iep", req -> {
			String uid = req.userId();
			String friend = req.require("userid");
			JSONObject p = product(req);
			if (!"both".equals(req.store().relation(uid, friend))) {
				throw new ApiError(30600, friend + " is not a friend");
			}
			return OperateRoutes.record(req, "iep", uid, "productid", "app_trade_no", "recpay_id").put("to", friend)
					.put("name", p.optString("name"));
		});

		// "more" pay page (payment.more): pays the product's Momo-coin price from the balance
		s.route("/pay/more", req -> {
			String uid;
			JSONObject p;
			try {
				uid = req.userId();
				p = product(req);
			} catch (ApiError e) {
				return failPage(e.em);
			}
			double fee = p.getJSONObject("payment").optDouble("gold", Double.NaN);
			if (Double.isNaN(fee)) {
				return failPage("No other pay method for this product.");
			}
			JSONObject t = newTrade(req, uid, p, "more", fee);
			return OperateRoutes.html("Pay", "<p>" + OperateRoutes.esc(p.optString("name")) + ": " + fee + " Momo coins (balance "
					+ req.store().balance(uid) + ")</p><form method=\"post\" action=\"/pay/more/charge\">"
					+ "<input type=\"hidden\" name=\"token\" value=\"" + OperateRoutes.esc(req.get("token")) + "\">"
					+ "<input type=\"hidden\" name=\"trade_no\" value=\"" + t.getString("trade_no") + "\">"
					+ "<button type=\"submit\">Pay</button></form>");
		});
		s.route("/pay/more/charge", req -> {
			String no = req.get("trade_no");
			try {
				String uid = req.userId();
				synchronized (req.store()) {
					charge(req.store(), trade(req, req.require("trade_no"), uid), uid);
				}
				return Page.redirect(checkLink("success", no));
			} catch (ApiError e) {
				return Page.redirect(checkLink("fail", no) + "&ec=" + e.ec);
			}
		});

		// the page the "more" pay ends on; the client reads its result parameter
		s.route("/chargecheck", req -> OperateRoutes.html("Pay", "<p>Result: " + OperateRoutes.esc(req.get("result", "")) + "</p>"));

		// H5 SMS pay page: POST opens an order; "sent" asks again with trade_no, paid once /charge/sms/cm/count came
		s.route("/charge/sms/cm/pay", req -> {
			if (req.get("trade_no") != null) {
				JSONObject t = find(req.store(), req.get("trade_no"));
				if (t == null) {
					return OperateRoutes.html("Pay", "<p>No such order.</p>");
				}
				String back = t.optString("redirect_uri");
				if ("paid".equals(t.optString("status"))) {
					return Page.redirect(back + (back.contains("?") ? "&" : "?") + "action=success");
				}
				return OperateRoutes.html("Pay", "<p>Order " + t.getString("trade_no") + " is not paid yet.</p>"
						+ h5Links(back, t.getString("trade_no")));
			}
			String back = req.get("redirect_uri", "");
			try {
				String uid = req.userId();
				JSONObject p = product(req);
				JSONObject h5 = p.optJSONObject("h5");
				if (h5 == null) {
					throw new ApiError(30214, "no H5 pay for " + req.get("productid"));
				}
				JSONObject t = newTrade(req, uid, p, "h5", h5.getDouble("price")).put("redirect_uri", back);
				return OperateRoutes.html("Pay", "<p>" + OperateRoutes.esc(p.optString("name")) + ": " + h5.getDouble("price")
						+ " yuan by SMS to " + OperateRoutes.esc(h5.optString("phone")) + "</p>" + h5Links(back, t.getString("trade_no")));
			} catch (ApiError e) {
				return OperateRoutes.html("Pay", "<p>" + OperateRoutes.esc(e.em) + "</p><a href=\"" + OperateRoutes.esc(back)
						+ (back.contains("?") ? "&amp;" : "?") + "action=fail\">Back</a>");
			}
		});
		// the H5 SMS was sent: the user's open H5 order is billed
		s.route("/charge/sms/cm/count", req -> {
			String uid = req.userId();
			synchronized (req.store()) {
				List<JSONObject> trades = req.store().records("trade");
				for (int i = trades.size() - 1; i >= 0; i--) {
					JSONObject t = trades.get(i);
					if (uid.equals(t.optString("userid")) && "h5".equals(t.optString("channel"))
							&& "pending".equals(t.optString("status"))) {
						t.put("status", "paid");
						return Json.obj("trade_no", t.getString("trade_no"));
					}
				}
			}
			throw new ApiError(30214, "no open H5 order");
		});
	}

	/** A sign endpoint: checks the signature (unipay sends none), the product and the method's price, then opens an order. */
	private static void sign(PlatformServer s, String path, String channel, Extra extra) {
		s.route(path, req -> {
			String uid = req.userId();
			if (!"unipay".equals(channel)) {
				checkSignature(req, uid);
			}
			JSONObject p = product(req);
			double fee = p.getJSONObject("payment").optDouble(channel, Double.NaN);
			if (Double.isNaN(fee)) {
				throw new ApiError(30214, channel + " is not a pay method of " + req.get("productid"));
			}
			if (req.get("total_fee") != null && Math.abs(req.getDouble("total_fee", -1) - fee) > 0.001) {
				throw new ApiError(30214, "total_fee " + req.get("total_fee") + " is not the price " + fee);
			}
			JSONObject t = newTrade(req, uid, p, channel, fee);
			JSONObject out = Json.obj("sign", t.getString("sign"), "trade_no", t.getString("trade_no"),
					"app_trade_no", req.get("app_trade_no"));
			Object m = req.store().appSetting("merchant", req.get("appid"));
			JSONObject merchant = m instanceof JSONObject ? Json.copy((JSONObject) m) : new JSONObject();
			merchant.put("company", OperateRoutes.abs(req, merchant.optString("company")));
			extra.add(out, t, p.optString("pay_code", req.get("productid")), merchant);
			return out;
		});
	}

	/** fnv("appid:userid:timestampSeconds") as the native tradelib makes it; the timestamp may be up to 5 minutes off. */
	private static void checkSignature(Request req, String uid) throws ApiError {
		String sig = req.get("signature", "");
		long now = System.currentTimeMillis() / 1000;
		for (long ts = now - 300; ts <= now + 300; ts++) {
			if (fnv(req.get("appid") + ":" + uid + ":" + ts).equals(sig)) {
				return;
			}
		}
		throw new ApiError(30216, "bad signature");
	}

	/** Lowercase hex of 64-bit FNV-1a over the UTF-8 text. */
	static String fnv(String text) {
		long h = 0xcbf29ce484222325L;
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			h ^= b & 0xff;
			h *= 0x100000001b3L;
		}
		return String.format("%016x", h);
	}

	private static JSONObject product(Request req) throws ApiError {
		String pid = req.require("productid");
		JSONObject products = req.store().data().optJSONObject("products");
		JSONObject p = products == null ? null : products.optJSONObject(pid);
		if (p == null) {
			throw new ApiError(30212, "product " + pid + " does not exist");
		}
		return Json.put(Json.copy(p), "productid", pid);
	}

	private static JSONObject productJson(Request req, JSONObject p) {
		JSONObject h5 = p.optJSONObject("h5");
		return Json.obj("name", p.optString("name"), "productid", p.optString("productid"),
				"default_channel", p.optInt("default_channel"), "appid", req.get("appid"),
				"phone", h5 == null ? null : h5.optString("phone"), "phone_msg", h5 == null ? null : h5.optString("phone_msg"));
	}

	/** The product's pay methods and prices, with a relative "more" page made absolute. */
	private static JSONObject payment(Request req, JSONObject p) throws Exception {
		JSONObject pay = Json.copy(p.getJSONObject("payment"));
		if (pay.has("more") && !"-1".equals(pay.getString("more"))) {
			pay.put("more", OperateRoutes.abs(req, pay.getString("more")));
		}
		return pay;
	}

	/** 2 asks a guest to bind an account before paying, 1 does not. */
	private static int bindAccount(Request req, String uid) {
		JSONObject u = req.store().user(uid);
		return u != null && u.optInt("regstate") == 1 ? 2 : 1;
	}

	private static JSONObject newTrade(Request req, String uid, JSONObject p, String channel, double fee) throws Exception {
		String no = "T" + System.currentTimeMillis() + SEQ.incrementAndGet();
		String pid = p.getString("productid");
		return OperateRoutes.record(req, "trade", uid, "appid", "app_trade_no", "recpay_id").put("trade_no", no)
				.put("productid", pid).put("subject", p.optString("name")).put("channel", channel).put("fee", fee)
				.put("status", "pending").put("sign", fnv(SECRET + "|" + no + "|" + pid + "|" + fee + "|" + uid));
	}

	private static JSONObject find(Store st, String no) {
		List<JSONObject> trades = st.records("trade");
		synchronized (trades) {
			for (JSONObject t : trades) {
				if (t.optString("trade_no").equals(no)) {
					return t;
				}
			}
		}
		return null;
	}

	/** The user's order; 30214 unknown, 30217 someone else's. */
	private static JSONObject trade(Request req, String no, String uid) throws ApiError {
		JSONObject t = find(req.store(), no);
		if (t == null) {
			throw new ApiError(30214, "no trade " + no);
		}
		if (!uid.equals(t.optString("userid"))) {
			throw new ApiError(30217, "trade " + no + " is not yours");
		}
		return t;
	}

	private static JSONObject pending(JSONObject t) throws ApiError {
		if (!"pending".equals(t.optString("status"))) {
			throw new ApiError(30211, "trade " + t.optString("trade_no") + " is " + t.optString("status"));
		}
		return t;
	}

	/** Pays a pending order from the user's Momo coins (30213 if too few); returns the new balance. Lock the store. */
	private static int charge(Store st, JSONObject t, String uid) throws Exception {
		pending(t);
		int fee = (int) Math.ceil(t.getDouble("fee"));
		int balance = st.balance(uid);
		if (balance < fee) {
			throw new ApiError(30213, "balance " + balance + " is below " + fee);
		}
		st.setBalance(uid, balance - fee);
		t.put("status", "paid");
		return balance - fee;
	}

	private static String checkLink(String result, String no) {
		return PlatformServer.start().baseUrl() + "/chargecheck?result=" + result + (no == null ? "" : "&trade_no=" + no);
	}

	private static Page failPage(String message) {
		return OperateRoutes.html("Pay", "<p>" + OperateRoutes.esc(message) + "</p><a href=\"" + checkLink("fail", null)
				+ "\">Back</a>");
	}

	private static String h5Links(String back, String no) {
		String b = OperateRoutes.esc(back) + (back.contains("?") ? "&amp;" : "?");
		return "<p><a href=\"" + b + "action=sendsms\">Send SMS</a></p><p><a href=\"/charge/sms/cm/pay?trade_no=" + no
				+ "\">SMS sent</a></p><p><a href=\"" + b + "action=close\">Close</a></p>";
	}
}
