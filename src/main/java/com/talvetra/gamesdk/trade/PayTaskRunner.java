/*
 * Runs each payment step as a background task on the calling activity. Every request method checks
 * its callback through TaskErrorLogUtils, wraps its arguments in a PayTradeTask tagged with a step
 * code from 32 to 37, and hands it to execAsyncTask, so the activity must be an AsyncTaskActivity.
 * The task shows a progress dialog when a message is given, runs the step on PayService or the
 * PayMethod, reports to the callback with doSucess or doFailure, and dismisses the dialog. All
 * tasks from one runner share a single progressDialog field, so a new task replaces any dialog
 * still shown.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvetra.gamesdk.dialog.MProgressDialog;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

class PayTaskRunner {
	
	/**
	 * Shared by every task this runner starts; only one dialog is tracked at a time.
	 */
	private MProgressDialog progressDialog = null;

	public void requestPayinfo(Activity activity, HttpCallBack<Object> getPayinfoCallBack, String dialogMessage, Product product,
			PayerInfo payer, Ploy ploy) throws MDKException{
		// Runs the callback check, with the names used for logging this step, before the task is
		// built.
		TaskErrorLogUtils.getInstance().callBackNullException(getPayinfoCallBack, "getPayinfoCallBack", "public_getPayinfo");
		// Step 32 loads the pay list for the product, payer and ploy.
		PayTradeTask<Object> getpayinfoTask = new PayTradeTask<Object>(activity, getPayinfoCallBack, dialogMessage,
				product, payer, ploy,"getPayinfoCallBack",32);
		((AsyncTaskActivity)activity).execAsyncTask(getpayinfoTask);
	}

	public void requestH5Payinfo(Activity activity, HttpCallBack<Object> getH5PayinfoCallBack, String dialogMessage, Product product,
			PayerInfo payer, Ploy ploy) throws MDKException{
		TaskErrorLogUtils.getInstance().callBackNullException(getH5PayinfoCallBack, "getH5PayinfoCallBack", "public_getH5Payinfo");
		// Step 37 loads H5 pay data from the same inputs as requestPayinfo.
		PayTradeTask<Object> h5PayinfoTask = new PayTradeTask<Object>(activity,getH5PayinfoCallBack,dialogMessage,product,
				payer,ploy,"getH5PayinfoCallBack",37);
		((AsyncTaskActivity)activity).execAsyncTask(h5PayinfoTask);
	}

	/**
	 * The callback receives the same PayMethod instance after requestSign, since step 33 is the only
	 * one that sets result.
	 */
	public void requestSign(Activity activity, HttpCallBack<PayMethod> getSignCallBack, String dialogMessage, PayMethod payment) throws MDKException{
		TaskErrorLogUtils.getInstance().callBackNullException(getSignCallBack, "getSignCallBack", "public_getSign");
		// Uses the PayMethod constructor, so product, payer and ploy stay null in this task.
		PayTradeTask<PayMethod> getsignTask = new PayTradeTask<PayMethod>(activity,getSignCallBack, dialogMessage,
				payment,"getSignCallBack",33);
		((AsyncTaskActivity)activity).execAsyncTask(getsignTask);
	}

	public void requestPay(Activity activity, HttpCallBack<Object> payCallBack, String dialogMessage, PayMethod payment) throws MDKException{
		TaskErrorLogUtils.getInstance().callBackNullException(payCallBack, "payCallBack", "public_pay");
		// Step 34 runs payment.pay(); this callback receives null.
		PayTradeTask<Object> payTask = new PayTradeTask<Object>(activity,payCallBack,dialogMessage,payment,"payCallBack",34);
		((AsyncTaskActivity)activity).execAsyncTask(payTask);
	}

	public void requestType6Msg(Activity activity, HttpCallBack<Object> sendType6MsgCallBack, String dialogMessage, String userId,
			String productId, String externalNo, Ploy ploy) throws MDKException{
		TaskErrorLogUtils.getInstance().callBackNullException(sendType6MsgCallBack, "sendType6MsgCallBack", 
				"public_sendType6Msg");
		// Step 35 hands the user id, product id, external number and ploy to PayService.shareIep.
		PayTradeTask<Object> sendMessageTask = new PayTradeTask<Object>(activity, sendType6MsgCallBack, dialogMessage, 
				userId, productId, externalNo, ploy,"sendType6MsgCallBack",35);
		((AsyncTaskActivity)activity).execAsyncTask(sendMessageTask);
	}

	public void requestQuickPayinfo(Activity activity, HttpCallBack<Object> getQuickPayinfoCallBack, String dialogMessage,
			Product product) throws MDKException{
		TaskErrorLogUtils.getInstance().callBackNullException(getQuickPayinfoCallBack, "getQuickPayinfoCallBack",
				"public_getQuickPayinfo");
		// Step 36 needs only the product; payer and ploy stay null.
		PayTradeTask<Object> quickPayinfoTask = new PayTradeTask<Object>(activity, getQuickPayinfoCallBack, dialogMessage, 
				product,"getQuickPayinfoCallBack",36);
		((AsyncTaskActivity)activity).execAsyncTask(quickPayinfoTask);
	}


	/**
	 * One task type serves all steps: each constructor stores one set of inputs plus the step
	 * code, and runPayStep picks the work by that code, so fields a step does not use stay null.
	 */
	@SuppressWarnings("rawtypes")
	private class PayTradeTask<T> extends BaseTask {
		
		/**
		 * Value passed to doSucess; stays null unless step 33 runs.
		 */
		T result = null;
		HttpCallBack<T> callBack = null;
		String dialogMessage;
		/**
		 * Only used to name the callback when a missing callback is logged.
		 */
		String backName = "";
		Product product;
		PayerInfo payer;
		Ploy ploy;
		PayMethod payment;
		String userId;
		String productId;
		String externalNo;
		/**
		 * Step code from the request method; an unknown code does no work and still reports
		 * success with null.
		 */
		int paramsValue;


		@SuppressWarnings("unchecked")
		public PayTradeTask(Context context, HttpCallBack<T> callBack, String dialogMessage,
				Product product, PayerInfo payerInfo, Ploy ploy,String backName,int paramsValue) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.dialogMessage = dialogMessage;
			this.product = product;
			this.payer = payerInfo;
			this.ploy = ploy;
			this.paramsValue = paramsValue;
		}

		@SuppressWarnings("unchecked")
		public PayTradeTask(Context context,HttpCallBack<T> callBack, String dialogMessage,
				Product product, String backName, int paramsValue) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.dialogMessage = dialogMessage;
			this.product = product;
			this.paramsValue = paramsValue;
		}

		@SuppressWarnings("unchecked")
		public PayTradeTask(Context context, HttpCallBack<T> callBack, String dialogMessage,
				PayMethod payment, String backName, int paramsValue) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.payment = payment;
			this.dialogMessage = dialogMessage;
			this.paramsValue = paramsValue;
		}

		@SuppressWarnings("unchecked")
		public PayTradeTask(Context context, HttpCallBack<T> callBack, String dialogMessage,
				String userId, String productId, String externalNo, Ploy ploy,String backName, int paramsValue) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.dialogMessage = dialogMessage;
			this.userId = userId;
			this.productId = productId;
			this.externalNo = externalNo;
			this.ploy = ploy;
			this.paramsValue = paramsValue;
		}

		@Override
		protected void onPreTask(){
			// The dialog is only shown for a non-empty message; onTaskFinish uses the same test,
			// so show and dismiss stay paired.
			if(!StringUtils.isEmpty(dialogMessage)){
				showProgressDialog(getContext(), dialogMessage, PayTradeTask.this);
			}
			super.onPreTask();
		}

		@SuppressWarnings("unchecked")
		protected Void runPayStep(Object... params) throws Exception {
			switch (paramsValue) {
			case 32:
				PayService.getInstance().loadPayList(product, payer, ploy);
				break;
			case 33:
				payment.getSign();
				// getSign fills in the PayMethod's own state, so the same object is passed on as
				// the result.
				result = (T) payment;
				break;
			case 34:
				// the pay step lasts at least one second
				long startTime = System.currentTimeMillis();
				payment.pay();
				long endTime = System.currentTimeMillis();
				// Example: if pay() returns after 300 ms, the thread sleeps 700 ms more; at 1000
				// ms or more it does not sleep.
				if((endTime-startTime)<1000){
					Thread.sleep(1000 - (endTime - startTime));
				}
				break;
			case 35:
				PayService.getInstance().shareIep(userId, productId, externalNo, ploy);
				break;
			case 36:
				PayService.getInstance().quickPay(product);
				break;
			case 37:
				PayService.getInstance().loadH5Pay(product, payer, ploy);
				break;
			default:
				break;
			}

			return null;
		}

		@SuppressWarnings("unchecked")
		protected void deliverResult(Void unused) {
			// A null callback is logged under backName instead of being called.
			if(null != callBack){
				callBack.doSucess(result);
			}else{
				TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName, "PayTradeTask");
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			// Every task failure is reported with the fixed code 40100.
			callBack.doFailure( e,40100);
		}

		@Override
		protected void onTaskFinish() {
			// Same test as onPreTask, so a dialog is only dismissed for a task that showed one.
			if(!StringUtils.isEmpty(dialogMessage)){
				dismissProgressDialog(getContext());
			}
		}


		@Override
		protected Object executeTask(Object... params) throws Exception {
			// Bridges BaseTask's untyped hook to runPayStep, which returns null whenever it does
			// not throw.
			return runPayStep(params);
		}
		
		@Override
		protected void onTaskSuccess(Object taskResult) {
			// The cast holds because executeTask only ever returns null.
			deliverResult((Void)taskResult);
		}
	}
	
	/**
	 * Any existing dialog is dismissed if showing and dropped before a new one is built; nothing
	 * is shown while the activity is finishing, and context must be an Activity.
	 */
	private void showProgressDialog(Context context, String dialogMessage, AsyncTask task){
		if(progressDialog != null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		if(progressDialog == null && !((Activity)context).isFinishing()){
			progressDialog = new MProgressDialog(context, dialogMessage, task);
			if(!progressDialog.isShowing() && !((Activity)context).isFinishing()){
				progressDialog.show();
			}
		}
	}
	
	/**
	 * The dialog is dismissed and cleared while it is showing, also when the activity is finishing.
	 * Otherwise the reference is kept until the next showProgressDialog replaces it.
	 */
	private void dismissProgressDialog(Context context){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
