/*
 * Fetches payment options and per-channel order signatures from a game trade server and copies the
 * parsed results into caller-supplied objects. Each public method builds a String-to-String
 * parameter map, posts it through the inherited doPostWithToken to a path under GAMEAPIURL, and
 * reads the "data" object of the JSON reply. The load methods (loadPayList, quickPay, loadH5Pay)
 * fill Product names, ids and per-channel fees. loadPayList also sets the Ploy permission and id,
 * which the sign methods later send as recpay_id when ploy.isAllow(1) holds. Follow-up calls
 * depend on earlier results: chargeMomo needs the sign and trade number that signMomo stores, and
 * submitCtePay needs the trade number that signCtePay stores.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseAPI to inherit doPostWithToken and GAMEAPIURL, which every network method here
 * relies on.
 */
class PayService extends BaseAPI {

    /**
     * Each instance has its own logger, used for info and debug traces of parsed fees and account
     * fields.
     */
    Log4Android logger = new Log4Android();

    /**
     * Holds the single shared instance, created lazily by getInstance.
     */
    private static PayService instance = null;

    private PayService() {}

    /**
     * Creates the instance on the first call and returns that same object on later calls. The
     * private constructor leaves this as the only way to get a PayService.
     */
    public static PayService getInstance() {
        if (instance == null)
            instance = new PayService();
        return instance;
    }

    /**
     * Reads the SIM type from the application context and adds it to params under "operator", for
     * the pay-list and quick-pay requests.
     */
    private void putOperator(Map<String, String> params) {
      String operator = "";
      Context context = SDKKit.defaultkit().getContext();
      int simType = DeviceInfoUtils.getSimType(context.getApplicationContext());
      // Type codes 1, 2 and 3 map to "cm", "un" and "ct". Code -1 and any other value leave the
      // empty string.
      if (simType == -1) {
        operator = "";
      } else if (simType == 1) {
        operator = "cm";
      } else if (simType == 2) {
        operator = "un";
      } else if (simType == 3) {
        operator = "ct";
      }
      // The key is put even when the value is empty, so the request always carries an "operator"
      // field.
      params.put("operator", operator);
    }

    /**
     * 获取充值方式列表
     */
    public void loadPayList(Product product, PayerInfo payer, Ploy ploy)
            throws MDKException, JSONException {
        // Requests the pay list for product.productId and then updates all three arguments in
        // place: product gets its name, channel fees and contact fields, ploy gets its permission
        // mask and id, and payer gets the account details. getJSONObject throws JSONException when
        // "data" or "product" is absent, and that exception propagates to the caller.
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        params.put("game_version", SDKKit.defaultkit().getGameVersionName());
        putOperator(params);

        // The reply is parsed only after this call returns, so a failure here leaves product,
        // payer and ploy unchanged.
        String response = doPostWithToken(GAMEAPIURL + "/2/trade/product/paylist", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        // The mask is a binary string parsed in radix 2; for example "110" gives 6. An absent mask
        // leaves the existing permission unchanged. A string with digits other than 0 and 1 throws
        // NumberFormatException out of this method.
        String mask = data.optString("mask");
        if (!StringUtils.isEmpty(mask)) {
            ploy.setPermission(Integer.valueOf(mask, 2));
        }

        // This test uses the permission set just above, so a mask from this reply decides whether
        // recpay_id is copied into ploy.
        if (ploy.isAllow(1)) {
            ploy.setId(data.optString("recpay_id"));
        }

        JSONObject productJson = data.getJSONObject("product");
        product.productName = productJson.optString("name");
        // The server's productid overwrites the id that was sent. optString yields an empty string
        // when the key is missing.
        product.productId = productJson.optString("productid");
        // optInt falls back to 0 when default_channel is missing or not numeric.
        product.default_channel = productJson.optInt("default_channel");
         // Optional fields are guarded with has(), so a missing key keeps whatever value product
         // already held.
         if(productJson.has("appid")) {
            product.app_id = productJson.optString("appid");
        }

        if (productJson.has("phone")) {
            product.phone = productJson.optString("phone");
        }

        if (productJson.has("phone_msg")) {
            product.phoneMsg = productJson.optString("phone_msg");
        }

        // Each fee block below stores a fee only when its key is present. Channels the server
        // omits keep their earlier fee in product.
        JSONObject paymentJson = data.optJSONObject("payment");
        if(paymentJson.has("more")) {
            product.morePayUrl = paymentJson.optString("more");
        }

        if (paymentJson.has("alipay")) {
            // Each fee is stored against its channel's Product type code. Because the key is
            // checked with has() first, an absent channel sets nothing, while a present but
            // non-numeric value is stored as -1.
            product.setFee(paymentJson.optDouble("alipay", -1),
                    Product.TypeAliPay);
        }

        // The "gold" key is stored under the Momo type code, not a type named after gold.
        if (paymentJson.has("gold")) {
          product.setFee(paymentJson.optDouble("gold", -1),
                         Product.TypeMomoPay);
        }

        if (paymentJson.has("mmpay")) {
          product.setFee(paymentJson.optDouble("mmpay", -1),
                Product.TypeMMPay);
        }

        if (paymentJson.has("unipay")) {

            product.setFee(paymentJson.optDouble("unipay", -1),
                    Product.TypeUnipay);
        }

        if (paymentJson.has("ct_sms")) {
            product.setFee(paymentJson.optDouble("ct_sms", -1),
                    Product.TypeCtePay);
        }

        if (paymentJson.has("igame")) {

            product.setFee(paymentJson.optDouble("igame", -1),
                    Product.TypeIgamePay);
        }
        if (paymentJson.has("unionpay")) {

            product.setFee(paymentJson.optDouble("unionpay", -1),
                    Product.TypeUppPay);
        }

        if (paymentJson.has("gamebase")) {
            // Logs the key's presence and the parsed fee before storing it, so the log shows -1
            // when the value is not numeric.
            logger.info(paymentJson.has("gamebase") + " paymentJson.has(JSONGameBase)===" + paymentJson.optDouble("gamebase", -1));
            product.setFee(paymentJson.optDouble("gamebase", -1),
                            Product.TypeGameBasePay);
        }

        if (paymentJson.has("unigame")) {
            logger.info(paymentJson.has("unigame") + " paymentJson.has(JSONUnibroad)===" + paymentJson.optDouble("unigame", -1));
            product.setFee(paymentJson.optDouble("unigame", -1),
            Product.TypeUniBroadbandPay);
        }

        if (paymentJson.has("yoyipay")) {
            logger.info(paymentJson.has("yoyipay") + " paymentJson.has(JSONYYF)===" + paymentJson.optDouble("yoyipay", -1));
              product.setFee(paymentJson.optDouble("yoyipay", -1),
                    Product.TypeYouYiFuPay);
        }

        if (paymentJson.has("upay")) {
            logger.info(paymentJson.has("upay") + " paymentJson.has(JSONUPAY)===" + paymentJson.optDouble("upay", -1));
              product.setFee(paymentJson.optDouble("upay", -1),
                    Product.TypeUPay);
        }

        if (paymentJson.has("sms_aidongman")) {
            logger.info(paymentJson.has("sms_aidongman") + " paymentJson.has(JSONAIDONGMANPAY)===" + paymentJson.optDouble("sms_aidongman", -1));
              product.setFee(paymentJson.optDouble("sms_aidongman", -1),
                    Product.TypeAidongmanPay);
        }

        // When the account object is missing, payer and the account-derived product fields
        // are left untouched.
        JSONObject accountJson = data.optJSONObject("account");
        // The payer fields are set one at a time in the try block. If a step throws, the catch
        // stops the sequence: fields already assigned keep their new values, and later ones keep
        // their old values.
        if (accountJson != null) {
            try {
                payer.setName(accountJson.optString("name"));
                payer.setUserId(accountJson.optString("userid"));
                // The "balance" value, or -1 when it is missing, is passed to setChannel.
                payer.setChannel(accountJson.optInt("balance", -1));

                // buildImageUrl throws MDKException when avatar is missing or shorter than four
                // characters. The empty catch then skips the photo, recommend and product fields
                // below, while name, userId and channel are already set.
                String photoUrls[] = new String[] { buildImageUrl(accountJson.optString("avatar"), false, 0) };
                // The same one-element array is given as both the large and small photo list. It
                // holds only the "_L" URL, because isSmall is false.
                payer.setLargePhotoUrls(photoUrls);
                payer.setSmallPhotoUrls(photoUrls);
                payer.setRecommand(accountJson.optString("recommend"));
                // This is the account-level "more" value, kept in moreInfo apart from morePayUrl,
                // which comes from the payment object's "more".
                product.moreInfo = accountJson.optString("more");
                product.iep_switch = accountJson.optInt("iep_switch");
                product.pay_bind_account = accountJson.optInt("pay_bind_account");
                logger.debug("pay_bind_account ========" + product.pay_bind_account);
            } catch (Exception e) {
            }

        }
    }

    /**
     * 获取充值信息
     */
    public void quickPay(Product product)
            throws MDKException, JSONException {
        // A lighter form of loadPayList: it sends no game_version, reads no mask or ploy id, and
        // does not touch payer. It fills the product's name, id, appid and a subset of channel
        // fees.
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        putOperator(params);

        String response = doPostWithToken(
                GAMEAPIURL + "/2/trade/product/quickpayv2", params);

        // Missing "data" or "product" throws JSONException before any product field is changed.
        JSONObject dataJson = new JSONObject(response).getJSONObject("data");
        JSONObject productJson = dataJson.getJSONObject("product");
        product.productName = productJson.optString("name");
        product.productId = productJson.optString("productid");
        if(productJson.has("appid")) {
            product.app_id = productJson.optString("appid");
        }

        JSONObject paymentJson = dataJson.optJSONObject("payment");
        // The account object is optional here. It is read only for pay_bind_account further down.
        JSONObject account = dataJson.optJSONObject("account");
        if (paymentJson.has("mmpay")) {

            product.setFee(paymentJson.optDouble("mmpay", -1),
                    Product.TypeMMPay);
        }

        if (paymentJson.has("unipay")) {

            product.setFee(paymentJson.optDouble("unipay", -1),
                    Product.TypeUnipay);
        }

        if (paymentJson.has("ct_sms")) {

            product.setFee(paymentJson.optDouble("ct_sms", -1),
                    Product.TypeCtePay);
            // Logs the fee by reading it back through getCurrentFee, which confirms what setFee
            // stored for the CTE type.
            logger.debug(product.getCurrentFee(Product.TypeCtePay) + "  快捷支付天机空间");
        }

        if (paymentJson.has("igame")) {

            product.setFee(paymentJson.optDouble("igame", -1),
                    Product.TypeIgamePay);
        }

        if (paymentJson.has("gamebase")) {
            logger.info(paymentJson.has("gamebase") + " paymentJson.has(JSONGameBase)===" + paymentJson.optDouble("gamebase", -1));
            product.setFee(paymentJson.optDouble("gamebase", -1),
                    Product.TypeGameBasePay);
        }

        if (paymentJson.has("unigame")) {
            logger.info(paymentJson.has("unigame") + " paymentJson.has(JSONUnibroad)===" + paymentJson.optDouble("unigame", -1));
            product.setFee(paymentJson.optDouble("unigame", -1),
                    Product.TypeUniBroadbandPay);
        }

        if (paymentJson.has("yoyipay")) {
            logger.info(paymentJson.has("yoyipay") + " paymentJson.has(JSONYYF)===" + paymentJson.optDouble("yoyipay", -1));
            product.setFee(paymentJson.optDouble("yoyipay", -1),
                    Product.TypeYouYiFuPay);
        }

        if (paymentJson.has("upay")) {
            logger.info(paymentJson.has("upay") + " paymentJson.has(JSONUPAY)===" + paymentJson.optDouble("upay", -1));
            product.setFee(paymentJson.optDouble("upay", -1),
                    Product.TypeUPay);
        }

        if (paymentJson.has("sms_aidongman")) {
            logger.info(paymentJson.has("sms_aidongman") + " paymentJson.has(JSONAIDONGMANPAY)===" + paymentJson.optDouble("sms_aidongman", -1));
            product.setFee(paymentJson.optDouble("sms_aidongman", -1),
                    Product.TypeAidongmanPay);
        }

        // Copied only when the key is present. Otherwise redirect_comm_switch keeps its previous
        // value.
        if(paymentJson.has("redirect_to_common_pay_switch")) {
            product.redirect_comm_switch = paymentJson.optInt("redirect_to_common_pay_switch");
        }

        // Both the account object and the key must exist. Otherwise pay_bind_account is left as it
        // was.
        if(account != null && account.has("pay_bind_account")) {
            product.pay_bind_account = account.optInt("pay_bind_account");
            logger.debug("pay_bind_account ========" + product.pay_bind_account);
        }
    }

    public void loadH5Pay(Product product, PayerInfo payer, Ploy ploy)
            throws MDKException, JSONException {
        // Sends no operator field, unlike loadPayList and quickPay. The reply fills only the
        // product name, id, default channel, appid, contact fields and the H5 fee.
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        params.put("game_version", SDKKit.defaultkit().getGameVersionName());

        String response = doPostWithToken(GAMEAPIURL + "/2/trade/product/h5pay", params);

        JSONObject dataJson = new JSONObject(response).getJSONObject("data");
        JSONObject productJson = dataJson.getJSONObject("product");
        product.productName = productJson.optString("name");
        product.productId = productJson.optString("productid");
        product.default_channel = productJson.optInt("default_channel");
        if(productJson.has("appid")) {
            product.app_id = productJson.optString("appid");
        }

        JSONObject paymentJson = dataJson.optJSONObject("payment");
        // Here phone and phone_msg come from the payment object, while loadPayList reads them from
        // the product object.
        if (paymentJson.has("phone")) {
            product.phone = paymentJson.optString("phone");
        }

        if (paymentJson.has("phone_msg")) {
            product.phoneMsg = paymentJson.optString("phone_msg");
        }

        // A present "price" becomes the fee for TypeH5Pay. A non-numeric price is stored as -1.
        if (paymentJson.has("price")) {
            logger.info(paymentJson.has("price") + " paymentJson.has(JSONH5)===" + paymentJson.optDouble("price", -1));
            product.setFee(paymentJson.optDouble("price", -1),
                    Product.TypeH5Pay);
        }
    }

    /**
     * 获取支付宝签名
     */
    public void signAlipay(Product product, TradeInfo alipay, Ploy ploy)
            throws MDKException, JSONException {
        // Creates an Alipay order. It sends the product's id, name, description and the string
        // form of alipay.fee, then stores the returned sign URL, signature and trade number in
        // alipay.
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        params.put("subject", product.productName);
        params.put("body", product.productDesc);
        params.put("total_fee", alipay.fee + "");
        // app_trade_no is sent only when extendNumber is non-empty. The reply echoes it back when
        // present.
        if (!StringUtils.isEmpty(product.extendNumber)) {
            params.put("app_trade_no", product.extendNumber);
        }

        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }

        String response = doPostWithToken(GAMEAPIURL + "/2/trade/alipay/signv2", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        // getString throws on a missing key after the earlier fields are set. For example, if
        // sign_url and sign are present but trade_no is missing, alipay keeps the new URL and sign
        // but its old trade number.
        alipay.signUrl = data.getString("sign_url");
        alipay.sign = data.getString("sign");
        alipay.tradeNumber = data.getString("trade_no");
        if (data.has("app_trade_no")) {
            alipay.ExtendTradeNumber = data.getString("app_trade_no");
        }
    }

    /**
     * This expects momoPay.sign and momoPay.tradeNumber to be set already; signMomo and signAlipay
     * fill those fields. The response is not read, so failure reaches the caller only as an
     * exception from doPostWithToken.
     */
    public void chargeMomo(TradeInfo momoPay, Ploy ploy)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("sign", momoPay.sign);
        params.put("trade_no", momoPay.tradeNumber);

        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }

        doPostWithToken(GAMEAPIURL + "/2/trade/momo/charge", params);

    }

    public void signMomo(Product product, TradeInfo momoPay, Ploy ploy)
            throws MDKException, JSONException {
        // Creates a Momo order and stores the returned sign and trade number in momoPay, which
        // chargeMomo sends next.
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        // total_fee is the string form of momoPay.fee, so the caller must set fee before this
        // call.
        params.put("total_fee", momoPay.fee + "");

        if (!StringUtils.isEmpty(product.extendNumber)) {
            params.put("app_trade_no", product.extendNumber);
        }

        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }

        String response = doPostWithToken(GAMEAPIURL + "/2/trade/momo/sign", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        momoPay.sign = data.getString("sign");
        momoPay.tradeNumber = data.getString("trade_no");
        if (data.has("app_trade_no")) {
            momoPay.ExtendTradeNumber = data.getString("app_trade_no");
        }
    }

    /**
     * 移动支付生成订单
     */
    public void signMmPay(Product product, MMPay.PayInfo mmPay, Ploy ploy)
            throws MDKException, JSONException {
        // Creates an MM order. The reply must carry sign, trade_no, pay_code, order_count, appid
        // and appkey, or getString/getInt throws partway through.
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        if (!StringUtils.isEmpty(product.extendNumber)) {
            params.put("app_trade_no", product.extendNumber);
        }
        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }

        String response = doPostWithToken(
                GAMEAPIURL + "/2/trade/mmpay/sign", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        mmPay.sign = data.getString("sign");
        mmPay.tradeNumber = data.getString("trade_no");
        mmPay.payCode = data.getString("pay_code");
        // getInt accepts a number, or a string that parses as one. Any other value throws
        // JSONException.
        mmPay.orderCount = data.getInt("order_count");
        mmPay.appId = data.getString("appid");
        mmPay.appKey = data.getString("appkey");
        if (data.has("app_trade_no")) {
            mmPay.ExtendTradeNumber = data.getString("app_trade_no");
        }
    }

    /**
     * 移动基地申请订单号
     */
    public void signCmGame(Product product, MMBasePay.MMGamePayInfo mmPay, Ploy ploy)
            throws MDKException, JSONException {
        // Requests an order number for the cmgame endpoint. The trade number comes from
        // "out_trade_no" rather than "trade_no", and pay_code is logged for tracing.
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        if (!StringUtils.isEmpty(product.extendNumber)) {
            params.put("app_trade_no", product.extendNumber);
        }
        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }

        String response = doPostWithToken(
                GAMEAPIURL + "/2/trade/sign/cmgame", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        mmPay.sign = data.getString("sign");
        mmPay.tradeNumber = data.getString("out_trade_no");
        mmPay.payCode = data.getString("pay_code");
        logger.debug("移动基地payCode=====" + mmPay.payCode);
        if (data.has("app_trade_no")) {
            mmPay.ExtendTradeNumber = data.getString("app_trade_no");
        }
    }

    /**
     * 联通支付生成订单
     */
    public void signUniPay(Product product, UnipayPayment.UnipayTradeInfo unipay, Ploy ploy,
                           Context context)
            throws MDKException, JSONException {
        // Creates a Unipay order. Instead of the app signature and recpay_id, it sends device
        // details: MAC, IMEI, local IP, app version name and the caller's configText as channel.
        Map<String, String> params = new HashMap<String, String>();
        params.put("productid", product.productId);
        if (!StringUtils.isEmpty(product.extendNumber)) {
            params.put("app_trade_no", product.extendNumber);
        }
        // The MAC is added only when non-empty, so the server may receive requests without a "mac"
        // field.
        String mac = DeviceInfoUtils.getMacAddress(context);
        if (!StringUtils.isEmpty(mac)) {
            params.put("mac", mac);
        }
        params.put("imei", DeviceInfoUtils.getImei(context));
        params.put("ip", DeviceInfoUtils.getLocalIpAddress());
        params.put("channel", unipay.configText);
        params.put("appversion", DeviceInfoUtils.getAppVersionName(context));
        params.put("secure_sign", DeviceInfoUtils.getPlaceholder());
        params.put("channel", unipay.configText);

        String response = doPostWithToken(
                GAMEAPIURL + "/2/trade/unipay/sign", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        unipay.sign = data.getString("sign");
        unipay.tradeNumber = data.getString("trade_no");
        unipay.payCode = data.getString("charge_point");
        if (data.has("app_trade_no")) {
            unipay.ExtendTradeNumber = data.getString("app_trade_no");
        }
    }

    /**
     * 电信dc支付接口相关
     */
    public void signCtePay(Product product, TypayPayMethod.TypayTradeInfo ctepay, Ploy ploy)
            throws MDKException, JSONException {
        // Creates a CTE order. The trade number stored here is what submitCtePay later sends as
        // trade_no; pay_code goes to cpCode.
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        if (!StringUtils.isEmpty(product.extendNumber)) {
            params.put("app_trade_no", product.extendNumber);
        }
        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }
        String response = doPostWithToken(
                GAMEAPIURL + "/2/trade/ctepay/sign", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        ctepay.sign = data.getString("sign");
        ctepay.tradeNumber = data.getString("trade_no");
        ctepay.cpCode = data.getString("pay_code");
        if (data.has("app_trade_no")) {
            ctepay.ExtendTradeNumber = data.getString("app_trade_no");
        }
    }

    /**
     * Creates an iGame order and, unlike the other sign methods, takes the fee from the server
     * reply rather than sending one.
     */
    public void signIgame(Product product, EgamePayMethod.EgameTradeInfo igamePay, Ploy ploy)
            throws MDKException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        if (!StringUtils.isEmpty(product.extendNumber)) {
            params.put("app_trade_no", product.extendNumber);
        }
        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }
        String response = doPostWithToken(
                GAMEAPIURL + "/2/trade/sign/igame", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        igamePay.sign = data.getString("sign");
        igamePay.tradeNumber = data.getString("trade_no");
        // total_fee is read as a string and parsed with Double.valueOf, so a non-numeric value
        // throws NumberFormatException after sign and tradeNumber are already set.
        igamePay.fee = Double.valueOf(data.getString("total_fee"));
        if (data.has("app_trade_no")) {
            igamePay.ExtendTradeNumber = data.getString("app_trade_no");
        }
    }

    /**
     * Creates a UnionPay order. The reply's "tn" becomes payToken and "merchant_id" is stored in
     * reserved.
     */
    public void signUnionPay(Product product, UPPay.UnionPayOrder upPay, Ploy ploy)
            throws MDKException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        if (!StringUtils.isEmpty(product.extendNumber)) {
            params.put("app_trade_no", product.extendNumber);
        }
        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }
        String response = doPostWithToken(
                GAMEAPIURL + "/2/trade/sign/unionpay", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        upPay.sign = data.getString("sign");
        upPay.tradeNumber = data.getString("trade_no");
        upPay.payToken = data.getString("tn");
        upPay.reserved = data.getString("merchant_id");
        if (data.has("app_trade_no")) {
            upPay.ExtendTradeNumber = data.getString("app_trade_no");
        }
        // Logs upPay.fee, which this method does not set, so the value is whatever the caller put
        // in the order object.
        logger.debug("银联支付=========sign=" + upPay.sign + ",tradeNumber=" + upPay.tradeNumber + ",fee=" + upPay.fee);
    }

    /**
     * Creates a Yoyi order. No sign field is read: pay_code goes to orderNumber and "company" to
     * callbackUrl.
     */
    public void signYoyiPay(Product product, YoyiPay.YoyiTradeInfo yyfPay, Ploy ploy)
            throws MDKException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        if (!StringUtils.isEmpty(product.extendNumber)) {
            params.put("app_trade_no", product.extendNumber);
        }
        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }
        String response = doPostWithToken(
                GAMEAPIURL + "/2/trade/sign/yoyipay", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        yyfPay.tradeNumber = data.getString("trade_no");
        yyfPay.orderNumber = data.getString("pay_code");
        yyfPay.callbackUrl = data.getString("company");
        if (data.has("app_trade_no")) {
            yyfPay.ExtendTradeNumber = data.getString("app_trade_no");
        }
    }

    /**
     * Creates a UPay order. Besides the trade number and pay code, the reply supplies the appkey
     * and secret stored in upayInfo.
     */
    public void signUpay(Product product, UPay.UPayOrder upayInfo, Ploy ploy)
            throws MDKException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        if (!StringUtils.isEmpty(product.extendNumber)) {
            params.put("app_trade_no", product.extendNumber);
        }
        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }
        String response = doPostWithToken(
                GAMEAPIURL + "/2/trade/sign/upay", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        upayInfo.tradeNumber = data.getString("trade_no");
        upayInfo.paycode = data.getString("pay_code");
        upayInfo.appKey = data.getString("appkey");
        upayInfo.appSecret = data.getString("secret");
        if (data.has("app_trade_no")) {
            upayInfo.ExtendTradeNumber = data.getString("app_trade_no");
        }
    }

    /**
     * Creates an Aidongman order. The reply gives the message text, stored as smsPrefix, and the
     * destination number, stored as phoneNumber.
     */
    public void signAidongmanPay(Product product, AidongmanPay.OrderInfo aidongmanPayInfo, Ploy ploy)
            throws MDKException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("productid", product.productId);
        if (!StringUtils.isEmpty(product.extendNumber)) {
            params.put("app_trade_no", product.extendNumber);
        }
        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }
        String response = doPostWithToken(
                GAMEAPIURL + "/2/trade/sign/aiDongMan", params);

        JSONObject data = new JSONObject(response).getJSONObject("data");

        aidongmanPayInfo.tradeNumber = data.getString("trade_no");
        aidongmanPayInfo.smsPrefix = data.getString("sms_content");
        aidongmanPayInfo.phoneNumber = data.getString("sms_phone");
        if (data.has("app_trade_no")) {
            aidongmanPayInfo.ExtendTradeNumber = data.getString("app_trade_no");
        }
    }

    /**
     * Reports an IEP share for the given user, product and external trade number. It sends no app
     * signature, and the reply is not read, so only an MDKException from the post signals failure.
     */
    public void shareIep(String userId, String productId, String externalNo, Ploy ploy) throws MDKException {

        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("app_trade_no", externalNo);
        params.put("productid", productId);
        if (ploy.isAllow(1)) {
            params.put("recpay_id", ploy.getId());
        }
        doPostWithToken(GAMEAPIURL + "/2/share/iep", params);

    }


    /**
     * Sends the trade number stored by signCtePay together with ctepay.orderId. The reply is
     * ignored.
     */
    public void submitCtePay(Product product, TypayPayMethod.TypayTradeInfo ctepay)
            throws MDKException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", DeviceInfoUtils.getSignature());
        params.put("trade_no", ctepay.tradeNumber);
        params.put("order_id", ctepay.orderId);
        doPostWithToken(GAMEAPIURL + "/2/trade/ctepay/submit", params);

    }

    /*
     * 移动基地计费回调上报
     */
    public void countSmsCm() throws MDKException {
        // Builds the URL from the "gamesdk.server" system property, falling back to a built-in
        // default host, instead of from GAMEAPIURL. It posts with a null parameter map.
        doPostWithToken(System.getProperty("gamesdk.server", "https://game.paysdk.example") + "/charge/sms/cm/count", null);
    }

    /**
     * Turns an image guid into a URL of the form base + folder + first two chars + "/" + next two
     * chars + "/" + guid + "_S" or "_L" + ".jpg". For guid "abcd1234", type 0 and isSmall false,
     * the path is "/album/ab/cd/abcd1234_L.jpg".
     */
    private static String buildImageUrl(String guid, boolean isSmall,
                                        int imageType) throws MDKException {
        // At least four characters are needed because substring(0, 2) and substring(2, 4) follow.
        // Shorter or null input raises MDKException code 40105.
        if (guid == null || guid.length() < 4)
            throw new MDKException(40105, "图片地址不合法");

        String path = null;
        // Types 0 to 3 choose a folder. Any other type falls back to the album folder, the same as
        // type 0.
        switch (imageType) {
            case 0:
                path = "/album/";
                break;
            case 1:
                path = "/feedimage/";
                break;
            case 2:
                path = "/chatimage/";
                break;
            case 3:
                path = "/gchatimage/";
                break;
            default:
                path = "/album/";
        }
        StringBuilder url = new StringBuilder();
        // Reads the same "gamesdk.server" property as countSmsCm, but with a different default, so
        // setting the property changes both the image host and the count endpoint.
        url.append(System.getProperty("gamesdk.server", "http://img.paysdk.example")).append(path)
                .append(guid.substring(0, 2)).append("/")
                .append(guid.substring(2, 4));
        url.append("/").append(guid);
        if (isSmall)
            url.append("_S");
        else
            url.append("_L");
        url.append(".jpg");
        return url.toString();
    }

}
