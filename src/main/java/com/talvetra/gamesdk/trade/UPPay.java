/*
 * Runs a UnionPay purchase. The constructor reads the product's UnionPay fee, getSign has
 * PayService fill a UnionPayOrder, and pay starts the UnionPay activity with its payToken. Success
 * and failure are posted to the caller's handler as what=2 and what=3, each carrying an Intent,
 * after the shared Ploy's id and permission are cleared.
 */
package com.talvetra.gamesdk.trade;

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
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;

public class UPPay extends PayMethod{

	private Log4Android logger = new Log4Android(this);
	Product product = null;
	Ploy ploy = null;
	Context context = null;
	Handler mainHandler = null;
	Handler callbackHandler = null;
	UnionPayOrder payInfo = null;
	PayerInfo payer = null;
	BugService bugService = null;
	
	public UPPay(Product product,
			     PayerInfo payer,
			     Ploy ploy,
			     Handler resultHandler,
			     Context context){
		this.product = product;
		this.ploy = ploy;
		payInfo = new UnionPayOrder();
		payInfo.fee = product.getCurrentFee(Product.TypeUppPay);
		this.payer = payer;
		this.callbackHandler = resultHandler;
		this.context = context;
		mainHandler = new Handler(this.context.getMainLooper());
		bugService = new BugService("table_bug");
	}

	@Override
	public boolean isNeedAsync()
	{
		// mIsPayAsync is inherited from PayMethod and returned unchanged.
		return mIsPayAsync;
	}

	@Override
	public void getSign() {
		try {
			PayService.getInstance().signUnionPay(product, payInfo, ploy);
		} catch (MDKException e) {
			onPayFailed("");
		} catch (JSONException e) {
			onPayFailed("");
		}
	}
	@Override
	public void pay() {

		try
		{
			logger.debug(payInfo.payToken+"");
			// The context is cast to Activity. A wrong context type or any exception from the
			// launch is caught and reported through onPayFailed with the exception message.
			UPPayAssistEx.startPayByJAR((Activity)context, PayActivity.class, null, null, payInfo.payToken, "00");
		}
		catch(Exception e)
		{
			logger.error(e);
			onPayFailed(e.getMessage());
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public boolean isAvailable() {
		logger.info(payInfo.fee+"");
		return (payInfo.fee != -1);
	}

	@Override
	public boolean isRecommand() {
		return (!StringUtils.isEmpty(payer.getRecommand())) && (payer.getRecommand().equals("unionpay"))&&isAvailable();
	}

	@Override
	public String getFeeStr() {
		return payInfo.fee + "";
	}

	@Override
	public String getDisplayStr() {
		return "";
	}
	
	public void onPaySuccess()
	{
		logger.debug("银联支付成功");
		Intent data= new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra("trade_number", payInfo.tradeNumber);
		data.putExtra("trade_channel", 6);
		if (!StringUtils.isEmpty(payInfo.ExtendTradeNumber)) {
			data.putExtra("trade_extendnumber", payInfo.ExtendTradeNumber);
		}
		Message msg = new Message();
		msg.what = 2;
		msg.obj = data;
		ploy.setId("");
		ploy.setPermission(0);
		if(callbackHandler!=null)
			callbackHandler.sendMessage(msg);
	}

	/**
	 * Logs the failure to the bug table, then posts an Intent whose trade_channel is a String.
	 * onPaySuccess puts an int under that key, so a reader must use the matching getter.
	 */
	public void onPayFailed(String error_msg)
	{
		logger.debug("");
		setErrOccured();
		ploy.setId("");
		ploy.setPermission(0);
		DBManager.insertDBbugLog(bugService,0,"uppay","51004",error_msg);
		if(callbackHandler!=null)
		{
			Intent data= new Intent();
			data.putExtra("trade_number", payInfo.tradeNumber);
			data.putExtra("trade_channel", "unigame");
			data.putExtra("trade_error_msg", error_msg);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = data;
			callbackHandler.sendMessage(msg);
		}			
	}

	/**
	 * Resets the ploy and marks the error, without logging or notifying the caller.
	 */
	public void onPayFailed()
	{
		logger.debug("");
		ploy.setId("");
		ploy.setPermission(0);
		setErrOccured();
	}
	
	/**
	 * Order data carrying the payToken that pay sends to the UnionPay launcher.
	 */
	class UnionPayOrder extends TradeInfo
	{
		public String payToken;
		public String reserved;
	}
	public static final int REQUESTCODE_PAY = 0x72;

}
