/*
 * Decides whether to prompt the player to bind their account, shows that prompt, and sends the
 * bind request. checkBindPrompt reads two preference values that the checkbox in onClick writes,
 * so a one-week opt-out survives restarts. When no prompt is due, it hands control back through
 * BindPageCallback.closePage. The bind button only asks the callback to start binding; bindWithSso
 * then takes the Intent carrying the token, and its success handler dismisses the dialog.
 * setCallback must run first, or the skip paths do nothing.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.WebUtil;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.LoginHttpManager;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

/**
 * 
 * 弹出绑定账号提示框
 * 
 */
class BindAccountDialog extends Dialog implements View.OnClickListener {

	private Button bindButton;

	private CheckBox selectBox;

	private ImageView cancelImage;

	private Log4Android logger = new Log4Android("PayBindAccount");

	private BindPageCallback callback;

	
	public BindAccountDialog(Context context, int theme) {
		super(context, theme);
		// Touches outside the dialog do not close it, so the only exits are the cancel image,
		// which also notifies the callback, and a successful bind.
		this.setCanceledOnTouchOutside(false);
	}

	public void checkBindPrompt(Context ctx, int pretype){
		boolean quietWeekChecked = SharedPreferencesUtil.getBooleanValueOfFile(ctx, "pay_bind_checkbox_key", false,
				"pay_bind_checkbox_filename");
		long quietWeekStart = SharedPreferencesUtil.getLongValueOfFile(ctx, "a_week_key", 0L,
				"a_week_filename");

		// The window is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. Example: if the
		// box was ticked at time T, a check at T+3 days gives 259,200,000, which is below the
		// window, so the prompt is skipped. At T+8 days the prompt shows again. An unticked box
		// always shows it, whatever the stored time.
		if (!quietWeekChecked || (System.currentTimeMillis() - quietWeekStart >= 7 * 24 * 60 * 60 * 1000)) {
			// 如果没有选中“一周之内同设备不再提示”，或者时间已过一周，则弹窗
			if (pretype == 2) {
				inflateLayout(
					MResource.getIdByName(
						SDKKit.defaultkit().getContext(), "layout",
					"mdk_bind_account_hint_layout")
				).show();
			} else {
				if (callback != null) {
					callback.closePage();
				}
			}
		} else {
			if (callback != null) {
				callback.closePage();
			}
		}
	}

	/**
	 * 通过sso认证来绑定
	 */
	public void bindWithSso(Intent data, Activity act) {
		String ssoToken = data.getStringExtra("token");
		logger.info("sso_token ==============" + (ssoToken == null ? "null" : "***"));
		new LoginHttpManager().bind(act, ssoToken, bindCallback);
	}
	
	HttpCallBack<MDKPersional> bindCallback = new HttpCallBack<MDKPersional>() {

		@Override
		public void doSucess(MDKPersional md, String... params) {
			onBindSuccess(md, params);
		}

		public void onBindSuccess(MDKPersional md, String... params) {
			if(SDKKit.defaultkit().getContext() != null){
				Toast.makeText(SDKKit.defaultkit().getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
			}
			WebUtil.sendBindSuccess();
			dismiss();
		}

		@Override
		public void doFailure(Exception exception, int statusCode) {
			// Only an MDKException with code 30020 or 30008 shows a message; every other failure
			// shows nothing and leaves the dialog open.
			if (exception != null && exception instanceof MDKException) {
				MDKException mdkException = (MDKException) exception;
				int errorCode = mdkException.getErrorCode();

				if (errorCode == 30020) {
					Toast.makeText(SDKKit.defaultkit().getContext(),
							"绑定失败，该游客账号已被绑定", Toast.LENGTH_SHORT).show();
				} else if (errorCode == 30008) {
					Toast.makeText(SDKKit.defaultkit().getContext(),
							"绑定失败，陌陌账号已绑定，请更换陌陌账号", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void doCancel() {

		}

	};

	/**
	 * Returns this so the caller can chain show(). findViews must run before bindListeners,
	 * because the listener setup dereferences the view fields that findViews fills.
	 */
	private BindAccountDialog inflateLayout(int layoutid) {
		View view = LayoutInflater.from(this.getContext()).inflate(layoutid,
				null);
		setContentView(view);

		findViews(view);
		bindListeners();

		return this;
	}

	private void bindListeners() {
		bindButton.setOnClickListener(this);
		cancelImage.setOnClickListener(this);
		selectBox.setOnClickListener(this);
	}

	private void findViews(View view) {
		bindButton = (Button) view.findViewById(MResource.getIdByName(
				this.getContext(), "id", "bind_account_btn"));
		cancelImage = (ImageView) view.findViewById(MResource.getIdByName(
				this.getContext(), "id", "bind_cancel_img"));
		selectBox = (CheckBox) view.findViewById(MResource.getIdByName(
				this.getContext(), "id", "bind_account_selected"));
	}

	@Override
	public void onClick(View v) {
		if (v == bindButton) {
			if (callback != null) {
				callback.gotoBindAccount();
			}
		} else if (v == cancelImage) {
			this.dismiss();
			if(callback != null){
				callback.closePage();
			}
		} else if (v == selectBox) {
			// Ticking stores the flag and the current time as the start of the quiet week.
			// Unticking clears only the flag; the stale time is then ignored because
			// checkBindPrompt tests the flag first.
			if (selectBox.isChecked()) {
				SharedPreferencesUtil.saveValueTOFile(
						this.getContext(),
						"pay_bind_checkbox_key",
						true,
						"pay_bind_checkbox_filename");
				SharedPreferencesUtil.saveValueTOFile(
						this.getContext(),
						"a_week_key",
						System.currentTimeMillis(),
						"a_week_filename");
			} else {
				SharedPreferencesUtil.saveValueTOFile(
						this.getContext(),
						"pay_bind_checkbox_key",
						false,
						"pay_bind_checkbox_filename");
			}
		}
	}
	
	protected void setCallback(BindPageCallback callback){
		this.callback = callback;
	}

	/**
	 * 绑定提示页的回调
	 *
	 */
	interface BindPageCallback {
		public void closePage();
		
		public void gotoBindAccount();
	}
}
