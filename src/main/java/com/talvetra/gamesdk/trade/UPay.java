/*
 * Runs a purchase through the Upay billing SDK. getSign passes a UPayOrder to PayService. pay then
 * starts the payment, first initialising the SDK behind a progress dialog when the stored init
 * state says this has not been done. SDK result codes map to handler messages: what=2 with a
 * result Intent on success, what=5 for code 110, and what=3 with an Intent for any other failure.
 */
package com.talvetra.gamesdk.trade;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.upay.billing.sdk.Upay;
import com.upay.billing.sdk.UpayCallback;
import com.upay.billing.sdk.UpayInitCallback;

import org.json.JSONException;

public class UPay extends PayMethod{

	private Product product = null;
	private Ploy ploy = null;
	private Context context = null;
	private Handler callbackHandler = null;
	private PayerInfo payer = null;
	private Log4Android logger = new Log4Android(this);
	private BugService bugService = null;
	private UPayOrder payInfo = null;
	
	public UPay(Product product,
			     PayerInfo payer,
			     Ploy ploy,
			     Handler resultHandler,
			     Context context){
		this.product = product;
		this.ploy = ploy;
		this.payer = payer;
		this.callbackHandler = resultHandler;
		this.context = context;
		payInfo = new UPayOrder();
		payInfo.fee = product.getCurrentFee(Product.TypeUPay);
		bugService = new BugService("table_bug");
	}
	
	@Override
	public void getSign() {
		try {
			PayService.getInstance().signUpay(product, payInfo, ploy);
		} catch (MDKException e) {
			onPayFailed("");
		} catch (JSONException e) {
			onPayFailed("");
		}
	}

	@Override
	public void pay() {
        // Neither the dialog nor the SDK can work without a context, so the trade fails at once
        // with an empty message.
        if (null == context) {
            onPayFailed();
            return;
        }

        if (!getInitState(context)){
        	
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在初始化，请稍后...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        	
			// The dialog is dismissed after either init result. On code 200 the payment starts
			// first, and only then are the init flag and appKey saved.
			Upay.initInstance(context, payInfo.appKey, payInfo.appSecret, new UpayInitCallback(){
				@Override
				public void onInitResult(int code, String errormsg) {
                    if (200 == code) {
                        payWithSdk();
                        setInitState(context, true);
                        SharedPreferencesUtil.saveValueTOFile(context, "upay_appkey", payInfo.appKey, "upay_SharedPreferences");
                    } else {
                        onPayFailed(errormsg);
                    }
                    progressDialog.dismiss();
				}});
        } else {
        	payWithSdk();
        }			
	}
	
	private void payWithSdk(){
        // The instance is looked up by appKey, the same key passed to initInstance.
        Upay upay = Upay.getInstance(payInfo.appKey);
		upay.pay(payInfo.paycode, payInfo.tradeNumber, new UpayCallback(){

			@Override
			public void onTradeProgress(String paycode, String tradeId, int price, int paid, String extra, int resultCode) {
				logger.debug((Object)(paycode+"" + ";" + tradeId+""));
			}

			@Override
			public void onPaymentResult(String paycode, String tradeId, int code, String errorMsg, String extra){
				logger.debug((Object)("upay tradeId = " + tradeId));
				logger.debug((Object)("tradeNumber = " + payInfo.tradeNumber));
				// Example: code 200 calls onPaySuccess. Code 110 marks the error and posts the
				// empty message what=5, with no bug-table entry. Any other code, such as 500, goes
				// to onPayFailed with the SDK's error text.
				if ((200 == code))
					onPaySuccess();
            	else if (110 == code){
		            logger.debug((Object)("" ));
		            setErrOccured();

		            if(callbackHandler!=null)
		            {
		                callbackHandler.sendEmptyMessage(5);
		            }
            	} else {
                    logger.debug((Object)("" + errorMsg +"code = " + code));
                    onPayFailed(errorMsg);
                }
			}
			});
	}
	
	/**
	 * trade_channel is the int 10 here, while failures put the String "upay" under the same key.
	 */
	public void onPaySuccess() {
		Intent data= new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra("trade_number", payInfo.tradeNumber);
		data.putExtra("trade_channel", 10);
		if (!StringUtils.isEmpty(payInfo.ExtendTradeNumber)) {
			data.putExtra("trade_extendnumber", payInfo.ExtendTradeNumber);
		}
		Message msg = new Message();
		msg.what = 2;
		msg.obj = data;
		if(callbackHandler!=null)
			callbackHandler.sendMessage(msg);
	}

	/**
	 * The failure is written to the bug table before the handler check, so it is recorded even
	 * when no handler is set.
	 */
	public void onPayFailed(String error_msg) {
		setErrOccured();
		DBManager.insertDBbugLog(bugService,0,"upay","51015",error_msg);
		if(callbackHandler!=null)
		{
			Intent data= new Intent();
			data.putExtra("trade_number", payInfo.tradeNumber);
			data.putExtra("trade_channel", "upay");
			data.putExtra("trade_error_msg", error_msg);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = data;
			callbackHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Passes an empty message, so a missing context is still logged and reported.
	 */
	public void onPayFailed()
	{
		onPayFailed("");
	}

	@Override
	public boolean isAvailable() {
		logger.info(payInfo.fee+"");
		return (payInfo.fee != -1);
	}

	@Override
	public boolean isRecommand() {
		return (!StringUtils.isEmpty(payer.getRecommand())) && (payer.getRecommand().equals("upay"))&&isAvailable();
	}

	@Override
	public String getFeeStr() {
		return payInfo.fee + "";
	}

	@Override
	public String getDisplayStr() {
		return "";
	}

	/**
	 * pay reads appKey and appSecret from this order for init, and paycode with tradeNumber for
	 * the payment.
	 */
	class UPayOrder extends TradeInfo
	{
		String paycode;
        String appKey;
        String appSecret;
	}

	@Override
	public boolean isNeedAsync()
	{
		return mIsPayAsync;
	}
}
