/*
 * Pay channel that hands the trade to TypaySdkActivity and reports results to a caller Handler.
 * getSign signs the trade through PayService. pay then starts the activity for result with request
 * code 112, so the outcome returns to the hosting Activity rather than to this class. The caller
 * then drives notifySuccess or notifyError, and uses setOrderId followed by submitOrder.
 * Availability needs a set fee and a SIM type of 3.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.estore.sms.iap.TypaySdkActivity;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONException;

/**
 * 调用天翼电信支付
 *
 */
class TypayPayMethod extends PayMethod {
	Product product = null;
	TypayTradeInfo tradeInfo = null;
	Ploy ploy = null;
	PayerInfo payer = null;
	Context context = null;
	Handler mainHandler = null;
	Handler callbackHandler = null;
	BugService bugService = null;
	Log4Android logger = new Log4Android(this);
	
	class TypayTradeInfo extends TradeInfo {
		/**
		 * orderId is set only through setOrderId and travels to submitCtePay inside tradeInfo.
		 */
		public String orderId;
		public String cpCode;
	}

	public TypayPayMethod(Product product, PayerInfo payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.ploy = ploy;
		tradeInfo = new TypayTradeInfo();
		// getCurrentFee yields this channel's price; -1 marks it as unavailable.
		tradeInfo.fee = product.getCurrentFee(Product.TypeCtePay);
		this.payer = payer;
		callbackHandler = handler;
		this.context = context;
		bugService = new BugService("table_bug");
		mainHandler = new Handler(context
				.getMainLooper());
	}
	
	@Override
	public boolean isNeedAsync() {
		return mIsPayAsync;
	}
	
	@Override
	public void getSign() {
		try {
			PayService.getInstance().signCtePay(product, tradeInfo, ploy);
		} catch (MDKException e) {
			notifyError("获取数据签名失败");
		} catch (JSONException e) {
			notifyError("服务器数据解析失败");
		}
	}
	
	@Override
	public void pay() {
		Bundle bundle = new Bundle();
		// Nothing in this class assigns cpCode or tradeNumber, so they hold whatever the signing
		// call left in tradeInfo.
		bundle.putString("appcode", tradeInfo.cpCode);
		bundle.putString("requestId", tradeInfo.tradeNumber);
		bundle.putString("channelId", "1111");

		// context must be an Activity, both for these casts and for startActivityForResult to
		// deliver the result.
		Intent intent = new Intent((Activity)context,TypaySdkActivity.class);
		intent.putExtras(bundle);
		logger.info("cpCode = "+tradeInfo.cpCode+",tradeNumber = "+tradeInfo.tradeNumber);
		((Activity)context).startActivityForResult(intent, 112);
	}
	
	public void setOrderId(String orderId) {
		tradeInfo.orderId = orderId;
	}
	
	/**
	 * Call setOrderId first, since submitCtePay receives tradeInfo with whatever orderId it holds;
	 * any exception passes to the caller.
	 */
	public void submitOrder() throws Exception {
		PayService.getInstance().submitCtePay(product, tradeInfo);
	}

	@Override
	public boolean isAvailable() {
		boolean available = false;
		logger.info("天翼金额 = " + tradeInfo.fee);
		if (tradeInfo.fee != -1) {
			if(DeviceInfoUtils.getSimType(context) == 3){
				logger.info("为电信卡，返回true");
				available = true;
			}else{
				logger.info("不是电信卡");
			}
		} 
		
		return available;
	}

	@Override
	public boolean isRecommand() {
		// Recommended only when the payer's hint is exactly "ct_sms" and isAvailable also holds.
		return !StringUtils.isEmpty(payer.getRecommand()) && payer.getRecommand().equals("ct_sms") && isAvailable();
	}

	@Override
	public String getFeeStr() {
		return tradeInfo.fee + "元";
	}

	@Override
	public String getDisplayStr() {
		return "电信话费";
	}

	public void notifySuccess() {
		Intent data = new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra("trade_number", tradeInfo.tradeNumber);
		// Success sends the channel as the int 7, while notifyError uses the string "ct_sms" under
		// the same key.
		data.putExtra("trade_channel", 7);
		if (!StringUtils.isEmpty(tradeInfo.ExtendTradeNumber)) {
			data.putExtra("trade_extendnumber", tradeInfo.ExtendTradeNumber);
		}
		Message msg = new Message();
		msg.what = 2;
		msg.obj = data;
		if(callbackHandler != null){
			callbackHandler.sendMessage(msg);
		}
	}
	
	public void notifyError(String error_msg) {
		setErrOccured();
		// The bug row is written before the Handler check, so it is recorded even when there is no
		// Handler.
		DBManager.insertDBbugLog(bugService, 0, "ctepay", "51008", error_msg);
		if (callbackHandler != null) {
			Intent data = new Intent();
			data.putExtra("trade_number", tradeInfo.tradeNumber);
			data.putExtra("trade_channel", "ct_sms");
			data.putExtra("trade_error_msg", error_msg);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = data;
			callbackHandler.sendMessage(msg);
		}
	}
}
