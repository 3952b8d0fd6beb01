/*
 * Pay channel that charges through the EgamePay SDK and reports each outcome to a caller Handler
 * as a Message. The caller runs getSign to sign the trade through PayService, then pay, whose
 * result arrives in payListener. That listener dispatches to notifySuccess (what 2), to
 * notifyFailure and notifyError (what 3), or to an empty what 5 on cancel. The channel counts as
 * available only with a set fee and a SIM type of 3. Error paths also write a row to the
 * "table_bug" BugService through DBManager.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 调用爱游戏支付
 *
 */
class EgamePayMethod extends PayMethod {
	Log4Android logger = new Log4Android("CETGamePay");
	Product product = null;
	EgameTradeInfo tradeInfo = null;
	Ploy ploy = null;
	PayerInfo payer = null;
	Context context = null;
	Handler mainHandler = null;
	Handler callbackHandler = null;
	BugService bugService = null;

	class EgameTradeInfo extends TradeInfo {
	}

	public EgamePayMethod(Product product, PayerInfo payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.ploy = ploy;
		tradeInfo = new EgameTradeInfo();
		// getCurrentFee yields this channel's price; -1 marks the channel as unavailable in
		// isAvailable.
		tradeInfo.fee = product.getCurrentFee(Product.TypeIgamePay);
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
			// Both exception types become an error Message rather than being thrown, so the caller
			// sees a signing failure only through the Handler.
			PayService.getInstance().signIgame(product, tradeInfo, ploy);
		} catch (MDKException e) {
			notifyError("获取数据签名失败");
		} catch (JSONException e) {
			notifyError("服务器数据解析失败");
		}
	}

	@Override
	public void pay() {
		HashMap<String, String> infoMap = new HashMap<String, String>();
		// The fee is truncated to a whole number: a fee of 6.5 is sent as "6".
		infoMap.put("toolsPrice", (int) tradeInfo.fee + "");
		infoMap.put("cpParams", tradeInfo.tradeNumber);
		logger.info("计费金额===" + tradeInfo.fee);
		// context must be an Activity here, or the cast throws ClassCastException.
		EgamePay.pay((Activity) context, infoMap, payListener);
	}
	
	private EgamePayListener payListener = new EgamePayListener() {

        // 支付成功
        @Override
        public void paySuccess(Map<String, String> params) {
            EgameAgent.onEvent((Activity) context, "payment success");
            notifySuccess();
        }

        // 支付失败
        @Override
        public void payFailed(Map<String, String> params, int errorInt) {
            logger.info("支付失败=="+errorInt);
            HashMap<String, String> ev = new HashMap<String, String>();
            ev.put("errorInt", "" + errorInt);
            EgameAgent.onEvent((Activity) context, "errorInt", ev);
            // notifyFailure then goes through notifyError, which posts what 3 with an empty error
            // text and writes one more bug row.
            DBManager.insertDBbugLog(bugService, 0, "ctegamepay", "51008", errorInt+"");
            notifyFailure();
        }

        // 取消支付
        @Override
        public void payCancel(Map<String, String> params) {
            EgameAgent.onEvent((Activity) context, "payment cancelled");
            // Cancel marks the error state but posts only an empty what 5, with no trade data
            // attached.
            setErrOccured();
			if(callbackHandler != null){
				callbackHandler.sendEmptyMessage(5);
			}
        }
    };

	@Override
	public boolean isAvailable() {
		boolean available = false;
		logger.debug("爱游戏金额 = " + tradeInfo.fee);
		if (tradeInfo.fee != -1) {
			if(DeviceInfoUtils.getSimType(context) == 3){
				logger.info("爱游戏 为电信卡");
				available = true;
			}else{
				logger.info("爱游戏，不是电信卡");
			}
		} 

		return available;
	}

	@Override
	public boolean isRecommand() {
		return !StringUtils.isEmpty(payer.getRecommand()) && payer.getRecommand().equals("igame") && isAvailable();

	}

	public void notifySuccess() {
		Intent data = new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra("trade_number", tradeInfo.tradeNumber);
		// The success Intent carries the channel as the int 8, while notifyError puts the string
		// "igame" under the same key, so readers must pick the type by message kind.
		data.putExtra("trade_channel", 8);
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
		if (callbackHandler != null) {
			Intent data = new Intent();
			data.putExtra("trade_number", tradeInfo.tradeNumber);
			data.putExtra("trade_channel", "igame");
			data.putExtra("trade_error_msg", error_msg);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = data;
			callbackHandler.sendMessage(msg);
		}
		DBManager.insertDBbugLog(bugService, 0, "ctegamepay", "51008", error_msg);
	}
	
	public void notifyFailure() {
		notifyError("");
	}

	@Override
	public String getFeeStr() {
		// The raw double is printed, so a fee of 6 shows as "6.0元".
		return tradeInfo.fee + "元";
	}

	@Override
	public String getDisplayStr() {
		return "电信话费";
	}

}
