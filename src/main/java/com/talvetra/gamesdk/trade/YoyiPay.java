/*
 * Runs one phone-bill payment for a product through HPaySdkAPI and reports the outcome to the
 * caller's Handler as a Message. The constructor fixes this channel's fee. getSign fills the trade
 * info through PayService. pay() then gives the SDK the trade and order numbers, the fee in
 * hundredths and the screen orientation. PayCallback turns the SDK status into a success, failure
 * or cancel message.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import com.arcsoft.hpay100.HPaySdkAPI;
import com.arcsoft.hpay100.HPaySdkCallback;
import com.arcsoft.hpay100.HPaySdkResult;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONException;

class YoyiPay extends PayMethod {

	Product product = null;
	Ploy ploy = null;
	YoyiTradeInfo tradeInfo = null;
	Context context = null;
	Handler mainHandler = null;
	Handler handler = null;
	PayerInfo payer = null;
	Log4Android log = new Log4Android(this);
	BugService bugService = null;

	public YoyiPay(Product product, PayerInfo payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.ploy = ploy;
		this.tradeInfo = new YoyiTradeInfo();
		// A fee of -1 marks the channel as unavailable; isAvailable and isRecommand test for it.
		tradeInfo.fee = product.getCurrentFee(Product.TypeYouYiFuPay);
		this.payer = payer;
		this.handler = handler;
		this.context = context;

		this.bugService = new BugService("table_bug");
		this.mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * 成功
	 */
	public void notifySuccess() {
		// Success is sent as what = 2 with product id, trade number and the integer channel 9; the
		// extended number is added only when non-empty.
		Intent data = new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra("trade_number", tradeInfo.tradeNumber);
		data.putExtra("trade_channel", 9);
		if (!StringUtils.isEmpty(tradeInfo.ExtendTradeNumber)) {
			data.putExtra("trade_extendnumber", tradeInfo.ExtendTradeNumber);
		}

		Message msg = new Message();
		msg.what = 2;
		msg.obj = data;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * 失败
	 * 
	 * @param error_msg
	 */
	public void notifyFailure(String error_msg) {
		log.info("优易付支付失败");
		// The error flag and bug-table row are written before the handler check, so they are
		// recorded even when no handler exists.
		this.setErrOccured();
		DBManager.insertDBbugLog(bugService, 0, "youyifupay", "51014", error_msg);

		if (handler != null) {
			Intent data = new Intent();
			data.putExtra("trade_number", tradeInfo.tradeNumber);
			// Here trade_channel is the String "yoyipay", while notifySuccess sends the int 9.
			data.putExtra("trade_channel", "yoyipay");
			data.putExtra("trade_error_msg", error_msg);

			Message msg = new Message();
			msg.what = 3;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean isNeedAsync() {
		return mIsPayAsync;
	}

	@Override
	public void getSign() {
		try {
			// tradeInfo's trade number, order number and callback URL are handed to the SDK by
			// pay(), so this runs first; both exceptions become failures instead of propagating.
			PayService.getInstance().signYoyiPay(product, tradeInfo, ploy);
		} catch (MDKException e) {
			notifyFailure("获取数据签名失败");
		} catch (JSONException e) {
			notifyFailure("服务器数据解析失败");
		}
	}

	@Override
	public void pay() {
		try {
			log.info("支付开始");

			// 关闭SDK调试日志
			HPaySdkAPI.setLogDebug(false);
			if (context == null) {
				abortPay();
			} else {
				// Orientation flag for the SDK: 1 by default, 0 when the current configuration is
				// landscape.
				int orientation = 1;
				if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
					orientation = 0;
				}
				// The fee in yuan is sent in hundredths, rounded: 0.1 × 100 is 10.000000000000002,
				// which rounds to 10. A Context that is not an Activity makes the cast throw, and
				// the catch turns that into notifyFailure.
				HPaySdkAPI.startHPaySdk((Activity) context, 0, tradeInfo.tradeNumber, tradeInfo.orderNumber, (int) Math.round(tradeInfo.fee * 100), product.productName,
						tradeInfo.callbackUrl, orientation, new PayCallback());
			}
		} catch (Exception e) {
			log.error(e);
			log.info("支付失败");
			notifyFailure(e.getMessage());
		}
	}

	@Override
	public boolean isAvailable() {
		log.debug("优易付金额 = " + tradeInfo.fee);
		return tradeInfo.fee != -1;
	}

	@Override
	public boolean isRecommand() {
		// The payer's recommendation must be exactly "yoyipay" and the fee set.
		return !StringUtils.isEmpty(payer.getRecommand()) && payer.getRecommand().equals("yoyipay") && isAvailable();
	}

	class YoyiTradeInfo extends TradeInfo {
		int feeType = 0; // 支付方式
		String orderNumber; // 订单号
		String callbackUrl; // 回调地址
	}

	@Override
	public String getFeeStr() {
		// String.valueOf on a double keeps a decimal, so a fee of 2 reads "2.0元".
		return new StringBuilder(String.valueOf(tradeInfo.fee)).append("元").toString();
	}

	public void abortPay() {
		log.info("优易付支付失败");
		// The empty message leaves both the bug row and trade_error_msg blank.
		this.notifyFailure("");
	}

	@Override
	public String getDisplayStr() {
		return "话费支付";
	}

	/**
	 * 支付回调
	 * 
	 */
	private class PayCallback implements HPaySdkCallback {

		@Override
		public void payResult(HPaySdkResult sdkResult) {

			int payStatus = sdkResult.getPayStatus();
			switch (payStatus) {
			case 1:
				// 支付成功
				notifySuccess();
				break;
			case 2:
				// 支付失败
				String msg = sdkResult.getFailedMsg();

				// 失败时是否有向移动营运商服务器发起请求
				boolean isQueryToServer = sdkResult.getQuery();
				if (isQueryToServer) {
					// A failure for which the SDK did query the operator's server is reported as
					// success, not failure.
					notifySuccess();
				} else {
					log.info("支付失败");
					notifyFailure(msg);
				}

				break;
			case 3:
				// 支付取消
				log.info("支付失败");
				// Cancel sets the error flag but writes no bug row and sends an empty what = 5
				// message.
				setErrOccured();
				if (handler != null) {
					handler.sendEmptyMessage(5);
				}
				break;
			// Any other status is ignored, so the handler gets nothing.
			default:
				break;
			}
		}
	}
}
