/*
 * Runs one Alipay purchase for a Product and reports the result to the caller's callbackHandler.
 * The constructor reads the product's Alipay fee, where -1 means the channel is unavailable.
 * getSign has PayService fill payInfo, and pay then hands payInfo.signUrl to PayTask, so getSign
 * must run first. Every outcome clears the shared Ploy's id and permission before posting what=2
 * with a result Intent on success, or what=3 on failure or error.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.pay.PayTask;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONException;

class AlipayPay extends PayMethod{

	Product product = null;
	Ploy ploy = null;
	TradeInfo payInfo = null;
	Context context = null;
	Handler resultHandler = null;
	Handler callbackHandler = null;
	private Log4Android logger = new Log4Android(this);
	PayerInfo payer = null;
	BugService bugService = null;
	
	public AlipayPay(Product product, 
					 PayerInfo payer, 
					 Ploy ploy, 
					 Handler callbackHandler, 
					 Context context){
		this.product = product;
		this.ploy = ploy;
		payInfo = new TradeInfo();
		payInfo.fee = product.getCurrentFee(Product.TypeAliPay);
		this.payer = payer;
		this.callbackHandler = callbackHandler;
		this.context = context;
		bugService = new BugService("table_bug");
		// resultHandler runs on the main looper. Message what=1 carries a raw result string to
		// parse, and what=2 reports an error and records it in the bug table.
		this.resultHandler = new Handler(this.context.getMainLooper()){
			@Override
				public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String ad =(String)msg.obj;
					try {
						// 截取 resultStatus={...} 中的状态码
						String resultStatus = "resultStatus={";
						// Example: for "resultStatus={9000};memo={}" the start is 0+14 and the end
						// marker is at 18, so substring(14,18) yields "9000". A missing end marker
						// makes indexOf return -1 and substring throw, and so does null text; both
						// reach notifyError.
						int imemoStart = ad.indexOf("resultStatus=");
						imemoStart += resultStatus.length();
						int imemoEnd = ad.indexOf("};memo=");
						resultStatus = ad.substring(imemoStart, imemoEnd);
						// Only the exact status "9000" counts as success; any other parsed status
						// becomes the error text for notifyFailed.
						if("9000".equals(resultStatus)){
							notifySuccess();
						} else {
							notifyFailed(resultStatus);
						}
					} catch (Exception e) {
						notifyError();
					}
					break;
				case 2:
					notifyError();
					DBManager.insertDBbugLog(bugService,0,"alipay","51003","阿里返回支付失败");
					break;
				default:
					break;
				}
			}
		};
	}
	@Override
	public void getSign(){
		try {
			// signAlipay receives payInfo, whose signUrl pay sends later; a signing or JSON
			// failure is reported as a failure with empty text.
			PayService.getInstance().signAlipay(product, payInfo, ploy);
		} catch (MDKException e) {
			notifyFailed("");
		} catch (JSONException e) {
			notifyFailed("");
		}
	}
	@Override
	public void pay() {
		logger.debug("");
		// The context is cast to Activity, so the constructor must have been given an Activity.
		PayTask payTask = new PayTask((Activity)context, new PayTask.OnPayListener(){

			@Override
			public void onPaySuccess(Context context, String resultStatus, String memo,
					String result) {
				notifySuccess();
			}

			@Override
			public void onPayFailed(Context context, String resultStatus, String memo,
					String result) {
				logger.debug((Object)(""+resultStatus));
				notifyFailed(""+ resultStatus);
			}
			});
		logger.debug(""+payInfo.signUrl);
		payTask.pay(payInfo.signUrl);
	}

	@Override
	public boolean isAvailable() {
		logger.info(payInfo.fee+"");
		return (payInfo.fee != -1);
	}

	@Override
	public boolean isRecommand() {
		return (!StringUtils.isEmpty(payer.getRecommand())) && (payer.getRecommand().equals("alipay"))&&isAvailable();
	}

	@Override
	public String getFeeStr() {
		return payInfo.fee + "";
	}

	@Override
	public String getDisplayStr() {
		return "";
	}

	public void notifySuccess()
	{
		Intent data= new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra("trade_number", payInfo.tradeNumber);
		data.putExtra("trade_channel", 0);
		if (!StringUtils.isEmpty(payInfo.ExtendTradeNumber)) {
			data.putExtra("trade_extendnumber", payInfo.ExtendTradeNumber);
		}
		// The ploy is reset on success as well as on failure, so afterwards it no longer carries
		// this trade's id or permission.
		ploy.setId("");
		ploy.setPermission(0);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = data;
		if(callbackHandler!=null)
			callbackHandler.sendMessage(msg);
	}
	
	public void notifyError()
	{
		setErrOccured();
		ploy.setId("");
		ploy.setPermission(0);
		if(callbackHandler!=null)
			callbackHandler.sendEmptyMessage(3);
	}

	public void notifyFailed(String error_msg) {
		setErrOccured();
		ploy.setId("");
		ploy.setPermission(0);
		// The failure is written to the bug table before the caller is notified, and the message
		// object is the plain error string, not an Intent.
		DBManager.insertDBbugLog(bugService,0,"alipay","51003",error_msg);
		if(callbackHandler!=null)
		{
			Message msg = new Message();
			msg.what = 3; 
			msg.obj = error_msg;
			callbackHandler.sendMessage(msg);
		}
	}
}
