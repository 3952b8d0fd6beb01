/*
 * Starts a purchase through one shared instance. gotoPay stores the caller's context and callback.
 * By the trade type flag it then starts the normal pay activity or the H5 pay activity, or runs a
 * TradeTask that asks the quickpayv2 endpoint which pay screen to open. On that last path the
 * task's result reaches intentListener, which starts the returned activity or, on failure, shows a
 * retry dialog or broadcasts a pay-failed result. context, listener and product live on the single
 * instance and each call overwrites them, so the callbacks always act on the most recent purchase.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.StatisticsLogHttpManager;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MDKTrade extends BaseAPI {
	private Log4Android logger = new Log4Android("MDKTrade");
	/**
	 * Must be an Activity, because intentListener casts it for the retry dialog and the cancel
	 * broadcast.
	 */
	private Context context;
	/**
	 * Set by getIntent and read by TradeTask's callbacks. Since it belongs to the single instance,
	 * a later purchase replaces it.
	 */
	private IntentListener listener;
	private TradeIntentCallBack tradeCallBack;
	/**
	 * Created at the start of each fetchPayIntent and filled from its response. onFial and the
	 * retry dialog read it afterwards.
	 */
	private Product product = null;

	
	/**
	 * The holder class is initialised on the first getInstance call, and class initialisation runs
	 * only once, which gives one lazily created instance.
	 */
	private static class InstanceHolder {
		private static final MDKTrade INSTANCE = new MDKTrade();
	}
	
	private MDKTrade() {
	}

	
	public TradeIntentCallBack getTradeCallBack() {
		return tradeCallBack;
	}

	// 静态工厂方法
	public static MDKTrade getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	
	/**
	 * Receives TradeTask's outcome on the flag-2 path.
	 */
	private IntentListener intentListener = new IntentListener() {
		
		@Override
		public void onSuccess(Intent intent) {
			context.startActivity(intent);
		}
		
		@Override
		public void onFial(Exception e) {
			// A redirect switch of 2 logs a statistic and offers the retry dialog, whose remaining
			// button opens normal pay. Any other value ends the purchase with a pay-failed
			// broadcast.
			if (product != null && product.redirect_comm_switch == 2) {
				new StatisticsLogHttpManager().uploadStatisLog(context, true, "2", "3", "page_type", "8");
				showRetryDialog((Activity)context);
			} else {
				sendCancelBroadcast((Activity)context);
			}
		}
		
		@Override
		public void onCancel() {
			
		}
	};
	/**
	 * 调用支付接口;
	 * 
	 * @param productId
	 *            商品ID
	 * @param extendNumber
	 *            外部订单号
	 * @param tradeType
	 *            交易类型
	 * @param tradeCallBack
	 *            交易回调
	 * @param context
	 *            上下文
	 * @throws MDKException
	 *             触发异常
	 */
	public void gotoPay(String productId, String extendNumber, MDKTradeType tradeType, TradeIntentCallBack tradeCallBack, Context context)
			throws MDKException {
		// 传入的 context 应该为 Activity,若传入 application 则会导致异常;
		this.context = context;

		// Both fields are assigned before the null check, so a call with a null callback still
		// replaces the stored context and callback before it throws 40105.
		this.tradeCallBack = tradeCallBack;

		if (tradeCallBack == null) {
			throw new MDKException(40105, "客户端参数设置错误");
		}
		
		// Flag 1 opens the normal pay screen at once, 2 asks the server on a background task which
		// screen to open, and 3 opens the H5 page. Any other flag does nothing.
		switch (tradeType.getFlag()) {
		case 1:
			context.startActivity(getPayIntent(productId, extendNumber, context));
			break;
		case 2:
			getIntent(productId, extendNumber, intentListener, context);
			break;
		case 3:
			context.startActivity(getWebPayIntent(productId, extendNumber, context));
			break;
		default:
			break;
		}
	}

	/**
	 * 生成普通支付页面的 Intent;
	 * 
	 * @param productId
	 *            商品ID
	 * @param extendNumber
	 *            外部订单号
	 * @param context
	 *            上下文
	 */
	protected Intent getPayIntent(String productId, String extendNumber, Context context) {

		Intent intent = new Intent(context, MDKTradeActivity.class);
		intent.putExtra("key_product_id", productId);
		// The trade number extra is left out when empty rather than sent as an empty string.
		if (!StringUtils.isEmpty(extendNumber)) {
			intent.putExtra("key_trade_no", extendNumber);
		}
		return intent;
	}

	private Intent getQuickPayIntent(String productId, String extendNumber, Context context) {
		Intent intent = new Intent(context, MDKTradeQuickActivity.class);
		intent.putExtra("key_product_id", productId);
		if (!StringUtils.isEmpty(extendNumber)) {
			// An empty extend number is logged to the bug table as 51002, but the intent is still
			// returned.
			intent.putExtra("key_trade_no", extendNumber);
		} else {
			// 进行DB日志记录
			DBManager.insertDBbugLog("table_bug",0,"getPayQuickIntent","51002", "支付透传参数为空");
		}
		return intent;
	}

	/**
	 * 获取intent,根据quickpay接口_根据服务器settings给定的字段
	 * 
	 * @param productId
	 *            商品ID
	 * @param extendNumber
	 *            外部订单号
	 * @param listener
	 *            获取intent的回调接口。
	 * @return
	 * @throws MDKException
	 */
	Intent fetchPayIntent(String productId, String extendNumber,IntentListener listener, Context context) throws MDKException {
		Intent intent = null;
		Map<String, String> httpParams = null;
		// Stored in the field first, so the failure path can read it even if the request below
		// throws.
		product = new Product(productId);

		httpParams = new HashMap<String, String>();
		httpParams.put("signature", DeviceInfoUtils.getSignature());
		httpParams.put("productid", product.productId);
		httpParams.put("token", MDKMomo.defaultMDKMomo().getToken());
		httpParams.put("appid", MDKMomo.defaultMDKMomo().getAppid());
		String url = GAMEAPIURL+"/2/trade/product/quickpayv2";

		// doPostWithToken returns the response body directly, so this call blocks; it is reached
		// from TradeTask.executeTask.
		String resultString = doPostWithToken(url, httpParams);
		logger.debug("quickpayv2 ="+resultString);
		try {
			// Expected shape: data.product holds name and productid, and data.payment holds switch
			// and, optionally, redirect_to_common_pay_switch. A missing data or product object
			// throws JSONException, which is rethrown as MDKException.
			JSONObject resultJson = new JSONObject(resultString);
			JSONObject contentJson = resultJson.getJSONObject("data");

			JSONObject productJson = contentJson.getJSONObject("product");
			product.productName = productJson.optString("name");
			// The server's product id replaces the field, but the intents below are still built
			// from the productId argument.
			product.productId = productJson.optString("productid");
			product.extendNumber = extendNumber;
			
			JSONObject payJson = contentJson.optJSONObject("payment");
			int quickpay = payJson.optInt("switch");
			// Set only when the key is present; otherwise the value from the Product constructor
			// stays.
			if (payJson.has("redirect_to_common_pay_switch")) {
				product.redirect_comm_switch = payJson.optInt("redirect_to_common_pay_switch");
			}
			
			// A switch of 1 gives the normal screen and 2 the quick screen. Any other value leaves
			// the intent null, so nothing is started.
			if (quickpay == 1) {// 普通支付
	            logger.debug("普通支付=============");
				intent = getPayIntent(productId, extendNumber, context);
			} else if (quickpay == 2) {// 快捷支付
	            logger.debug("快捷支付=============");
				intent = getQuickPayIntent(productId, extendNumber, context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MDKException(e);
		}
		return intent;
	}

	/**
	 * 获取一个异步任务 TradeTask，它会执行某段代码后，告知listener;(非UI线程容放置耗时操作)
	 * 
	 * @param productId
	 *            商品ID
	 * @param extendNumber
	 *            外部订单号
	 * @param listener
	 *            获取intent的回调接口。
	 */
	protected void getIntent(String productId, String extendNumber, IntentListener listener, Context context) {

		// A missing listener is only logged; the task still starts.
		if (listener == null) {
			DBManager.insertDBbugLog("table_bug", 0, "getPayIntent", "51002", "没有传支付的listener");
		}
		this.listener = listener;

		// The String array becomes the whole varargs array, so executeTask receives it as params
		// and can cast it back to String[].
		new TradeTask(context).execute(new String[]{productId, extendNumber});
	}

	/**
	 * 生成 H5 网页支付页面的 Intent
	 * 
	 * @param productId
	 *            商品ID
	 * @param extendNumber
	 *            外部订单号
	 * @param context
	 *            上下文
	 * @return
	 */
	Intent getWebPayIntent(String productId, String extendNumber, Context context) {
		logger.debug("productId = " + productId + " , extendNumber = " + extendNumber);
		Intent intent = new Intent(context, MDKWebH5PayActivity.class);

		// A missing product id (51013) and a missing trade number (51002) are logged, yet the
		// intent is returned either way. The app id is always added.
		if (!StringUtils.isEmpty(productId)) {
			intent.putExtra("key_product_id", productId);
		} else {
			// 进行DB日志记录
			DBManager.insertDBbugLog("table_bug", 0, "getPayIntent", "51013", "道具id为null");
		}
		intent.putExtra("key_app_id", MDKMomo.defaultMDKMomo().getAppid());
		if (!StringUtils.isEmpty(extendNumber)) {
			intent.putExtra("key_trade_no", extendNumber);
		} else {
			// 进行DB日志记录
			DBManager.insertDBbugLog("table_bug", 0, "getPayIntent", "51002", "支付透传参数为空");
		}
		return intent;
	}

	@SuppressLint("NewApi")
	private void showRetryDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "mdk_update_dialog"));
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(MResource.getIdByName(activity, "layout", "mdk_dialog_tryotherpay"), null);
        TextView tv_cancel = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_cancel"));
        Button tryOtherWayButton = (Button) view.findViewById(MResource.getIdByName(activity, "id", "pay_try_other_way"));
        Button tryAgainButton = (Button) view.findViewById(MResource.getIdByName(activity, "id", "pay_try_again"));
        
        // Only the try-other-way and cancel actions remain visible.
        tryAgainButton.setVisibility(View.GONE);
        
        dialog.setCancelable(true);
        // Cancelling the dialog and tapping the cancel text both dismiss it and send the
        // pay-failed broadcast, so the caller learns of the outcome either way.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                sendCancelBroadcast(activity);
            }
        });
        
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                sendCancelBroadcast(activity);
            }
        });
        
		tryOtherWayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//通行证插入跳常规支付点击按钮
				new StatisticsLogHttpManager().uploadStatisLog(activity, true, "4", "1");
				
				// Uses the product saved by fetchPayIntent, so the normal screen gets the same
				// product and trade number. No broadcast is sent on this path.
				Intent intent = MDKTrade.getInstance().getPayIntent(product.productId, product.extendNumber, activity);
				activity.startActivity(intent);
			}
		});
        dialog.setContentView(view);
        dialog.show();
	}
	/**
	 * Carries ACTION_PAY_FAILED with no resultCode extra and is delivered only within this app's
	 * package.
	 */
	private void sendCancelBroadcast(Activity activity) {

        Intent intent = new Intent();
        intent.setAction("com.talvetra.gamesdk.TRADE");
        intent.putExtra(MDKTradeType.ACTION,
                MDKTradeType.ACTION_PAY_FAILED);
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
	
	}
	

	/**
	 * Runs fetchPayIntent in executeTask, then hands the intent or the error to the shared
	 * listener.
	 */
	private class TradeTask extends BaseTask {

		private Context taskContext = null;

		public TradeTask(Context context) {
			super(context);
			// Kept so that buildIntent passes this same context to the intent builders.
			taskContext = context;
		}

		@Override
		protected void onPreTask() {
			super.onPreTask();
		}

		@Override
		protected Object executeTask(Object... params) throws Exception {
			return buildIntent((String[]) params);
		}

		protected Intent buildIntent(String... params) throws MDKException {
			return fetchPayIntent(params[0], params[1], listener, taskContext);
		}

		/**
		 * Base success handling runs before the listener gets the intent. A null intent (an unknown
		 * switch) is not handed on.
		 */
		protected void deliverResult(Intent result) {
			super.onTaskSuccess(result);
			if (result != null)
				listener.onSuccess(result);
		}

		@Override
		protected void onTaskSuccess(Object obj) {
			deliverResult((Intent) obj);
		}

		@Override
		protected void onTaskError(Exception e) {
			// The listener is told first, with the error wrapped in a new MDKException. Only
			// errors that are already MDKException are also written to the bug table, with their
			// code as a string.
			listener.onFial(new MDKException(e));
			if (e instanceof MDKException) {
				MDKException mdkException = (MDKException) e;
				DBManager.insertDBbugLog("table_bug", 0, "getPayIntent", mdkException.getErrorCode() + "", mdkException.getMessage());
			}
		}

		@Override
		protected void onTaskFinish() {
			super.onTaskFinish();
		}
	}
}
