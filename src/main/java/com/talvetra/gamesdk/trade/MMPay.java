/*
 * Payment channel that charges through the Purchase library in two asynchronous steps and reports
 * to the caller's handler. pay sets the app id and key and calls init. On code "1010000",
 * onInitFinish posts doPay to the main looper after 500 ms, and doPay places the order.
 * onBillingFinish then stores TradeID and OrderId and calls onPaySuccess (what=2, trade_channel
 * 3), or it calls onPayFailed (what=3, trade_channel "mmpay", bug code "51006"). The context must
 * be an Activity, because the constructor casts it.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;
import mm.purchasesdk.core.PurchaseCode;

import org.json.JSONException;

/**
 * MM支付方法
 *
 */
class MMPay extends PayMethod{
	
	private Log4Android log = new Log4Android(this);
	
	//mm支付信息类
	class PayInfo extends TradeInfo{
		public String payCode; //计费请求码
		public int orderCount;
		public String appId;
		public String appKey;
		public String tradeId; //交易ID
		public String orderId; //order ID
	}

	Product mProduct = null;
	Ploy mPloy = null;
	PayInfo mPayInfo = null;
	
	Purchase mPurchase = null;
	Context mContext = null;
	Handler mHandler = null;
	IAPListener mIAPListener = null;
	Handler mSrcHandler = null;
	
	PayerInfo mPayer = null;
	
	BugService bugService = null;
	
	public MMPay(Product product, PayerInfo payer, Ploy ploy, Handler handler, Context context) {
		this.mProduct = product;
		this.mPloy = ploy;
		this.mPayInfo = new PayInfo();
		// A fee of -1 means no price for TypeMMPay, which isAvailable treats as unusable.
		mPayInfo.fee = product.getCurrentFee(Product.TypeMMPay);
		this.mPayer = payer;
		this.mSrcHandler = handler;
		this.mContext = context;
		this.bugService = new BugService("table_bug");
		this.mHandler = new Handler(mContext.getMainLooper());
		// One listener serves both init and order, so all Purchase callbacks land in this
		// instance. The cast throws ClassCastException unless the context is an Activity.
		mIAPListener = new IAPListener((Activity)mContext);
		mPurchase = Purchase.getInstance();
	}
	
	@Override
	public boolean isNeedAsync() {
		return mIsPayAsync;
	}
	
	@Override
	public void getSign() {
		try {
			PayService.getInstance().signMmPay(mProduct, mPayInfo, mPloy);
		} catch (MDKException e) {
			onPayFailed("获取数据签名失败");
		} catch (JSONException e) {
			onPayFailed("服务器数据解析失败");
		}
	}
	
	@Override
	public void pay() {
		try {
			//初始化mm，在回调中发送短代call
			mPurchase.setAppInfo(mPayInfo.appId, mPayInfo.appKey);
			mPurchase.init((Activity)mContext, mIAPListener);
			
			log.info("payCode = "+mPayInfo.payCode);
			log.info("appid = "+mPayInfo.appId);
			log.info("tradeNumber = "+mPayInfo.tradeNumber);
		} catch (Exception e) {
			log.error(e);
			log.info("支付失败 payCode = "+mPayInfo.payCode);
			// Any exception during setup is reported as a failure with an empty message.
			onPayFailed();
		}
	}

	@SuppressLint("NewApi")
	private void doPay() {
		log.info("payCode = "+mPayInfo.payCode+",orderCount = "+mPayInfo.orderCount+",tradeNumber = "+mPayInfo.tradeNumber+",,,,,"+((Activity)mContext).isFinishing());
		
		//调起短代支付
		try {
			// An exception from order is only printed; in that case no message reaches
			// mSrcHandler.
			mPurchase.order((Activity)mContext, mPayInfo.payCode, 
					mPayInfo.orderCount, mPayInfo.tradeNumber, false, mIAPListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean isAvailable() {
		boolean available = false;
		log.debug("MM金额 = "+mPayInfo.fee);
		
		// 1. 判断价格是否为-1
		if (mPayInfo.fee == -1 || DeviceInfoUtils.getSimType(mContext) != 1) {
			available = false; // 是否能用于MM支付
		} else {
			log.info("为移动卡，返回true");
			available = true;
		}
		return available;
	}
	@Override
	public boolean isRecommand() {
		// The payer's recommend value must be exactly "mmpay".
		return !StringUtils.isEmpty(mPayer.getRecommand()) && 
				mPayer.getRecommand().equals("mmpay") && isAvailable();
	}
	@Override
	public String getFeeStr() {
		return mPayInfo.fee+"元";
	}
	@Override
	public String getDisplayStr() {
		return "移动话费";
	}	
	
	/**
	 * MM支付回调
	 *
	 */
	public class IAPListener implements OnPurchaseListener {
		
		/**
		 * The context argument is not kept; the callbacks use the outer MMPay fields directly.
		 */
		public IAPListener(Context context){
			
		}
		
		/**
		 * 初始化，在回调中发送短代call
		 */
		@Override
		public void onInitFinish(String code) {
			// Only "1010000" counts as a finished init; any other code ends the flow with
			// PurchaseCode's reason text as the failure message. The 500 ms delay on the main
			// looper runs doPay after this callback has returned.
			if ("1010000".equalsIgnoreCase(code)) {
				//初始化代码成功
				log.info("初始化成功=====");
				mHandler.postDelayed(new Runnable() {
					public void run() {
						doPay();
					}
				}, 500);
				
			} else {
				//初始化失败
				onPayFailed(PurchaseCode.getReason(code));
			}
		}
		
		@Override
		public void onBillingFinish(String code, HashMap<String, Object> arg1) {
			
			String trade_info = "订购结果：订购成功";
			String orderID = null;
			String tradeID = null ;
			
			
			// Codes "1030000" and "1020000" are both treated as success. If the result map is
			// null, tradeId and orderId are stored as null but the payment still succeeds;
			// trade_info only gathers the map's non-blank values.
			if ("1030000".equalsIgnoreCase(code)
					|| "1020000".equalsIgnoreCase(code)) {
				
				if (null != arg1) {
					
					String leftday = (String) arg1.get("LeftDay");
					if (null != leftday && leftday.trim().length() != 0) {
						trade_info += ",剩余时间 ： "+ leftday;
					}
					
			        orderID = (String) arg1.get("OrderId");
					if (null != orderID && orderID.trim().length() != 0) {
						trade_info += ",OrderID ： " + orderID;
					}
					
					String paycode = (String) arg1.get("Paycode");
					if (null != paycode && paycode.trim().length() != 0) {
						trade_info += ",Paycode:" + paycode;
					}
					
					tradeID = (String) arg1.get("TradeID");
					if (null != tradeID && tradeID.trim().length() != 0) {
						trade_info += ",tradeID:" + tradeID;
					}
					
					String ordertype = (String) arg1.get("OrderType");
					if (null != tradeID && tradeID.trim().length() != 0) {
						trade_info += ",ORDERTYPE:" + ordertype;
					}
					
				}
				mPayInfo.tradeId = tradeID;
				mPayInfo.orderId = orderID;
				onPaySuccess();
			} else {
				// The failure message passed on is the reason text Purchase gives for the code.
				log.debug(code + "  "+"订购结果"+ Purchase.getReason(code) );
				trade_info = "订购结果：" + Purchase.getReason(code);
				onPayFailed(Purchase.getReason(code));
			}
		}
		
		@Override
		public void onQueryFinish(String arg0, HashMap<String, Object> arg1) {	
		}
		public void onUnsubscribeFinish(String arg0) {			
		}
		public void onAfterApply() {
		}
		public void onAfterDownload() {
		}
		public void onBeforeApply() {
		}
		public void onBeforeDownload() {
		}
	}

	
	//支付成功
	public void onPaySuccess() {
		Intent intent = new Intent();
		intent.putExtra("product_id", mProduct.productId);
		intent.putExtra("trade_number", mPayInfo.tradeNumber);
		// trade_channel is the int 3 here, while failures put the string "mmpay" under the same
		// key.
		intent.putExtra("trade_channel", 3);
		if (!StringUtils.isEmpty(mPayInfo.ExtendTradeNumber)) {
			intent.putExtra("trade_extendnumber", mPayInfo.ExtendTradeNumber);
		}
		
		Message msg = new Message();
		msg.what = 2;
		msg.obj = intent;
		if (mSrcHandler != null)
			mSrcHandler.sendMessage(msg);
	}
	
	//支付失败
	public void onPayFailed() {
		onPayFailed("");
	}
	
	//支付实现失败
	public void onPayFailed(String error_msg) {
		// The error flag and the bug row come first, so both happen even when no handler is set.
		setErrOccured();
		//log bug
		DBManager.insertDBbugLog(this.bugService, 0, "mmpay", "51006", error_msg);
		
		if (mSrcHandler != null) {
			Intent intent = new Intent();
			intent.putExtra("trade_number", mPayInfo.tradeNumber);
			intent.putExtra("trade_channel", "mmpay");
			intent.putExtra("trade_error_msg", error_msg);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = intent;
			log.info("error_msg = "+error_msg);
			mSrcHandler.sendMessage(msg);
		}
	}
}
