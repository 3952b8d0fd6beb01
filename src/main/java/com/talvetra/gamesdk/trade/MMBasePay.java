/*
 * Payment channel that charges through GameInterface.doBilling and reports to the caller's
 * handler. The constructor takes the price for Product.TypeGameBasePay. getSign hands payInfo to
 * PayService.signCmGame, and afterwards pay sends payInfo's payCode and tradeNumber to doBilling.
 * The billing callback turns result 1 into a what=2 message carrying a success Intent, and result
 * 2 into a what=3 failure message plus a bug-log row. Every other code becomes an empty what=5
 * message.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.cmgame.billing.api.GameInterface;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONException;

/**
 * 移动基地支付方式
 */
class MMBasePay extends PayMethod {
	
	/** log */ 
	private Log4Android logger = new Log4Android("MMGamePay");
	/** 移动基地支付代码 */
	public class MMGamePayInfo extends TradeInfo {
		String payCode; //移动基地的计费代码
	}
	/** 当前商品 */
	Product product = null;
	/** 当前支付信息 */
	MMGamePayInfo payInfo = null;	
	/** 支付策略 */
	Ploy ploy = null;
	/** 上下文 */
	Context context = null;
	/** 在main线程处理过程用到的handler */
	Handler mainHandler = null;
	/** 支付请求的handler */ 
	Handler srcHandler = null;
	/** 基本支付用户的信息 */
	PayerInfo payer = null;
	/** Bug 服务 */
	BugService bugService = null;
	
	/**
	 * 移动基地支付方法
	 * @param product
	 * @param payer
	 * @param ploy
	 * @param handler
	 * @param context
	 */
	public MMBasePay(Product product, PayerInfo payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.ploy = ploy;
		this.payInfo = new MMGamePayInfo();
		payInfo.fee = product.getCurrentFee(Product.TypeGameBasePay);
		this.payer = payer;
		this.srcHandler = handler;
		this.context = context;
		this.bugService = new BugService("table_bug");
		this.mainHandler = new Handler(context.getMainLooper());
	}
	
	@Override
	public boolean isNeedAsync() {
		return mIsPayAsync;
	}
	
	/**
	 * 获取签名
	 */
	@Override
	public void getSign() {
		try {
			// A signing error is reported as an ordinary pay failure, so the caller gets a what=3
			// message instead of an exception.
			PayService.getInstance().signCmGame(this.product, payInfo, ploy);
		} catch (MDKException e) {
			onPayFailed("获取数据签名失败");
		} catch (JSONException e) {
			onPayFailed("服务器数据解析失败");
		}
	}
	
	@Override
	public void pay() {		
		logger.debug(context+"移动基地支付  tradeNumber = "+payInfo.tradeNumber+",payCode = "+payInfo.payCode+
				",payCallback = "+payCallback);
		
		// Without a context billing cannot start; the failure path runs instead, so the caller
		// still gets a what=3 message.
		if (context == null) {
			onBackPayFailed();
			return;
		}
		logger.debug("进行支付");
		boolean show_ui = true;
		GameInterface.doBilling(context, show_ui, true, payInfo.payCode, payInfo.tradeNumber, payCallback);
	}
	
	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
		@Override
		public void onResult(int resultCode, String billingIndex, Object obj) {
			// Codes 1 and 2 are the success and failure results named in the logs. Any other code
			// is treated as a cancel: it marks the error and sends what=5 with no Intent and no
			// bug-log row.
			switch(resultCode){
				case 1:
					logger.debug("BillingResult.SUCCESS");
					onPaySuccess();
					break;
				case 2:
					logger.debug("BillingResult.FAILED");
					onBackPayFailed();
					break;
				default:
					logger.debug("取消支付");
					setErrOccured();
					if (srcHandler != null)
						srcHandler.sendEmptyMessage(5);
			}
		}
	};
	
	@Override
	public boolean isAvailable() {
		boolean available = false;
		logger.info("移动基地金额 = "+payInfo.fee); 
		
		// 1. 判断价格是否为-1
		if (payInfo.fee == -1 || DeviceInfoUtils.getSimType(context) != 1) {
			available = false; // 是否能用于移动基地支付
		} else {
			logger.info("为移动卡，返回true");
			available = true;
		}
		return available;
	}
	@Override
	public boolean isRecommand() {
		// Recommended only when the payer's recommend value is exactly "gamebase" and isAvailable
		// also holds.
		return !StringUtils.isEmpty(payer.getRecommand()) && 
				payer.getRecommand().equals("gamebase") && isAvailable();
	}
	@Override
	public String getFeeStr() {
		return payInfo.fee+"元";
	}
	
	@Override
	public String getDisplayStr() {
		return "移动话费";
	}
	
	//支付成功
	public void onPaySuccess() {
		Intent intent = new Intent();
		intent.putExtra("product_id", product.productId);
		intent.putExtra("trade_number", payInfo.tradeNumber);
		// trade_channel is the int 2 here, while failures put the string "gamebase" under the same
		// key.
		intent.putExtra("trade_channel", 2);
		if (!StringUtils.isEmpty(payInfo.ExtendTradeNumber)) {
			intent.putExtra("trade_extendnumber", payInfo.ExtendTradeNumber);
		}
		
		Message msg = new Message();
		msg.what = 2;
		msg.obj = intent; 
		if (srcHandler != null) {
			srcHandler.sendMessage(msg);
		}
	}
	
	//返回时支付失败
	public void onBackPayFailed() {
		onPayFailed("移动基地返回支付失败");
	}
	
	//支付实现失败
	public void onPayFailed(String error_msg) {
		// The bug row with code "51009" is written whether or not a handler exists.
		setErrOccured();
		if (srcHandler != null) {
			Intent intent = new Intent();
			intent.putExtra("trade_number", payInfo.tradeNumber);
			intent.putExtra("trade_channel", "gamebase");
			intent.putExtra("trade_error_msg", error_msg);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = intent;
			srcHandler.sendMessage(msg);
		}
		
		//log bug
		DBManager.insertDBbugLog(this.bugService, 0, "mmbasepay", "51009", error_msg);
	}
}
