/*
 * Runs a checkout page for one product. onCreate reads the product id and optional trade number,
 * then asks PayTaskRunner for pay info. On success it builds a PaymentManager, and that manager's
 * available and recommended PayMethods fill the recommended row and the grouped rows below it. A
 * row click requests a sign for its PayMethod, and getSignSuccess then starts the pay or first
 * asks for confirmation. product, wallet and ploy are created once in initData and shared by every
 * request; the handler is shared with PaymentManager.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.StatisticsLogHttpManager;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.RegexpUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment chooser page. The flow is: request pay info, build PaymentManager, show the methods, request
 * a sign for the clicked method, then pay. Outcomes leave as "com.talvetra.gamesdk.TRADE" broadcasts
 * whose "action" extra holds the result kind.
 */
public class MDKTradeActivity extends AsyncTaskActivity implements View.OnClickListener, BindAccountDialog.BindPageCallback {
	/** 绑定账号对话框 */
	private BindAccountDialog dialog;
	/**
	 * Required intent extra "key_product_id"; also copied into the failure data given to the trade
	 * callback.
	 */
	private String productId = null;
	/**
	 * Optional; when set it becomes product.extendNumber and is forwarded to the web pay and
	 * friend pay pages.
	 */
	private String tradeNo = null;
	Log4Android logger = new Log4Android(this);

	/** 当前拉取的商品 */
	Product product = null;

	/**
	 * Created in initData, passed to the pay info request and PaymentManager, and sent as the
	 * "key_ploy_id" extra in openFriendPay.
	 */
	Ploy ploy;

	/** 用户的钱包信息 */
	PayerInfo wallet = null;
	/** 可用支付方式 */
	private List<PayMethod> payments = new ArrayList<PayMethod>();

	/** 推荐支付方式 */
	private PayMethod currentPayment = null;



	/**
	 * Stays null until the pay info request succeeds; refreshUi dereferences it, so refreshUi may
	 * only run from payInfoCallback.
	 */
	PaymentManager provider = null;

	// 以下是界面View定义
	private TextView productNameView = null;
	// 推荐布局
	private TextView recommendNameView = null;
	/**
	 * The clickable recommended row; updateRecommendViews shows it only while currentPayment is
	 * non-null.
	 */
	private LinearLayout recommendPayLayout = null;
	private ImageView recommendIcon = null;
	private TextView recommendNameText = null;
	// 其他支付
	// 支付宝
	private LinearLayout alipayLayout = null;
	// 陌陌币
	private LinearLayout momoLayout = null;
	// 银联
	private LinearLayout unionPayLayout = null;
	// 更多支付方式
	private LinearLayout morePayLayout = null;
	// 话费支付
	private LinearLayout callsLayout = null;
	// 好友代付
	private LinearLayout friendPayLayout = null;

	// 其他payment的textview
	// 话费
	private TextView callsText = null;
	// 银联
	private TextView unionPayText = null;
	// 陌陌币
	private TextView momoText = null;
	// 支付宝
	private TextView alipayText = null;

	// 推荐布局
	private LinearLayout recommendLayout = null;
	// 其他支付布局
	private LinearLayout otherLayout = null;

	/**
	 * Shown only when both the recommend section and the other section end up hidden.
	 */
	private TextView emptyText = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread. Cases 1 and 2 forward the Intent carried in obj as a broadcast
		// and keep the page open. Cases 3 and 5 build a fresh Intent and close the page. Case
		// 40325 starts the pay.
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
			{
				// A message without an Intent skips the broadcast but still reaches the bind
				// prompt below.
				if(msg.obj!=null && msg.obj instanceof Intent){
					Intent intentMo = (Intent) msg.obj;
					intentMo.setAction("com.talvetra.gamesdk.TRADE");
					intentMo.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_PAY_SUCCESS);
					intentMo.setPackage(getPackageName());
					sendBroadcast(intentMo);
					
					logger.info("data是否为空 "+msg.obj);
				}
				// Reads dialog, which initDialog sets, and the product's pay_bind_account field.
				dialog.checkBindPrompt(MDKTradeActivity.this, product.pay_bind_account);
			}

			break;
			case 2:
			{
				if(msg.obj!=null && msg.obj instanceof Intent){
					Intent intentMo = (Intent) msg.obj;
					intentMo.setAction("com.talvetra.gamesdk.TRADE");
					intentMo.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_SMS_PAYING);
					intentMo.setPackage(getPackageName());
					sendBroadcast(intentMo);
				}
				dialog.checkBindPrompt(MDKTradeActivity.this, product.pay_bind_account);
			}

			break;
			case 3:
			{
				// The failure broadcast carries only the action extra, unlike cases 1 and 2, which
				// reuse the sender's Intent with its extras.
				Intent intent = new Intent();
				intent.setAction("com.talvetra.gamesdk.TRADE");
				intent.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_PAY_FAILED);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				MDKTradeActivity.this.finish();
			}
			break;
			case 5://用户手动取消
			{
				Intent intentCancel = new Intent();
				intentCancel.setAction("com.talvetra.gamesdk.TRADE");				
				intentCancel.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_CANCELED);
				intentCancel.setPackage(getPackageName());
				sendBroadcast(intentCancel);
				
				finish();
			}
			break;
			case 40325:// 请求签名成功

				// 获取返回的签名信息,进行支付
				logger.info("获取签名成功，进行支付");
				// obj is the PayMethod posted by getSignSuccess; startPay chooses between a direct
				// pay and an async pay request.
				startPay((PayMethod) msg.obj);

				break;
			}
		}
	};
	// 第一个请求，获取支付信息 payments，wallet
	HttpCallBack<Object> payInfoCallback = new HttpCallBack<Object>() {

		@Override
		public void doSucess(Object response, String... string) {
			// The response is not read. PaymentManager is built from the product, wallet and ploy
			// objects that were passed to requestPayinfo.
			provider = new PaymentManager(product, wallet, ploy, handler, MDKTradeActivity.this);
			refreshUi();

		}

		@Override
		public void doFailure(Exception e, int errorCode) {
			// An MDKException with a positive code passes that code through, so code 7 reports 7.
			// A code of 0 or below, or any other exception type, reports 40100; only an
			// MDKException keeps its own message.
			int resultCode;
			String emsg;
			if (e instanceof MDKException) {
				MDKException mdkException = (MDKException) e;
				if (mdkException.getErrorCode() > 0) {
					resultCode = mdkException.getErrorCode();
				} else {
					resultCode = 40100;
				}
				emsg = e.getMessage();
			} else {
				resultCode = 40100;
				emsg = "获取支付信息失败";
			}
			e.printStackTrace();
			Intent data = new Intent();
			data.putExtra("emsg", emsg);
			data.putExtra("product_id", productId);
			// Failure goes to the MDKTrade callback instead of a broadcast, and the page closes
			// because it has nothing to show without pay info.
			MDKTrade.getInstance().getTradeCallBack()
					.doFail(resultCode, data, MDKTradeActivity.this);
			MDKTradeActivity.this.finish();

		}

		@Override
		public void doCancel() {
		}
	};
	// 第二个请求
	HttpCallBack<PayMethod> signCallback = new HttpCallBack<PayMethod>() {

		@Override
		public void doSucess(PayMethod payment, String... strings) {
			onSignSuccess(payment, strings);
		}

		// Delegates to the activity's getSignSuccess, which checks the PayMethod's error and
		// confirm flags.
		public void onSignSuccess(PayMethod payment,String... strings) {
			getSignSuccess(payment);
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			// A sign failure is only logged to the local bug table; the page stays open with no
			// message, so another row can still be clicked.
			DBManager.insertDBbugLog(new BugService("table_bug"), 0,
					"GetSignTask", "51011", error);

		}

		@Override
		public void doCancel() {

		}
	};

	// 第三个请求支付
	HttpCallBack<Object> payCallback = new HttpCallBack<Object>() {

		// An async pay success changes nothing on the page itself.
		@Override
		public void doSucess(Object response, String... string) {

		}

		@Override
		public void doFailure(Exception error, int errorCode) {

			// Failure shows a toast and logs the error, but the page stays open.
			Toast.makeText(MDKTradeActivity.this, "支付失败...", Toast.LENGTH_LONG)
					.show();
			DBManager.insertDBbugLog(new BugService("table_bug"), 0,
					"PayTask", "51012", error);

		}

		@Override
		public void doCancel() {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_trade"));

		// initViews must come first because requestPayInfo attaches listeners to its views.
		// initData must set product, wallet and ploy before requestPayInfo hands them on.
		initViews();
		initData();
		requestPayInfo();
		// Runs after the request has started; the handler's cases 1 and 2 and onActivityResult
		// read dialog.
		initDialog();

	}

	/**
	 * 初始化绑定账号对话框
	 */
	private void initDialog() {

		// The style is looked up by name through MResource, as every resource in this class is.
		dialog = new BindAccountDialog(this, MResource.getIdByName(this, "style", "mdk_update_dialog"));
		dialog.setCallback(this);

	}

	private void initViews() {
		productNameView = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_trade_activity_name"));
		recommendNameView = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_trade_recommand_name_tv"));
		recommendNameText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_trade_activity_recommend_name"));
		recommendIcon = (ImageView) findViewById(MResource.getIdByName(this, "id", "mdk_ic_recommend"));
		recommendPayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_recommand_pay"));
		alipayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_ali"));
		momoLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_momo"));
		unionPayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_upp"));
		morePayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_more"));
		callsLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_calls"));
		friendPayLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_friend"));
		callsText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_include_trade_calls_tv"));
		unionPayText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_include_trade_upp_tv"));
		momoText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_include_trade_momo_tv"));
		alipayText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_include_trade_alipay_tv"));
		recommendLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_activity_recommend"));
		otherLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_activity_other"));
		emptyText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_trade_null"));
	}

	private void initData() {
		productId = getIntent().getStringExtra("key_product_id");
		// An empty id sets result 40105 with an error message and asks the page to close.
		if (StringUtils.isEmpty(productId)) {
			Intent data = new Intent();
			data.putExtra("emsg", "参数错误");
			setResult(40105, data);
			finish();
		}
		tradeNo = getIntent().getStringExtra("key_trade_no");
		product = new Product(productId);
		// Only a non-empty trade number overrides the product's extendNumber.
		if (!StringUtils.isEmpty(tradeNo)) {
			product.extendNumber = tradeNo;
		}
		wallet = new PayerInfo();
		ploy = new Ploy();

	}

	/**
	 * 获取支付信息
	 */
	private void requestPayInfo() {
		try {
			// The request receives product, wallet and ploy, and payInfoCallback later reads those
			// same objects.
			new PayTaskRunner().requestPayinfo(this, payInfoCallback, "获取支付信息,请稍等...", product, wallet, ploy);

		} catch (MDKException e) {
			e.printStackTrace();
		}
		// Listeners are attached right after the request starts, whatever its outcome.
		recommendPayLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		momoLayout.setOnClickListener(this);
		unionPayLayout.setOnClickListener(this);
		morePayLayout.setOnClickListener(this);
		callsLayout.setOnClickListener(this);
		friendPayLayout.setOnClickListener(this);

	}

	// 刷新界面上的payment数据
	private void refreshUi() {

		// Must run first: it fills payments and currentPayment, which every later step reads.
		loadProviderPayments(provider);
		// 设置外部支付的显示
		if (StringUtils.isEmpty(product.morePayUrl)
				|| product.morePayUrl.equals("-1")) {
			morePayLayout.setVisibility(View.GONE);

		} else {
			morePayLayout.setVisibility(View.VISIBLE);
		}
		// 设置好友代付的显示
		if (product.iep_switch == 1) {
			friendPayLayout.setVisibility(View.GONE);
		} else if (product.iep_switch == 2) {
			friendPayLayout.setVisibility(View.VISIBLE);
		}
		updatePaymentIcons();
		updateRecommend();
		// Must run last because it reads the visibility just set on morePayLayout and
		// friendPayLayout. For example, with empty payments and both rows hidden, the other
		// section hides; if currentPayment is also null, emptyText shows.
		updateOtherVisibility();


	}

	private void updateOtherVisibility() {
		// 如果没有推荐支付方式，需要隐藏
		if (currentPayment == null) {
			recommendLayout.setVisibility(View.GONE);
		} else {
			recommendLayout.setVisibility(View.VISIBLE);
		}
		// 如过payments为空，而且没有外部支付和好友代付，隐藏支付
		if (StringUtils.isNullOrEmpty(payments)
				&& morePayLayout.getVisibility() == View.GONE
				&& friendPayLayout.getVisibility() == View.GONE) {
			otherLayout.setVisibility(View.GONE);
		} else {
			otherLayout.setVisibility(View.VISIBLE);
		}

		// 如果推荐支付方式和其他支付方式都为空的情况下，显示空页面
		if (recommendLayout.getVisibility() == View.GONE
				&& otherLayout.getVisibility() == View.GONE) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新推荐支付页面
	 * 
	 */
	private void updateRecommend() {
		updateRecommendViews();

	}

	/**
	 * 更新推荐支付方式的名称及商品名称
	 */
	private void updateRecommendViews() {
		if (currentPayment == null) {
			recommendPayLayout.setVisibility(View.GONE);
			recommendNameView.setVisibility(View.GONE);
		} else {
			recommendPayLayout.setVisibility(View.VISIBLE);
			recommendNameView.setVisibility(View.VISIBLE);
			recommendNameText.setText(currentPayment.getDisplayStr());
		}
		productNameView.setText(product.productName);

	}

	/**
	 * Picks the recommended icon by the runtime class of currentPayment. Classes in the calls
	 * group share one icon, and any unlisted class falls back to the AlipayPay icon.
	 */
	private void updatePaymentIcons() {
		if (currentPayment != null) {
			if (currentPayment instanceof AlipayPay) {
				recommendIcon.setImageResource(MResource.getIdByName(this, "drawable", "mdk_ic_alipay"));
			} else if (currentPayment instanceof MomoPayMethod) {
				recommendIcon.setImageResource(MResource.getIdByName(this, "drawable", "mdk_iv_momo_icon"));
			} else if (currentPayment instanceof UPPay) {
				recommendIcon.setImageResource(MResource.getIdByName(this, "drawable", "mdk_ic_upp"));
			} else if (currentPayment instanceof MMPay || currentPayment instanceof MMBasePay || currentPayment instanceof UnipayPayment|| currentPayment instanceof EgamePayMethod|| currentPayment instanceof TypayPayMethod || currentPayment instanceof YoyiPay|| currentPayment instanceof UPay ||currentPayment instanceof AidongmanPay) {
				recommendIcon.setImageResource(MResource.getIdByName(this, "drawable", "mdk_ic_calls"));
			} else {
				recommendIcon.setImageResource(MResource.getIdByName(this, "drawable", "mdk_ic_alipay"));
			}
			recommendNameText.setText(currentPayment.getDisplayStr());

		}

		// Rows are only made visible here, never hidden, so a row shown earlier stays shown.
		for (int i = 0; i < payments.size(); i++) {
			updatePaymentItem(payments.get(i));
		}

	}

	/**
	 * Several classes map onto the single calls row. When more than one is present, the last one
	 * in payments sets the row's text.
	 */
	private void updatePaymentItem(PayMethod p) {
		if (p instanceof AlipayPay) {
			bindPaymentItem(alipayText, p, alipayLayout);

		} else if (p instanceof MomoPayMethod) {
			bindPaymentItem(momoText, p, momoLayout);

		} else if (p instanceof UPPay) {//UPPay
			bindPaymentItem(unionPayText, p, unionPayLayout);
		} else if ((p instanceof MMPay)||(p instanceof UnipayPayment)||(p instanceof MMBasePay)||(p instanceof TypayPayMethod) ||(p instanceof EgamePayMethod)|| (p instanceof YoyiPay)||(p instanceof UPay) ||(p instanceof AidongmanPay)) {
			logger.info("显示话费支付");
			bindPaymentItem(callsText, p, callsLayout);
		} 
	}

	private void bindPaymentItem(TextView textView, PayMethod payment, LinearLayout layout) {
		textView.setText(payment.getDisplayStr());
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 从PayHelper中加载payments
	 * 
	 * @param provider
	 */
	private void loadProviderPayments(PaymentManager provider) {
		// Cleared first so that a second load does not duplicate entries.
		payments.clear();
		List<PayMethod> list = provider.getAvailablePayments();
		for (PayMethod p : list)
			payments.add(p);
		currentPayment = provider.getRecommendedPayment();
		// 将第一种支付方式作为推荐支付方式
		if (currentPayment == null && payments != null && payments.size() > 0) {
			currentPayment = payments.get(0);
			payments.remove(0);
		}
		logger.debug(payments.size() + "=========");
	}

	/**
	 * 进入网页支付
	 * 
	 */
	private void openWebPay() {

		// The web page receives the app id, URL, product id and trade number, and this page
		// finishes so the web page takes over.
		Intent intent = new Intent(this, MDKWebPayActivity.class);
		intent.putExtra("key_app_id", product.app_id);
		intent.putExtra("key_pay_url", product.morePayUrl);
		intent.putExtra("key_product_id", product.productId);
		intent.putExtra("key_trade_no", tradeNo);
		logger.info("外部交易号为="+tradeNo);
		logger.info("mProduct.morePayUrl=" + product.morePayUrl);
		startActivity(intent);
		finish();
	}

	private void startPay(PayMethod payment) {
		// Methods that need no async step call pay() directly; the others go through
		// PayTaskRunner.requestPay with payCallback.
		if (!payment.isNeedAsync()) {
			payment.pay();
		} else {
			try {
				new PayTaskRunner().requestPay(this, payCallback, "正在支付...", payment);
			} catch (MDKException e) {
				e.printStackTrace();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		String str;
		// Request codes 112 and 122 have their own branches; every other code is read as a
		// "pay_result" string for UPPay.
		switch (requestCode) {
		case 112:// 电信支付结果返回
			// No data (the user backed out) ends the page through message 3, as for UnionPay.
			if (data == null) {
				handler.sendEmptyMessage(3);
				break;
			}
			int payResultCode;
			Bundle bdl = data.getExtras();
			payResultCode = bdl.getInt("resultCode");
			// A resultCode of 0 or 2 counts as success; any other value is logged and sends
			// message 3.
			if (payResultCode != 0 && 2 != payResultCode) {
				DBManager
						.insertDBbugLog("table_bug", 0, "ctepay",
								"51008",
								"天翼空间返回支付失败");
				handler.sendEmptyMessage(3);
			} else {
				String ordersn = bdl.getString("orderSn");// 返回的ordersn
				// The order id goes to every TypayPayMethod in payments and also to currentPayment
				// when it is one, because the recommended method was removed from payments. Each
				// gets its own PayThread so that submitOrder runs off the main thread.
				for (PayMethod payment : payments) {// 遍历找到189支付
					if (payment instanceof TypayPayMethod) {
						((TypayPayMethod) payment).setOrderId(ordersn);
						((TypayPayMethod) payment).notifySuccess();
						new PayThread((TypayPayMethod) payment).start();
					}
				}
				if (currentPayment instanceof TypayPayMethod) {
					((TypayPayMethod) currentPayment).setOrderId(ordersn);
					((TypayPayMethod) currentPayment).notifySuccess();
					new PayThread((TypayPayMethod) currentPayment).start();
				}
			}
			break;
			case 122:
				// Only RESULT_OK hands the returned data to the bind flow.
				if(resultCode==RESULT_OK){
					dialog.bindWithSso(data,this);
				}
				break;
		default:
			logger.info("银联支付结果结束开始");
			if (data == null) {
				handler.sendEmptyMessage(3);
				return;
			}
			str = data.getExtras().getString("pay_result"); 
			logger.info("银联支付返回的结果为 = " + str);
			/* 银联 */
			if (str.equalsIgnoreCase("success")) {
				// As in the 112 branch, both payments and currentPayment are checked, since a
				// recommended UPPay is not in payments.
				for (PayMethod payment : payments) {
					if (payment instanceof UPPay) {
						((UPPay) payment).onPaySuccess();
					}
				}
				if (currentPayment instanceof UPPay) {
					((UPPay) currentPayment).onPaySuccess();
				}
			} else if (str.equalsIgnoreCase("fail")) {
				DBManager.insertDBbugLog("table_bug", 0, "uppay",
						"51004", "银联返回支付失败");
				handler.sendEmptyMessage(3);
			} else if (str.equalsIgnoreCase("cancel")) {
				handler.sendEmptyMessage(3);
			}
		}
		// The UnionPay null-data branch returns before this call.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 销毁 */
	@Override
	protected void onDestroy() {
		/** 取消广播的接收 */
		if (RegexpUtils.regexPayment(this, "AidongmanPay")) {
			// The receiver is unregistered only when regexPayment matches "AidongmanPay" for this
			// context.
			AidongmanPay.unRegisterSMSReceiver();
		}
		super.onDestroy();
	}

/**
 * Calls submitOrder on a background thread; an exception is only printed, so a failed submit posts
 * nothing to the handler.
 */
class PayThread extends Thread{
	TypayPayMethod payment = null;
	PayThread(TypayPayMethod payment){
		this.payment = payment;
	}
	@Override
	public void run()
	{
		try
		{
			payment.submitOrder();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}


	@Override
	public void onClick(View v) {
		// Each row takes the first payment of its class group from payments, uploads a statistic,
		// clears the error flag and requests a sign. The flag must be cleared because
		// getSignSuccess skips errored methods. With no match, the click does nothing.
		if (v == recommendPayLayout) {
			// 点击了推荐支付
			if (currentPayment != null) {
				uploadPayStatistic(currentPayment);
				try {
					currentPayment.resetErrOccured();
					new PayTaskRunner().requestSign(this, signCallback, "获取支付信息...",
							currentPayment);
				} catch (MDKException e) {
					e.printStackTrace();
				}
			}
		} else if (v == alipayLayout) {
			// 支付宝支付
			for (PayMethod p : payments) {
				if (p instanceof AlipayPay) {
					uploadPayStatistic(p);
					try {
						p.resetErrOccured();
						new PayTaskRunner().requestSign(this, signCallback,
								"获取支付信息...", p);
					} catch (MDKException e) {
						e.printStackTrace();
					}

					break;
				}
			}

		} else if (v == momoLayout) {
			// 陌陌币支付
			for (PayMethod p : payments) {
				if (p instanceof MomoPayMethod) {
					uploadPayStatistic(p);
					try {
						p.resetErrOccured();
						new PayTaskRunner().requestSign(this, signCallback,
								"获取支付信息...", p);
					} catch (MDKException e) {
						e.printStackTrace();
					}

					break;
				}
			}

		} else if (v == unionPayLayout) {
			// 银联支付
			logger.info("点击银联支付");
			for (PayMethod p : payments) {
				if (p instanceof UPPay) {
					uploadPayStatistic(p);
					try {
						p.resetErrOccured();
						new PayTaskRunner().requestSign(this, signCallback,
								"获取支付信息...", p);
					} catch (MDKException e) {
						e.printStackTrace();
					}
					break;
				}
			}

		} else if (v == morePayLayout) {
			// Opens the external pay page and closes this one.
			openWebPay();
		}else if (v == callsLayout) {///点击了小额话费支付
			for (PayMethod p : payments) {//遍历找到话费支付
				if ( p instanceof MMPay|| p instanceof MMBasePay||p instanceof UnipayPayment||p instanceof TypayPayMethod || p instanceof EgamePayMethod|| p instanceof YoyiPay|| p instanceof UPay|| p instanceof AidongmanPay) {
					uploadPayStatistic(p);
					try {
						p.resetErrOccured();
						new PayTaskRunner().requestSign(this, signCallback,
								"获取支付信息...", p);
					} catch (MDKException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}else if(v == friendPayLayout){
			//好友代付
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "friendpay");
			openFriendPay();
		}

	}
	/**
	 * 进入好友代付界面 
	 */
	private void openFriendPay() {
		Intent intent = new Intent(this, MDKFrinedsListActivity.class);
		intent.putExtra("appid", product.app_id);
		intent.putExtra("productid", product.productId);
		intent.putExtra("app_trade_no", tradeNo);
		// ploy goes in as an extra, so putExtra must accept its type.
		intent.putExtra("key_ploy_id", ploy);
		logger.info("外部交易号为="+tradeNo);
		startActivity(intent);
		finish();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// Sends the same cancel broadcast as handler case 5.
		Intent intentCancel = new Intent();
		intentCancel.setAction("com.talvetra.gamesdk.TRADE");				
		intentCancel.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_CANCELED);
		intentCancel.setPackage(getPackageName());
		sendBroadcast(intentCancel);
		finish();
		super.onBackPressed();
	}

	public void showAlertDialog(String title, String message, final DialogInterface.OnClickListener positiveListener) {
		// Always shows the negative button.
		showAlertDialog(title, message, positiveListener,true);
		
	}

	public void showAlertDialog(String title, String message, final DialogInterface.OnClickListener positiveListener,boolean isSetNegativeButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				positiveListener.onClick(dialog, which);
			}
		});
		
		if(isSetNegativeButton){
			// The negative button has no listener, so it only dismisses the dialog.
			builder.setNegativeButton("取消", null);
		}
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void getSignSuccess(final PayMethod mPayment) {
		// An errored method stops here with no message. A method without a confirm step posts
		// 40325, and the handler then calls startPay on the main thread.
		if (!mPayment.isErrOccured()) {
				if (!mPayment.isNeedConfirm()) {
					Message msg = new Message();
					msg.what = 40325;
					msg.obj = mPayment;
					handler.sendMessage(msg);
				} else {
					// The check is strict less-than: a getChannel of 50 against a fee of 100 shows
					// the notice, while 100 against 100 shows the confirm dialog.
					if (wallet.getChannel() < product.getCurrentFee(2)) {
						showAlertDialog("提示", "陌陌币余额不足，请选择其他支付方式", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						},false);
					} else {
						String message = "陌陌币余额:" + wallet.getChannel() + "\n确定花费" + mPayment.getFeeStr() + "购买此商品吗?";
						showAlertDialog("提示", message, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startPay(mPayment);
							}
						});
					}
				}
		}
		
	}
	
	/**
	 * Each class maps to one statistic label, and the first matching instanceof wins; a class not
	 * listed uploads nothing.
	 */
	private void uploadPayStatistic(PayMethod payment) {
		if(payment instanceof AlipayPay){
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "alipay");
		}else if(payment instanceof MomoPayMethod){
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "momo");
		}else if(payment instanceof UPPay){
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "unionpay");
		}else if(payment instanceof MMPay){
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "sms_mmpay");
		}else if(payment instanceof MMBasePay){
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "sms_cm_game");
		}else if(payment instanceof UnipayPayment){
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "sms_unipay");
		}else if(payment instanceof EgamePayMethod){
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "sms_play_cn");
		}else if(payment instanceof TypayPayMethod){
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "189store");
		}else if(payment instanceof YoyiPay){
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "yoyipay");
		}else if(payment instanceof UPay){
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "upay");
		}else if(payment instanceof AidongmanPay){
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "aidongman");
		}
	}

	@Override
	public void closePage() {
		// BindAccountDialog callback that closes this page.
		finish();
		
	}

	@Override
	public void gotoBindAccount() {
		// BindAccountDialog callback; the 122 branch of onActivityResult passes a RESULT_OK result
		// back to dialog.bindWithSso.
		MDKMomo.defaultMDKMomo().goBindAuth(this);
	}

}
