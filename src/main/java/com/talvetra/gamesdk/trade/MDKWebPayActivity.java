/*
 * Shows a payment page in a WebView and turns the page's final redirect into a trade broadcast.
 * onCreate reads the pay URL, product, app and trade numbers from the launching Intent and builds
 * the views. It then installs the WebView's clients and POSTs the order form to the pay URL. Each
 * navigation is matched against the chargecheck address by checkPayResult, which schedules a
 * "com.talvetra.gamesdk.TRADE" broadcast with action 3 for success or 4 otherwise, then closes the
 * activity. The back key sends the same broadcast at once, its action chosen by the shared
 * paySuccess flag.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

/**
 * 网页支付
 */
public class MDKWebPayActivity extends AsyncTaskActivity {

	/** 页面加载 log */
	private Log4Android logger = new Log4Android("MDKWebPayActivity");
	/** 支付页面的URL */
	private String payUrl = null;
	/** 商品的AppId */
	private String appId = null;
	/** 登录用户的token */ 
	private String token = null;
	/** 调用支付页面时传递的商品ID */ 
	private String productId = null;
	/** game server生成的订单号 */
	private String tradeNo = null;

	/** 最外层容器 */
	private RelativeLayout rootLayout = null;
	/** 支付WebView */ 
	private WebView webView = null;
	/** 加载进度条 */ 
	private ProgressBar progressBar = null;
	
	/** 是否需要清除加载的历史 */
	private boolean needClearHistory = true;
	
	/** 支付是否成功 */
	private boolean paySuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The order matters: initViews sends the POST using the fields that initParams fills, so
		// parameters must be loaded before the views are built.
		initParams(); //初始化参数
		initViews(); //初始化layout
		onPostInit(); //收尾工作
	}
	
	/**
	 * 初始化参数
	 */
	private void initParams() {
		payUrl = getIntent().getStringExtra("key_pay_url");
		productId = getIntent().getStringExtra("key_product_id");
		appId = getIntent().getStringExtra("key_app_id");
		tradeNo = getIntent().getStringExtra("key_trade_no"); 
		
		// appId, payUrl and productId are required; tradeNo may be empty, and the success
		// broadcasts then leave out trade_extendnumber.
		if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(payUrl) || StringUtils.isEmpty(productId)) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
			this.finish();
		}
		
		//token也在这里获取
		token = MDKMomo.defaultMDKMomo().getToken();
		
		paySuccess = false;
		
		logger.info("payUrl = "+payUrl+",Product id = "+productId+",App id = "+appId+",mExternalTradeNo = "+tradeNo);
	}
	
	/**
	 * 初始化layout
	 */
	private void initViews() {
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_webpay"));
		rootLayout = (RelativeLayout)this.findViewById(MResource.getIdByName(getApplicationContext(), "id",  "layout_root"));
		webView = (WebView)this.findViewById(MResource.getIdByName(getApplicationContext(), "id", "webview_pay"));
		
		//初始化webview
		progressBar = new ProgressBar(this);
		// The clients are installed before postPayRequest loads the first page, so that page's
		// start and finish events already reach the history clearing and the result check below.
		configWebView(webView, progressBar);
		
		//请求支付页面
		logger.info("初始化成功之后=====");

		// The progress bar is wrapped in a LinearLayout centred in the root RelativeLayout; it is
		// added after the WebView, so it is drawn on top of it.
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(progressParams);
		layout.addView(progressBar);
		rootLayout.addView(layout);
		
		postPayRequest();
	}
	
	/**
	 * 发送支付请求
	 */
	private void postPayRequest() {
		// History is cleared once, after the first page finishes, so the page answering the POST
		// drops out of the WebView's back list.
		needClearHistory = true; //加载第一层页面后, 将其history清除
		logger.info("进入方法======");
		
		// The fields are joined as they are; a null tradeNo or token appears in the body as the
		// text "null".
		String postData = "appid=" + appId + "&token=" + token + "&productid=" + productId + "&app_trade_no=" + tradeNo
				+ "&ua=" + SDKKit.defaultkit().getUserAgentStr();
		logger.info("PayUrl = "+payUrl);
		webView.postUrl(payUrl, EncodingUtils.getBytes(postData, "base64"));
	}
		
	/**
	 * 最后做的一些工作
	 */
	private void onPostInit() {
	}
	
	/**
	 * 配置webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configWebView(WebView webView, final View loadingView) {
		final WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
			}
		});
		
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (errorCode == -2) {
					//Net not work
					Toast.makeText(MDKWebPayActivity.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
				}
				// A static "page not found" notice is written over the document body through a
				// javascript: URL. The second toast then shows whenever a loading view was given,
				// which the only caller always does.
				String data = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article></body>";
				view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");

				if (loadingView != null) {
					Toast.makeText(MDKWebPayActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				logger.info("on page started, url = "+url);
				
				//在页面刚开始load的时候检查一下页面的Url, 如果是支付页面的url则不进行处理;
				//直到以chargecheck开头的页面时, 截获其副参数, 以决定是否支付成功
				if (paySuccess == false)
					checkPayResult(url);
				
				if (loadingView == null)
					return;
				loadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				logger.info("on page finished, url = "+url);
				
				//加载完第一层页面之后清除其历史
				if (needClearHistory) {
					// needClearHistory is true only for the page loaded by postPayRequest, so this
					// runs once per order.
					MDKWebPayActivity.this.webView.clearHistory();
					needClearHistory = false;
				}
				// The bar is hidden when a page finishes. Afterwards payUrl holds the finished
				// page's URL; postPayRequest runs only once, from onCreate, before any page loads,
				// so it never reads this value.
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
				

				//加载完页面之后将当前的URL保存一下
				payUrl = url;
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				logger.info("override url loading, url = "+url);
				
				//在URL刚开始load的时候检查一下页面的Url, 如果是支付页面的url则不进行处理;
				//直到以chargecheck开头的页面时, 截获其副参数, 以决定是否支付成功
				if (paySuccess == false)
					checkPayResult(url); 
				// Returning false lets the WebView load the URL itself. onPageStarted then checks
				// the same URL again, and the paySuccess test stops a success URL from scheduling
				// a second broadcast.
				return false;
			} 
		});
	}
	
	/**
	 * 根据Url判断支付的结果
	 * @param url
	 */
	private void checkPayResult(String url) {
		// Only URLs that start with the server base (system property gamesdk.server, or the
		// built-in default) plus "/chargecheck" count; any other URL leaves the state unchanged.
		// For example, base/chargecheck?result=success schedules action 3, while result=fail or no
		// result parameter schedules action 4.
		if (url.startsWith(System.getProperty("gamesdk.server", "http://www.paycenter.example") + "/chargecheck")) {
			Uri uri = Uri.parse(url);
			String result = uri.getQueryParameter("result");
			if ("success".equals(result)) {
				//支付成功, 延时发送广播通知
				paySuccess = true;
				logger.info("网页支付成功=======");
				// A daemon Timer fires once after 3000 ms. It sends product_id and, if present,
				// trade_extendnumber, then finishes the activity. paySuccess is already true, so
				// later navigations are no longer checked.
				Timer t = new Timer(true);
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						if (MDKWebPayActivity.this != null) {
							Intent intent = new Intent();
							intent.putExtra("product_id", productId);
							if (!StringUtils.isEmpty(tradeNo)) {
								intent.putExtra("trade_extendnumber", tradeNo);
							}
							intent.setAction("com.talvetra.gamesdk.TRADE");
							intent.putExtra("action", 3);
							MDKWebPayActivity.this.sendBroadcast(intent);
							MDKWebPayActivity.this.finish();
						}
					}
				};
				t.schedule(tt, 3000);
				
			} else {
				//支付失败, 延时发送广播通知
				paySuccess = false;
				logger.info("网页支付失败======");
				// On failure paySuccess stays false, so each further chargecheck URL schedules
				// another 3000 ms failure broadcast.
				Timer t = new Timer(true);
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						if (MDKWebPayActivity.this != null) {
							Intent intent = new Intent();
							intent.setAction("com.talvetra.gamesdk.TRADE");
							intent.putExtra("action", 4);
							MDKWebPayActivity.this.sendBroadcast(intent);
							MDKWebPayActivity.this.finish();
						}
					}
				};
				t.schedule(tt, 3000);
			}
		}
	}
	
	/**
	 * 重写返回键, 广播支付结果
	 */
	@Override
	public void onBackPressed() {
		// Back ends the page at once with the current verdict: action 4 with no extras if no
		// success was seen, otherwise action 3 with the same extras as the timer's success
		// broadcast.
		if (paySuccess == false) {
			logger.info("返回键网页支付失败");
			Intent intent = new Intent();
			intent.setAction("com.talvetra.gamesdk.TRADE");
			intent.putExtra("action", 4);
			this.sendBroadcast(intent);
			
		} else {
			logger.info("返回键网页支付成功");
			Intent intent = new Intent();
			intent.putExtra("product_id", productId);
			if (!StringUtils.isEmpty(tradeNo)) {
				intent.putExtra("trade_extendnumber", tradeNo);
			}
			intent.setAction("com.talvetra.gamesdk.TRADE");
			intent.putExtra("action", 3);
			this.sendBroadcast(intent);
		}
		// Finishes in both branches; a timer scheduled before the press still fires later and
		// sends its own broadcast.
		MDKWebPayActivity.this.finish();
	}
}
