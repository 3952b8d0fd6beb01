/*
 * Pay channel that charges in-app coins through PayService and reports to a caller Handler. Unlike
 * the other channels, pay calls chargeMomo synchronously and maps the result straight to a
 * Message: what 1 on success, what 2 for error code 30210, and what 3 for any other failure. The
 * constructor also calls setAsync and setNeedConfirm on PayMethod.
 */
package com.talvetra.gamesdk.trade;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONException;

/**
 * 调用陌陌币支付
 * 
 */
class MomoPayMethod extends PayMethod {
	Log4Android logger = new Log4Android(this);
	TradeInfo tradeInfo = null;
	Product product = null;
	Ploy ploy = null;
	Handler callbackHandler = null;
	PayerInfo payer = null;
	BugService bugService = null;

	public MomoPayMethod(Product product, PayerInfo payer, Ploy ploy, Handler handler) {
		this.product = product;
		this.ploy = ploy;
		this.callbackHandler = handler;
		tradeInfo = new TradeInfo();
		this.payer = payer;
		// getCurrentFee yields the Momo coin price; -1 marks it as unavailable.
		tradeInfo.fee = product.getCurrentFee(Product.TypeMomoPay);
		bugService = new BugService("table_bug");
		this.setAsync();
		this.setNeedConfirm();
	}

	@Override
	public void getSign() {
		try {
			PayService.getInstance().signMomo(this.product, tradeInfo, ploy);
		} catch (MDKException e) {
			notifyError("获取数据签名失败");
		} catch (JSONException e) {
			notifyError("服务器数据解析失败");
		}
	}

	@Override
	public void pay() {
		try {
			PayService.getInstance().chargeMomo(tradeInfo, ploy);
			notifySuccess();
		} catch (Exception e) {
			// code stays 0 for a non-MDKException failure and for an MDKException code of 0 or
			// below; both cases fall through to notifyFailure.
			int code = 0;
			if (e instanceof MDKException) {
				MDKException he = (MDKException) e;
				DBManager.insertDBbugLog(bugService, 0, "momopay", "51005", he.getMessage() );
				if (he.getErrorCode() > 0) {
					code = he.getErrorCode();
				}
			}
			// For 30213, the code itself is sent as the error text, so the receiver gets the
			// String "30213" as msg.obj.
			if (code == 30213) {
				notifyError("30213");
			}else if(code == 30210){
				// Code 30210 posts what 2 with product and trade data but, unlike notifySuccess,
				// no trade_channel extra.
				Intent data = new Intent();
				data.putExtra("product_id", product.productId);
				data.putExtra("trade_number", tradeInfo.tradeNumber);
				if (!StringUtils.isEmpty(tradeInfo.ExtendTradeNumber)) {
					data.putExtra("trade_extendnumber", tradeInfo.ExtendTradeNumber);
				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = data;
				if(this.callbackHandler != null){
					this.callbackHandler.sendMessage(msg);
				}
			} else {
				notifyFailure();
			}
		}
	}

	@Override
	public boolean isAvailable() {
		logger.debug("陌陌币金额 = " + tradeInfo.fee);
		// Any fee other than -1, including 0, counts as available.
		return tradeInfo.fee == -1 ? false : true;
	}

	@Override
	public boolean isRecommand() {
		return !StringUtils.isEmpty(payer.getRecommand()) && payer.getRecommand().equals("gold") && isAvailable();
	}

	@Override
	public String getFeeStr() {
		// The cast drops any fraction: a fee of 10.9 shows as "10陌陌币".
		return (int) tradeInfo.fee + "陌陌币";
	}

	@Override
	public String getDisplayStr() {
		return "陌陌币支付";
	}

	public void notifySuccess() {
		Intent data = new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra("trade_number", tradeInfo.tradeNumber);
		data.putExtra("trade_channel", 1);
		if (!StringUtils.isEmpty(tradeInfo.ExtendTradeNumber)) {
			data.putExtra("trade_extendnumber", tradeInfo.ExtendTradeNumber);
		}
		Message msg = new Message();
		msg.what = 1;
		msg.obj = data;
		if(this.callbackHandler != null){
			this.callbackHandler.sendMessage(msg);
		}
	}

	public void notifyError(String error_msg) {
		setErrOccured();
		DBManager.insertDBbugLog(bugService, 0, "momopay", "51005", error_msg);
		if (this.callbackHandler != null) {
			Message msg = new Message();
			msg.what = 3;
			// Here msg.obj is the String itself, whereas notifyFailure sends what 3 with no obj at
			// all, so receivers must handle both forms.
			msg.obj = error_msg;
			logger.info("error_msg===="+error_msg);
			this.callbackHandler.sendMessage(msg);
		}

	}

	public void notifyFailure() {
		this.setErrOccured();
		DBManager.insertDBbugLog(bugService, 0, "momopay", "51005", "陌陌币支付失败");
		if (this.callbackHandler != null) {
			this.callbackHandler.sendEmptyMessage(3);
		}

	}
	
}
