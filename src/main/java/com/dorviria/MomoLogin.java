/*
 * Drives MDKMomo login and MDKTrade payment for a single Activity and reports each outcome to
 * MomoCallBack's static methods. Login starts in onDoLoginTask, which may show the shared progress
 * dialog and passes loginListener to the SDK. Results reach that listener either directly or
 * through onActivityResult, which hands MDKMomo.REQUEST_AUHT results to loginWithAuth with the
 * same listener. Payment starts in buyPayment with tradeCallBack, and REQUESTCODE_PAY results are
 * decoded in onActivityResult. The host Activity must forward its onActivityResult calls here for
 * either result path to run.
 */
package com.dorviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baiyou.BullFight.BullFight;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.trade.MDKTrade;
import com.talvetra.gamesdk.trade.MDKTradeType;
import com.talvetra.gamesdk.trade.TradeIntentCallBack;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKVipType;
import com.dorviria.synctask.BaseTask;

import java.util.HashSet;
import java.util.Set;

public class MomoLogin {

	final static int REQUESTCODE_AUTH = 10001;
	/**
	 * Compared against the request code in onActivityResult to pick out payment results.
	 */
	final static int REQUESTCODE_PAY = 10002;	
	
	/**
	 * Set once by the constructor and used as the context for every dialog, toast and SDK call.
	 */
	Activity m_activity = null;
	/**
	 * Created only when MDKMomo reports the client installed. Every loginListener outcome
	 * dismisses a showing dialog and sets this back to null, so the next login builds a new one.
	 */
	ProgressDialog m_ProgressDialog = null;

	
	public MomoLogin(Activity activity) {
		m_activity = activity;
	}
	
	//登录成功的回调
	public void onLoginSuccess(MDKPersional personal,String loginToken) {
		// MomoCallBack is told first, then BullFight.loginCallbackAlin gets an empty first
		// argument, the user id and 0.
		MomoCallBack.onLoginSuccess(personal,loginToken);
		BullFight.loginCallbackAlin("", personal.getMUserId(), 0);
	}
	
	public void onLoginFail(int code) {
		MomoCallBack.onLoginFail(code);
	}
	
	public void onDoLoginTask() {
		boolean isInstall = MDKMomo.defaultMDKMomo().isMomoInstalled();
		// The dialog is built only when the client is installed, but a dialog left from an earlier
		// call is shown again either way; login is always requested.
		if(isInstall && m_ProgressDialog == null) {
			m_ProgressDialog = new ProgressDialog(m_activity);
			m_ProgressDialog.setMessage("正在登录，请稍等");
		}
		if(m_ProgressDialog != null) {
			m_ProgressDialog.show();
		}
		MDKMomo.defaultMDKMomo().login(m_activity,loginListener);
	}
	
	public void onAppBecomeActiveTask() {
		// A new task is created per call, and its error handler clears authorization when the
		// token has expired or is invalid.
		AppBecomeActiveTask becomeActiveTask = new AppBecomeActiveTask(m_activity);
		becomeActiveTask.execute();
	}
	
	
	public void onRequestMomoLogin() {
		onDoLoginTask();
	}

	
	public void onRequestMomoBinging() {
		MDKMomo.defaultMDKMomo().goBindAuth(m_activity);
	}
	
	
	//清空授权
	public static void clearAuth() {
		// Static, so it touches no instance state; the progress dialog and listeners are left as
		// they are.
		MDKMomo.defaultMDKMomo().logout();
	}
	
	/**
	 * Shared by the first login, the reauthorize retry below and loginWithAuth, so all three
	 * report through the same branches.
	 */
	private HttpCallBack<MDKPersional> loginListener = new HttpCallBack<MDKPersional>() {

		@Override
		public void doSucess(final MDKPersional response,String... args) {
			
			String login_code = "";
			// The login code is the first extra argument, or an empty string when the SDK passes
			// none.
			if(args.length > 0) {
				login_code = args[0];
			}
			
			System.out.println("login_code="+login_code+"  =======,vip="+(response.getMomoVipLevel()==MDKVipType.Non?true:false));
			onLoginSuccess(response, login_code);

			
			//打开推送别名设置
			Set<String> strTags = new HashSet<String>();
			// The user id serves as both the push alias and the only tag.
			strTags.add(response.getUserId());
			JPushInterface.setAliasAndTags(m_activity, response.getUserId(), strTags);
			
			// A dialog that exists but is not showing stays non-null here.
			if(m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
				m_ProgressDialog = null;
			}

		}
		
		@Override
		public void doCancel() {
			showToast("登录取消");
			if(m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
				m_ProgressDialog = null;
			}
			// Cancelling reports code 4, the same code the failure paths use.
			onLoginFail(4);
		}

		@Override
		public void doFailure(Exception e, int errorCode) {
			showToast("登录失败");
			if(m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
				m_ProgressDialog = null;
			}
			//提示登录失败
			if(e instanceof MDKException) {
				MDKException el = (MDKException)e;
				// An expired or invalid token opens a dialog that cannot be dismissed without a
				// button: cancel reports code 4, and reauthorize logs out and starts login again
				// with this listener, so that result comes back into these same methods.
				if(el.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED || el.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE) {
					new AlertDialog.Builder(m_activity)
					.setTitle("提示")
					.setMessage("token已过期或无效，是否立即重新授权？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//取消重新授权
							MomoLogin.this.onLoginFail(4);
						}
					})
					.setPositiveButton("重新授权", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MDKMomo.defaultMDKMomo().logout();
							MDKMomo.defaultMDKMomo().login(m_activity, loginListener);
						}
					}).setCancelable(false)
					.show();
					
					
				}else {
					// Any other MDKException reports code 4 and shows the exception's own message.
					MomoLogin.this.onLoginFail(4);
					Toast.makeText(m_activity, el.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else {
				// Exceptions of other types report code 4 with a generic message.
				MomoLogin.this.onLoginFail(4);
				Toast.makeText(m_activity, "登录失败", Toast.LENGTH_SHORT).show();								
			}
		}
	};
	
	
	
	/**
	 * 判断是否支持游戏SDK
	 * 
	 * @return
	 */
	private boolean checkSupportSDK() {
		// Returns true when MDKMomo supports the game SDK. Otherwise it returns false at once and
		// shows a dialog whose wording depends on whether the client is installed; both buttons
		// report code 3, and the positive one also opens the SDK's APK download URL with
		// ACTION_VIEW.
		boolean support = false;
		boolean supportSDK = MDKMomo.defaultMDKMomo().isSupportGameSDK();
		if (supportSDK == false) {
			boolean isInstall = MDKMomo.defaultMDKMomo().isMomoInstalled();
			String msg = "";
			String btn = "";
			if (isInstall) {
				msg = "你的陌陌版本过低，无法使用陌陌号登录。是否立即下载新版";
				btn = "下载";
			} else {
				msg = "你当前未安装陌陌客户端，无法使用陌陌号登录。是否立即下载安装";
				btn = "下载";
			}
			new AlertDialog.Builder(m_activity)
					.setTitle("提示")
					.setMessage(msg)
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									onLoginFail(3);
								}
							})
					.setPositiveButton(btn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri.parse(MDKMomo
											.defaultMDKMomo()
											.getMomoAPKDownloadUrl());
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									m_activity.startActivity(intent);
									onLoginFail(3);
                                    
								}
							}).setCancelable(false).show();
		} else {
			support = true;
		}

		return support;
	}

	private void showToast(String msg) {
		Toast.makeText(m_activity, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs MDKMomo.appBecomeActive through BaseTask and returns no result.
	 */
	private class AppBecomeActiveTask extends BaseTask {

		public AppBecomeActiveTask(Context context) {
			super(context);
		}

		@Override
		protected Object executeTask(Object... params) throws MDKException {
			MDKMomo.defaultMDKMomo().appBecomeActive();
			return null;
		}

		@Override
		protected void onTaskSuccess(Object result) {
			super.onTaskSuccess(result);
		}

		@Override
		protected void onTaskError(MDKException e) {
			// Only the two token errors clear authorization; every other error is ignored.
			if (e.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED
					|| e.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE) {
                clearAuth();
			}
		}

	}

	/**
	 * activity 返回结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		
		// The two checks are separate ifs, so a code matching both would run both branches.
		if(requestCode == MDKMomo.REQUEST_AUHT) {
			MDKMomo.defaultMDKMomo().loginWithAuth(requestCode, resultCode, data, loginListener,m_activity);
		}

		if (requestCode == REQUESTCODE_PAY) {
			// RESULT_OK and the SERVER_PAYING code (friend pays) both count as success.
			// RESULT_CANCELED fails with a fixed toast, and any other code fails after showing the
			// "emsg" extra, or a generic message when no data came back.
			if (resultCode == Activity.RESULT_OK) {// 支付成功
				MomoCallBack.onPaySuccess();
			}
			else if (resultCode == Activity.RESULT_CANCELED) {// 支付取消
				Toast.makeText(m_activity.getApplicationContext(), "用户放弃支付", Toast.LENGTH_SHORT).show();
				MomoCallBack.onPayFail();
			} 
			else {
				if (resultCode == MDKError.SERVER_PAYING) {// 好友代付
					MomoCallBack.onPaySuccess();
				} 
				else {
					if (data != null) {
						String emsg = data.getStringExtra("emsg");
						Toast.makeText(m_activity.getApplicationContext(), emsg, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(m_activity.getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
					}
				
					//支付失败
					MomoCallBack.onPayFail();
				}
			}
		}
	}
	
	/**
	 * 陌陌交易
	 * @param goodsID  商品id
	 * @param tradeNo 订单id
	 */
	public void buyPayment(String goodsID,String tradeNo) { //goodsID 商品id, tradeNo 订单id
		
		try {
			//陌陌交易
			MDKTrade.getInstance().gotoPay(goodsID, tradeNo, MDKTradeType.COMMTRADE, tradeCallBack,m_activity);
		} catch (Exception e) {
			// Every exception is caught and printed; only an MDKException also shows its message.
			if(e instanceof MDKException) {
				Toast.makeText(m_activity, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			e.printStackTrace();
		}
	}
	
	TradeIntentCallBack tradeCallBack = new TradeIntentCallBack() {

		@Override
		public void doSuccess(Intent data, Context context) {
			// Success is reported before the extras are read. A missing trade_channel reads as -1,
			// and since the switch has only a default branch, every channel takes the same logging
			// path.
			MomoCallBack.onPaySuccess();
			int trade_channel ;
			String money_number = data.getStringExtra("trade_number");

			trade_channel = data.getIntExtra("trade_channel", -1);

			switch (trade_channel) {
			default:

				Log.d("goto", money_number + " ========");
				String extendNumber = data
						.getStringExtra("trade_extendnumber");

				
			}

		}

		@Override
		public void doCancel() {

		}

		@Override
		public void doFail(int errorCode, Intent data, Context context) {
			// Failure is always reported first, whatever the error code. Code 0 means the user
			// gave up, SERVER_PAYING only reads extras, and CLIENT_WEB_PAY_FAIL gets its own
			// toast.
			MomoCallBack.onPayFail();
			if (errorCode == 0) {
				Log.d("GotoPayItem", "用户主动放弃了交易");

				Toast.makeText(context.getApplicationContext(), "用户主动放弃",
						Toast.LENGTH_SHORT).show();
			} else if (errorCode == MDKError.SERVER_PAYING) {
				String itemid = data.getStringExtra("product_id");
				String money_number = data
						.getStringExtra("trade_number");

				String extendNumber = data
						.getStringExtra("trade_extendnumber");

			} else if (errorCode == MDKError.CLIENT_WEB_PAY_FAIL) {
				Toast.makeText(context.getApplicationContext(), "网页支付失败",
						Toast.LENGTH_LONG).show();
			} else if (errorCode == MDKError.CLIENT_FRIEND_TRADE) {
				// For a friend-paid trade, "-1" shows nothing, "0" shows a cancel toast and any
				// other value shows a failure toast.
				String result = data.getStringExtra("iep");

				if (result.equals("-1")) {

				} else if (result.equals("0")) {
					Toast.makeText(context.getApplicationContext(), "好友代付取消支付",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context.getApplicationContext(), "好友代付支付失败",
							Toast.LENGTH_SHORT).show();
				}
			} else if (data != null) {

				String emsg = data.getStringExtra("emsg");
				Toast.makeText(context.getApplicationContext(), emsg,
						Toast.LENGTH_LONG).show();
			} else {

				Toast.makeText(context.getApplicationContext(), "支付失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	};
}
