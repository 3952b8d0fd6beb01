/*
 * Shows a tips screen whose text and button depend on the boolean isLoginQuick extra. Quick-login
 * users are sent to MDKWebBindActivity for a result to bind a phone, while others get a button
 * that opens the client download URL from MDKMomo in a viewer. onActivityResult handles only the
 * bind request: on RESULT_OK it records the quick-login-bound user type and, when data came back,
 * forwards that data to this screen's caller and finishes.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.trade.AsyncTaskActivity;
import com.talvetra.gamesdk.util.MDKUserType;

public class MDKTipsActivity extends AsyncTaskActivity {

	/**
	 * Request code for the bind screen, taken from Configs so its result can be matched in
	 * onActivityResult.
	 */
	public static final int REQUEST_AUHT = Configs.REQUEST_WEBBIND_ACTIVITY;
	private TextView headerText = null;
	private TextView bodyText = null;
	private Button actionButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_tips"));
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle; a missing isLoginQuick key reads as false.
		boolean isQuick = this.getIntent().getExtras().getBoolean("isLoginQuick");
		headerText = (TextView) findViewById(MResource.getIdByName(this, "id", "textView1"));
		bodyText = (TextView) findViewById(MResource.getIdByName(this, "id", "textView2"));
		actionButton = (Button) findViewById(MResource.getIdByName(this, "id", "mdk_tips_button"));
		if (isQuick) {
			headerText.setText("修改资料和访问游戏社区需要:");
			bodyText.setText("1.绑定手机                                      \n2.下载陌陌客户端                          \n3.使用手机号登录陌陌                  ");
			actionButton.setText("绑定手机");
			actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(MDKTipsActivity.this, MDKWebBindActivity.class);
					startActivityForResult(it, REQUEST_AUHT);
				}
			});
		} else {
			headerText.setText("安装陌陌客户端即可:");
			bodyText.setText("1.提高账号安全                  \n2.修改昵称和头像              \n3.访问陌陌吧                      ");
			actionButton.setText("下载陌陌客户端");
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(MDKMomo.defaultMDKMomo().getMomoAPKDownloadUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_AUHT:
				switch (resultCode) {
					case Activity.RESULT_OK:
						MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeQuickLoginBind);
						// The user type is set on any RESULT_OK, but the result is forwarded and
						// this screen closed only when data came back; otherwise the tips screen
						// stays open.
						if (data != null) {
							setResult(RESULT_OK, data);
							MDKTipsActivity.this.finish();
						}

						break;

					default:
						break;
				}
				break;
			default:
				break;
		}
	}
}
