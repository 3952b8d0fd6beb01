/*
 * Runs a payment in which the player pays by text message, using order data in orderInfo. The
 * constructor reads the fee, getSign passes orderInfo to PayService, and pay shows a confirm
 * dialog. Confirming opens a progress dialog, registers a receiver and sends the SMS to
 * orderInfo.phoneNumber. It then waits 15 seconds for a delivery report. The outcome goes to the
 * caller's handler as message 2 (success with trade extras), 3 (failure with trade number and
 * reason) or 5 (player backed out), and the dialogs are dismissed.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class AidongmanPay extends PayMethod {

	//activity
	private static Activity activity = null;

	private  Dialog payDialog = null;

	private TextView notifyView = null;

	private TextView  goodsNameView = null;

	private TextView  priceView = null;

	private  Button   okButton = null;

	private  Button   cancelButton = null;
	
	private  Dialog  progressDialog = null ;

	/**
	 * The main payment panel; cancel hides it in favour of retainLayout, which asks the player to
	 * confirm leaving.
	 */
	private  View  payLayout = null ;

	private  View  retainLayout = null;

	private  Button retainOkButton = null;

	private  Button retainCancelButton = null;


	private  Product   product = null;

	private  Ploy      ploy = null;

	private  Handler   handler = null;

	private  PayerInfo     payer = null;

	private  Log4Android   log = new Log4Android(this);

	private  BugService   bugService = null;

	private OrderInfo orderInfo = null;

	private  String deliveredAction = "DELIVERED_SMS_ACTION";

	private Intent deliveredIntent = new Intent(deliveredAction);

	private  String sendAction = "SMS_SEND_ACTION";

	private Intent sendIntent  = new Intent(sendAction);

	private static final String SMS_TOKEN_EXTRA = "sms_token";

	/**
	 * 130 random bits rendered in base 32. It is attached to both report intents and checked in
	 * SmsResultReceiver, so broadcasts without this instance's token are ignored.
	 */
	private final String smsToken = new BigInteger(130, new SecureRandom()).toString(32);


	/**
	 * Static but reset in every constructor, so the first send from each new instance registers a
	 * fresh receiver bound to that instance's token.
	 */
	private static boolean receiverRegistered = false;

	private static SmsResultReceiver   smsReceiver = null;

	private Timer timeoutTimer = null;

	private TimerTask  timeoutTask = null;

	@SuppressLint("HandlerLeak")
	private Handler timeoutHandler =  new Handler(){
		 
		public void handleMessage(android.os.Message msg) {

             if(msg.what == 110){
            	onPayFailed("\u7528\u6237\u62d2\u7edd\u6743\u9650\u7533\u8bf7\uff0c\u77ed\u4fe1\u53d1\u9001\u5931\u8d25");
             } 
		};
	}; 

	/**
	 * A null context passes the cast and leaves activity null, so pay reports failure instead of
	 * showing a dialog; a non-Activity context throws ClassCastException here.
	 */
	public AidongmanPay(Product product, PayerInfo  payer, Ploy ploy, Handler handler,Context context){
		//实例化商品信息
		this.product = product;

		this.payer = payer;

		this.ploy = ploy;

		this.handler = handler;

		receiverRegistered = false ;

		activity = (Activity) context;

		if (activity != null) {
			// Restricts both report intents to this app's package so the broadcasts are delivered
			// only inside it.
			deliveredIntent.setPackage(activity.getPackageName());
			sendIntent.setPackage(activity.getPackageName());
		}
		deliveredIntent.putExtra(SMS_TOKEN_EXTRA, smsToken);
		sendIntent.putExtra(SMS_TOKEN_EXTRA, smsToken);

		bugService = new BugService("table_bug");

		orderInfo = new OrderInfo();

		// A fee of -1 marks the method unavailable (see isAvailable).
		orderInfo.fee = product.getCurrentFee(Product.TypeAidongmanPay);

		orderInfo.productName = product.productName;
		
		log.info("\u5546\u54c1\u4ef7\u683c:"+orderInfo.fee+"; \u5546\u54c1\u540d\u79f0:"+orderInfo.productName);

	}

	@Override
	public void getSign() {
		// 获取数据签名
		try {
			// Each exception type maps to its own failure message, so the reason passed on with
			// message 3 tells signing errors from parse errors.
			PayService.getInstance().signAidongmanPay(product, orderInfo, ploy);	      
		} catch (MDKException e) {
            onPayFailed("\u83b7\u53d6\u6570\u636e\u7b7e\u540d\u5931\u8d25");
		}catch (JSONException e) {
			onPayFailed("\u670d\u52a1\u5668\u6570\u636e\u89e3\u6790\u5931\u8d25");
		}
	}

	@Override
	public void pay() {
        if(activity ==null){
           onPayFailed("the context is Null");
        }else{
           showPayDialog(); 
        }
	}

	private void showPayDialog() {
		if(activity != null){
			payDialog = new Dialog(activity,MResource.getIdByName(activity, "style", "mdk_update_dialog"));
			View dialogView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout","egame_api_aidongman_pay_layout"),null);
			// bindViews must run before refreshTexts, which writes into the views it assigns.
			bindViews(dialogView);
			refreshTexts();
			payDialog.setContentView(dialogView);
			payDialog.setCanceledOnTouchOutside(false);
			payDialog.show();
		}
	}
   
	/**
	 * 刷新界面
	 */
	private void refreshTexts() {
		goodsNameView.setText(orderInfo.productName);
		priceView.setText(getFeeStr());
		// The hint is built as first hint string + fee string + "," + second hint string.
		notifyView.setText(activity.getResources().getString(MResource.getIdByName(activity, "string", "mdk_pay_hint1")) + getFeeStr() + ","
                + activity.getResources().getString(MResource.getIdByName(activity, "string", "mdk_pay_hint2")));		
	}

	/**
	 * 绑定控件
	 */
	private void bindViews(View dialogView) {

		notifyView = (TextView) dialogView.findViewById(MResource.getIdByName(activity, "id", "aidongman_pay_notify"));

		goodsNameView = (TextView) dialogView.findViewById(MResource.getIdByName(activity, "id", "aidongman_pay_goods_name"));

		priceView = (TextView)dialogView.findViewById(MResource.getIdByName(activity, "id", "aidongman_pay_payprice"));

		okButton = (Button) dialogView.findViewById(MResource.getIdByName(activity, "id", "aidongman_pay_btn_ok"));

		cancelButton = (Button) dialogView.findViewById(MResource.getIdByName(activity, "id", "aidongman_pay_btn_cancel"));

		payLayout	= dialogView.findViewById(MResource.getIdByName(activity, "id", "aidongman_pay_layout"));

		retainLayout = dialogView.findViewById(MResource.getIdByName(activity, "id", "aidongman_pay_retain_layout"));

		retainOkButton = (Button) dialogView.findViewById(MResource.getIdByName(activity, "id", "aidongman_btn_rt_ok"));

		retainCancelButton = (Button) dialogView.findViewById(MResource.getIdByName(activity, "id", "aidongman_btn_rt_cancel"));

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Cancel does not end the payment; it swaps to the retain panel, where
				// retainOkButton ends it and retainCancelButton returns here.
				payLayout.setVisibility(View.GONE);

				retainLayout.setVisibility(View.VISIBLE);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				payLayout.setVisibility(View.VISIBLE);

				retainLayout.setVisibility(View.GONE);

			    startSending();

			}
		});
		
		retainCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				payLayout.setVisibility(View.VISIBLE);

				retainLayout.setVisibility(View.GONE);
			}
		});
		
		retainOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				payDialog.dismiss();

				// Leaving from the retain panel is reported as message 5, not through onPayFailed,
				// so no bug log is written and no timeout is cancelled.
				setErrOccured();

				if (handler != null) {
					handler.sendEmptyMessage(5);
				}
			}
		});
	}

	private void startSending() {

		progressDialog = new Dialog(activity,MResource.getIdByName(activity, "style", "mdk_update_dialog"));

		progressDialog.setContentView(MResource.getIdByName(activity, "layout","egame_api_aidongman_pay_progress"));

		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.show();

		IntentFilter filter = new IntentFilter();

		filter.addAction(sendAction);

		filter.addAction(deliveredAction);

		// Registers both actions in one receiver; the progress dialog is shown before sending and
		// stays until onPaySuccess or onPayFailed dismisses it.
		if(!receiverRegistered){
			smsReceiver = new SmsResultReceiver();
			activity.registerReceiver(smsReceiver, filter);
			receiverRegistered = true;
		}
		// The SMS body is the prefix and trade number joined by "|". Nothing in this class assigns
		// these fields; an empty number or body makes sendSMS fail.
		sendSMS(orderInfo.phoneNumber, orderInfo.smsPrefix+"|"+orderInfo.tradeNumber);
	}
 
    /**
     * 短信发送
     * @param receivePhoneNumber
     * @param msg
     */
	public void sendSMS(String receivePhoneNumber,String msg){
		
		if(StringUtils.isEmpty(receivePhoneNumber) || StringUtils.isEmpty(msg)){
            onPayFailed("\u53d1\u9001\u7684\u624b\u673a\u53f7\u5f02\u5e38");
		}else{
			  SmsManager smsManager = SmsManager.getDefault();

			  // Long bodies are split into parts. Every part reuses request code 0 and the same
			  // intents, so reports for different parts arrive as identical broadcasts.
			  List<String> parts = smsManager.divideMessage(msg);

			  for(String part : parts){

				  smsManager.sendTextMessage(receivePhoneNumber, null, part, PendingIntent.getBroadcast(activity,0, sendIntent,PendingIntent.FLAG_UPDATE_CURRENT), PendingIntent.getBroadcast(activity,0, deliveredIntent,PendingIntent.FLAG_UPDATE_CURRENT));
  			  }
              // The timeout starts only after all parts are queued.
              startTimeout();

 	    }
	}

	public void onPaySuccess() {
		Intent intent = new Intent();

		intent.putExtra("product_id", product.productId);

		intent.putExtra("trade_number", orderInfo.tradeNumber);

		// Success reports the channel as the integer 11, while failure reports the string
		// "sms_aidongman".
		intent.putExtra("trade_channel", 11);
		
		// The extended trade number is added only when it is non-empty.
		if(!StringUtils.isEmpty(orderInfo.ExtendTradeNumber)){
		   intent.putExtra("trade_extendnumber", orderInfo.ExtendTradeNumber );
		}

		Message msg = new Message();

		msg.what = 2;

		msg.obj = intent;

		if(handler != null){
		  handler.sendMessage(msg);
		}
		payDialog.dismiss();

		progressDialog.dismiss();
	}

	public void onPayFailed(String error_msg) {

		Message msg = new Message();
		
		setErrOccured();

		// With a null or empty reason, nothing is logged and no reason goes in the message;
		// msg.obj is then replaced by the intent whenever a handler exists.
		if(!StringUtils.isEmpty(error_msg)){
		  DBManager.insertDBbugLog(bugService, 0, "aidongmanPay", "51016", error_msg);
		  msg.obj = error_msg;
		  log.info("\u652f\u4ed8\u5931\u8d25\u539f\u56e0=="+error_msg );
		}
		
		if (handler != null) {

			Intent intent = new Intent();

			intent.putExtra("trade_number", orderInfo.tradeNumber);

			intent.putExtra("trade_channel", "sms_aidongman");

			intent.putExtra("trade_error_msg", error_msg);

			msg.what = 3;

			msg.obj = intent;

		  handler.sendMessage(msg);
		}
		// 失败可能发生在对话框显示之前
		if (payDialog != null) {
			payDialog.dismiss();
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Stops a pending timeout so a failure reported here is not followed by a second one from
		// the timer.
		cancelTimeout();
	}
	
	public void onPayFailed() {
		onPayFailed(null);
	}

	@Override
	public String getDisplayStr() {
		return "\u8bdd\u8d39\u652f\u4ed8";
	}

	@Override
	public String getFeeStr() {
		return "" + orderInfo.fee + "\u5143";
	}

	@Override
	public boolean isAvailable() {
		log.debug("\u7231\u52a8\u6f2b\u91d1\u989d = "+orderInfo.fee);
		// For example, a fee of -1 gives false and a fee of 6 gives true.
		return orderInfo.fee == -1 ? false : true;
	}

	@Override
	public boolean isRecommand() {
		if (!StringUtils.isEmpty(payer.getRecommand())) {
			// Recommended only when the payer's recommendation names this channel and the fee is
			// usable.
			return payer.getRecommand().equals("sms_aidongman") && isAvailable();
		}
		return false;
	}

	class OrderInfo extends TradeInfo{
          
		String smsPrefix ;

        String phoneNumber;
		
		String productName ;
	}	

   private class SmsResultReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		// Discards any broadcast whose token differs from this instance's, including reports meant
		// for an earlier instance.
		if (intent == null || !smsToken.equals(intent.getStringExtra(SMS_TOKEN_EXTRA))) {
			return;
		}
		
		// A delivery report stops the 15-second timeout; a failed send report stops it in
		// onPayFailed.
		if(deliveredAction.equals(intent.getAction())){
			// Any delivery report, good or bad, ends the wait; only RESULT_OK counts as paid.
			cancelTimeout();

			switch (getResultCode()) {

			 case Activity.RESULT_OK:
				 onPaySuccess();
				 break;

			 default:
				 onPayFailed("\u77ed\u4fe1\u672a\u9001\u8fbe");
			     break;

		    }
		 }else if(sendAction.equals(intent.getAction())){
			  // A successful send report is not final; the delivery report or the timeout decides
			  // the outcome.
			  if(getResultCode() != Activity.RESULT_OK ){
				  onPayFailed("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25");
			  }
		 } 			 
		}
   } 
   
	public static void unRegisterSMSReceiver() {
		// Acts on the receiver and activity from the most recent send, since both are static.
		if (activity != null && smsReceiver != null && receiverRegistered) {
			activity.unregisterReceiver(smsReceiver);
		}
	}
	
	/**
	 * 15秒内未收到短信回执则按失败处理
	 */
	private void startTimeout() {
		// cancelTimeout nulls both fields, so the checks below always create a new Timer and
		// TimerTask; a cancelled Timer or a used TimerTask cannot be scheduled again.
		cancelTimeout();
		if(timeoutTimer == null){
			timeoutTimer =  new Timer(); 
		}
		if(timeoutTask == null){
			timeoutTask =  new TimerTask() {
				@Override
				public void run() {
					timeoutHandler.sendEmptyMessage(110);
				}
			};
		}
		// 15 * 1000 = 15000 ms; if no delivery report cancels it by then, message 110 fails the
		// payment.
		timeoutTimer.schedule(timeoutTask , 15*1000);
	}
	
	private void cancelTimeout() {
		if (timeoutTask != null){
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (timeoutTimer != null){
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}

}
