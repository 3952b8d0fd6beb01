/*
 * Runs an H5 payment for one product inside a WebView. onCreate reads the intent extras, builds
 * the views and asks PayTaskRunner for pay info. The callback then does one of two things: it
 * POSTs a form to payUrl when a fee exists and the SIM check passes, or it falls back to
 * MDKTrade.getIntent and launches the activity that call returns. The WebViewClient turns URLs
 * under the configured redirect URL into an SMS send, or into a TRADE broadcast followed by
 * finish(). The handler moves callback work onto the main thread, and load() lets the local error
 * page repost the form.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import org.apache.http.util.EncodingUtils;

public class MDKWebH5PayActivity extends AsyncTaskActivity {

	

	/**
	 * Created only in the pay-info success callback, with this activity's handler, so it can post
	 * messages back here.
	 */
	PaymentManager payHelper = null;

	private Log4Android logger = new Log4Android("MDKWebH5PayActivity");
	
	private ProgressBar progressBar = null;
	
	private TextView loadingText = null;

	Product product = null; // 购买的商品

	PayerInfo payer = null; // 付款用户的信息

	Ploy ploy = null;

	private String productId = null;

	private String tradeNo = null;

	/**
	 * The base comes from the gamesdk.server system property, with a built-in fallback. Besides
	 * being the POST target, it identifies the pay page in onReceivedError and onBackPressed.
	 */
	private String payUrl = System.getProperty("gamesdk.server", "https://game.pay.example") + "/charge/sms/cm/pay";

	
	private String appId = null;

	private String token = null;
	
	private WebView webView = null;

	private SmsManager smsManager = null;

	private BroadcastReceiver smsReceiver = null;

	private ProgressBar loadingView = null;
	
	/**
	 * Built on the thread that constructs the activity, the main thread, so WebView work started
	 * from the pay-info callback runs there. Message 11111 posts the pay form and message 11112
	 * requests a fallback intent.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11111: {
				postPayUrl();
				break;
			}
			case 11112: {
				MDKTrade.getInstance().getIntent(productId, tradeNo, intentListener, MDKWebH5PayActivity.this);
				break;
			}
			default:
				break;
			}
		}

	};
	
	/**
	 * On success the fallback intent is tagged with the COMMTRADE flag under KEY_TYPE and started,
	 * and this activity finishes. Cancel and failure only show a toast, so this activity stays
	 * open.
	 */
	private IntentListener intentListener = new IntentListener() {
		
		@Override
		public void onSuccess(Intent intent) {
			intent.putExtra(MDKTradeQuickActivity.KEY_TYPE, MDKTradeType.COMMTRADE.getFlag());
			startActivity(intent);
			finish();
		}
		
		@Override
		public void onCancel() {
			Toast.makeText(MDKWebH5PayActivity.this, "获取intent取消", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFial(Exception e) {
			Toast.makeText(MDKWebH5PayActivity.this, "获取intent失败", Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_webhpay"));
		// finish() inside initParams does not end onCreate, so isFinishing() is checked before any
		// view is looked up or any request is made.
		initParams();
		if (isFinishing()) {
			return;
		}
		initViews();
		
		try {
			PayTaskRunner payRequest = new PayTaskRunner();
			// The result arrives in callBack. An MDKException thrown while starting the request is
			// only printed, so the loading indicator keeps showing.
			payRequest.requestH5Payinfo(this, callBack, "", product, payer, ploy);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}

	private void initParams() {
		productId = getIntent().getStringExtra("key_product_id");
		appId = getIntent().getStringExtra("key_app_id");
		tradeNo = getIntent().getStringExtra("key_trade_no");
		// Only appId and productId are required. tradeNo is not checked, so a missing one is later
		// concatenated as the text "null".
		if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(productId)) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
			finish();
		}
		token = MDKMomo.defaultMDKMomo().getToken();
		product = new Product(productId);
		ploy = new Ploy();
		smsManager = SmsManager.getDefault();
		logger.log("payUrl = " + payUrl +",Product id = " + productId +",App id = " + appId +",mExternalTradeNo = " + tradeNo);
	}

	private void initViews() {
		webView = (WebView) findViewById(MResource.getIdByName(MDKWebH5PayActivity.this, "id", "mdk_activity_webhpay_webView"));
		// The WebView stays hidden until the first onPageFinished, so only the progress bar and
		// its text are visible while the first page loads.
		webView.setVisibility(View.GONE);
		loadingView = new ProgressBar(this);
		setupWebView(webView, loadingView);
		// Exposes this activity to page scripts as mWebViewLoad. On API 17 and later only methods
		// marked @JavascriptInterface, here load(), can be called this way.
		webView.addJavascriptInterface(this, "mWebViewLoad");
		
		progressBar = (ProgressBar) findViewById(MResource.getIdByName(MDKWebH5PayActivity.this, "id", "mdk_activity_webhpay_progressBar"));
		loadingText = (TextView) findViewById(MResource.getIdByName(MDKWebH5PayActivity.this, "id", "mdk_activity_webhpay_textView1"));
		
		showLoading(true);
	}
	
	HttpCallBack<Object> callBack = new HttpCallBack<Object>() {

		@Override
		public void doSucess(Object obj, String... str) {
			payHelper = new PaymentManager(product, payer, ploy, handler, MDKWebH5PayActivity.this);
			// Both checks must hold to use the posted H5 form; otherwise the fallback intent path
			// is taken. The choice is sent as a message rather than acted on here.
			if (isFeeAvailable() && isMobileNetwork()) {
				handler.sendEmptyMessage(11111);
			}else{
				handler.sendEmptyMessage(11112);
			}
		}

		@Override
		public void doFailure(Exception error, int statusCode) {
			error.printStackTrace();
			// The code starts at 40100 with a generic message. An MDKException always replaces the
			// message but replaces the code only when its own code is positive. For example, an
			// error code of 0 keeps 40100 while still using the exception's message.
			int resultCode = 40100;
			String emsg = "获取支付信息失败";
			if (error instanceof MDKException) {
				MDKException mdkEx = (MDKException) error;
				if (mdkEx.getErrorCode() > 0) {
					resultCode = mdkEx.getErrorCode();
				}
				emsg = error.getMessage();
			}

			Intent data = new Intent();
			data.putExtra("emsg", emsg);
			data.putExtra("product_id", productId);
			setResult(resultCode, data);
			finish();
		}

		@Override
		public void doCancel() {
			
		}
	};
	
	private boolean isFeeAvailable() {
		// A fee of -1 for the H5 type means unavailable. Any other value, including 0, counts as
		// available.
		return product.getCurrentFee(Product.TypeH5Pay) != -1;
	}

	// 是否为移动卡
	private boolean isMobileNetwork() {
		boolean returnValue = false;
		// True only when getSimType returns 1. The result decides both the post path and whether
		// sendsms actually sends a message.
		int simType = DeviceInfoUtils.getSimType(MDKWebH5PayActivity.this);
		if (simType == 1) {
			returnValue = true;
			logger.log("为移动卡，返回true");
		}
		return returnValue;
	}

	private void postPayUrl() {
		
	    DeviceIdUtils deviceIdUtils = new DeviceIdUtils(this);
	    String kid = deviceIdUtils.getDeviceIdSP();
	    String sid = deviceIdUtils.getDeviceIdFile();
	    // mid is the lowercased MD5 of the file-stored device id with a fixed suffix appended. kid
	    // is the id stored in preferences and is sent unhashed.
	    String mid = StringUtils.md5(sid + "1602");
		StringBuilder postData = new StringBuilder();
		// Only redirect_uri and ua are URI-encoded; every other value is appended as it is. userid
		// carries product.phoneMsg and phone comes from getPhoneNumber().
		postData.append("redirect_uri=").append(Uri.encode(MDKMomo.defaultMDKMomo().getRedirectUrl())).append("&appid=").append(appId)
				.append("&token=").append(token).append("&productid=").append(productId).append("&app_trade_no=" + tradeNo)
				.append("&client=android&kid=" + kid)
				.append("&mid=" + mid.toLowerCase())
				.append("&version=292&gversion=" + SDKKit.defaultkit().getGameVersion())
				.append("&userid=" + product.phoneMsg)
				.append("&phone=" + getPhoneNumber())
				.append("&ua=" + Uri.encode(SDKKit.defaultkit().getUserAgentStr()));
				
		logger.log("PayUrl = " + payUrl);
		// Reached from the handler and from load(), both of which run on the main thread as
		// WebView calls require.
		webView.postUrl(payUrl, EncodingUtils.getBytes(postData.toString(), "base64"));
	}
	
	
	@JavascriptInterface
    public void load() {
        
        // Bridge methods are called on a WebView background thread, so the repost is queued onto
        // the WebView's own thread.
        webView.post(new Runnable() {

            @Override
            public void run() {
                postPayUrl();
            }
        });
    }

	
	private void setupWebView(WebView webView, View loadingView) {
		// Cookies are cleared and caching is off, so every session reloads the pay page from the
		// server without stored state.
		SDKKit.defaultkit().clearCookies(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				logger.log("提示信息为==" + message);
				builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);

				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();

				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});

				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle("提示").setMessage(message);

				final EditText input = new EditText(view.getContext());
				input.setSingleLine();
				input.setText(defaultValue);
				builder.setView(input).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm(input.getText().toString());
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});

				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
			}
		});
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not handled inside the WebView; the URL is handed to whatever
				// activity handles ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// There are two branches. If the pay page itself failed, a local page is loaded
				// whose button reposts the form. Any other failing URL gets an in-place body whose
				// link points back to that URL.
				if (errorCode == ERROR_HOST_LOOKUP) {
					Toast.makeText(MDKWebH5PayActivity.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MDKWebH5PayActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
				logger.log("failingUrl========" + failingUrl);
				if(!StringUtils.isEmpty(failingUrl) && failingUrl.equals(payUrl)){
				    
				    logger.log("1");
				    DBManager.insertDBbugLog(
                            "table_pageLoadFail", 
                            4, 
                            "7", 
                            errorCode+"",
                            description);
				    // The button's script calls the bridge name registered in initViews, so the
				    // two names must stay identical.
				    String reloadHead = "<head><script type='text/javascript'> function load() { mWebViewLoad.load();} </script></head>";
                    String reloadBody = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><input type='button' value='重新加载' style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  onclick='load()' /></body>";
                    String reloadHtml = "<html>" + reloadHead + reloadBody + "</html>";
                    view.loadDataWithBaseURL(null, reloadHtml, "text/html", "utf-8", failingUrl);
				}else{
				    logger.log("2");
				    // 转义特殊字符，防止拼入脚本时被注入
				    String linkUrl = String.valueOf(failingUrl);
				    String linkScheme = Uri.parse(linkUrl).getScheme();
				    // Only http and https links survive this check. A null failingUrl becomes
				    // "null" with no scheme, and a javascript: URL is also replaced by "#".
				    if (linkScheme == null || !(linkScheme.equalsIgnoreCase("http") || linkScheme.equalsIgnoreCase("https"))) {
				        linkUrl = "#";
				    }
				    // The link sits in a single-quoted attribute inside the double-quoted script
				    // string below. Quotes, backslashes, angle brackets or line breaks would end
				    // either the attribute or the string.
				    String safeUrl = linkUrl.replace("\\", "%5C").replace("\"", "%22")
				            .replace("'", "%27").replace("<", "%3C").replace(">", "%3E")
				            .replace("\r", "%0D").replace("\n", "%0A");
				    String bodyTag = "<body><article><h1 style='text-align: center; margin:40px auto;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article>"
				            + "<a href='" + safeUrl + "' style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; ' " 
				            +  "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'" + "' >重新加载</a></body>";
				    // This rewrites only the body of the current document through a javascript:
				    // URL instead of navigating to a new page.
				    view.loadUrl("javascript:document.body.innerHTML=\"" + bodyTag + "\"");
				}
				// The indicator is hidden in both branches, because onPageFinished may not follow
				// an error.
				showLoading(false);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				logger.log("on page started, url = " + url);
				showLoading(true);
				// Redirect handling also runs here, so a redirect URL is caught even when the load
				// does not pass through shouldOverrideUrlLoading, such as after postUrl. The
				// return value is ignored here.
				handleRedirectUrl(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				logger.log("on page finished, url = " + url);
				webView.setVisibility(View.VISIBLE);
				webView.requestFocus();
				showLoading(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				logger.log("override url loading, url = " + url);
				// Returning true stops the WebView from loading a redirect URL that has been
				// consumed; all other URLs load normally.
				return handleRedirectUrl(url);
			}
		});
	}
	
	private boolean handleRedirectUrl(String url) {
		boolean isRedirect = false;
		// Matching is by prefix against the configured redirect URL; the action query parameter
		// then chooses the branch. For example, redirect?action=fail sends TRADE with action 4,
		// finishes and returns true. A missing or unknown action returns false, so the URL loads.
		if (!StringUtils.isEmpty(url) && url.startsWith(MDKMomo.defaultMDKMomo().getRedirectUrl())) {
			Uri uri = Uri.parse(url);
			String action = uri.getQueryParameter("action");
			if (!StringUtils.isEmpty(action) && action.equals("sendsms")) {
				logger.log("发送信息到移动基地进行登录======");
				// sendsms is consumed even when the SIM check fails, in which case no SMS is sent.
				if(isMobileNetwork()){
				    sendSmsCode();
				}
				isRedirect = true;
			} else if (!StringUtils.isEmpty(action) && action.equals("success")) {
				logger.log("支付成功======");
				Intent data = new Intent();
				data.putExtra("product_id", productId);
				data.putExtra("trade_extendnumber", tradeNo);
				data.setAction("com.talvetra.gamesdk.TRADE");
				// Action code 3 marks success. Failure sends 4 and close sends 7, each along with
				// the product id and trade number.
				data.putExtra("action", 3);
				sendBroadcast(data);

				finish();
				isRedirect = true;
			} else if (!StringUtils.isEmpty(action) && action.equals("fail")) {
				logger.log("支付失败======");
				Intent data = new Intent();
				data.putExtra("product_id", productId);
				data.putExtra("trade_extendnumber", tradeNo);
				data.setAction("com.talvetra.gamesdk.TRADE");
				data.putExtra("action", 4);
				sendBroadcast(data);
				
				finish();
				isRedirect = true;
			} else if (!StringUtils.isEmpty(action) && action.equals("close")) {
				logger.log("支付失败======");
				Intent data = new Intent();
				data.putExtra("product_id", productId);
				data.putExtra("trade_extendnumber", tradeNo);
				data.setAction("com.talvetra.gamesdk.TRADE");
				data.putExtra("action", 7);
				sendBroadcast(data);
				
				finish();
				isRedirect = true;
			}
		}
		return isRedirect;
	}

	private void sendSmsCode() {
		logger.log("发送信息====");
		// The receiver is registered once and reused on later calls, and it is unregistered in
		// onDestroy.
		if (smsReceiver == null) {
			smsReceiver = new SmsSendReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.talvetra.action.smspay.send");
			registerReceiver(smsReceiver, intentFilter);
		}
		// The same action and request code 0 give the same PendingIntent on repeated sends. Only
		// the sent callback is requested; there is no delivery report.
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.talvetra.action.smspay.send"), 0);
		smsManager.sendTextMessage(product.phone, null, product.phoneMsg, sentIntent, null);
		// The counter call runs on a separate thread. Its failure is only printed and does not
		// affect the SMS that was already handed over.
		new Thread() {
			@Override
			public void run() {
				try {
					PayService.getInstance().countSmsCm();
				} catch (MDKException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * The isShown checks make repeated calls with the same flag do nothing. The bar and its text
	 * always change together.
	 */
	private void showLoading(boolean isShow) {
		if (isShow) {
			if (!progressBar.isShown()) {
				progressBar.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
			}
		} else {
			if (progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 短信发送广播接收器
	 */
	private class SmsSendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The result code is the radio outcome of the SMS send, and RESULT_OK means it was
			// sent. Either way the result is only logged.
			int code = getResultCode();
			logger.log(intent.getAction() + ", " + intent.getExtras() + ", resultCode=" + code);
			switch (code) {
			case Activity.RESULT_OK:
				logger.log("发送成功");
				break;
			default:
				logger.log("发送失败");
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		String currentUrl = webView.getUrl();
		logger.log(currentUrl+"===========");
		// Back closes the activity at once when there is no URL, on a blank page, or on any URL
		// containing payUrl. Anywhere else it walks WebView history and falls back to the default
		// only when no history is left.
		if(currentUrl == null || currentUrl.contains(payUrl)||currentUrl.equals("about:blank")){
			logger.log("finish=======");
			finish();
		}else{
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		// The receiver is non-null only after sendSmsCode ran, so it is unregistered only if it
		// was registered.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}


	/**
	 * Returns an empty string when there is no TelephonyManager, no line number, or a number
	 * starting with 000. A 14-character number loses its first three characters; for example, a
	 * three-character country prefix plus 11 digits leaves the 11 digits.
	 */
	public String getPhoneNumber() {
		String phoneNumber = "";
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(tm!=null){
			if(!StringUtils.isEmpty(tm.getLine1Number())){
				if (tm.getLine1Number().startsWith("000")) {
					phoneNumber = "";
				}else{
					phoneNumber = tm.getLine1Number();
				}

				logger.log( phoneNumber.length()+"长度=======");
				if(!StringUtils.isEmpty(phoneNumber)&&phoneNumber.length()==14){
					phoneNumber = phoneNumber.substring(3); //必须是11位标准手机号
					logger.log( phoneNumber.length()+"长度=======" +phoneNumber);
				}
			}
		}
		return phoneNumber;
	}
}
