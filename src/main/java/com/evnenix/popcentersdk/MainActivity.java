/*
 * Test activity that drives the N0Run SDK wrapper from buttons. onCreate inflates the layout,
 * initializes N0Run with an app id, wires the buttons and sets the orientation; onDestroy hands
 * the activity back to N0Run.SDKDestroy. onClick sends each button id to a handler that opens the
 * user center, logs out, charges with a JSON order, submits role data or fires test intents. SDK
 * results come back through CenterResult, because initUI registers this activity as the center
 * listener.
 */
package com.evnenix.popcentersdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.n0stop.n0base.N0Base;
import com.evnenix.popcentersdk.business.PopSdkListener;
import com.evnenix.popcentersdk.util.XPUtils;
import com.pelrotia.game.gmnn.R;
import com.talvetra.gamesdk.api.MDKMomo;

import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener,PopSdkListener {
	public static String userId = null;
	@Override
	public void CenterResult(String msg) {
		XPUtils.xpPrint("CenterResult-->"+msg);
	}
	public void initUI() {
		try {
		N0Run.setCenterListener(this);
		XPUtils.xpPrint("test1之前");
		XPUtils.xpPrint("R.test1的值： 2131230721");
		// Buttons are found by R.string constants, and onClick compares view ids against the same
		// constants, so both places must change together.
		Button btn1 = (Button) findViewById(R.string.msp_app_name);
		XPUtils.xpPrint("test1之后"+btn1);
		btn1.setOnClickListener(this);
		Button btn2 = (Button) findViewById(R.string.msp_error_title_default);
		btn2.setOnClickListener(this);
		Button btn3 = (Button) findViewById(R.string.msp_action_settings);
		btn3.setOnClickListener(this);
		Button btn4 = (Button) findViewById(R.string.msp_close);
		Button chargebutton =(Button) findViewById(R.string.msp_xlistview_footer_hint_normal);
		chargebutton.setOnClickListener(this);
		Button ubutton =(Button) findViewById(R.string.msp_xlistview_header_hint_normal);
		ubutton.setOnClickListener(this);
		Button qlbutton = (Button) findViewById(R.string.msp_xlistview_header_last_time);
		qlbutton.setOnClickListener(this);
		}catch(Throwable t) {
			t.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.string.msp_app_name) {
			onClickTest1(v);
		} else if (v.getId() == R.string.msp_error_title_default) {
			onClickTest2(v);
		}if (v.getId() == R.string.msp_action_settings) {
			onClickTest3(v);
		}if(v.getId() == R.string.msp_close){
			onClickLogout(v);
		}if(v.getId() == R.string.msp_xlistview_footer_hint_normal){
			onClickChargebutton(v);
		}if(v.getId() == R.string.msp_xlistview_header_hint_normal){
			onClickUbutton(v);
		}if(v.getId() == R.string.msp_xlistview_header_last_time){
			onClickQLbutton(v);
		}
	}
	public void onClickUbutton(View v) {
		N0Run.UserCenter(MainActivity.this,true);
	}
	public void onClickQLbutton(View v) {
	}
	public void onClickLogout(View v) {
		N0Run.UserLogout(MainActivity.this);
	
	}
	public void onClickChargebutton(View v) {
		// All order fields are strings, including price and amount. The object is serialized with
		// toString and passed as one string together with the charge code "0".
		JSONObject chargeInfo = new JSONObject();
		try{
			chargeInfo.put("userid", "123456");
			chargeInfo.put("price", "1");
			chargeInfo.put("currency", "CNY");
			chargeInfo.put("iapname", "com.lequworld.superwarriors.iap_1");
			chargeInfo.put("reserved", "DB$$$0$$$956");
			chargeInfo.put("amount", "100");
			chargeInfo.put("roleid", "956");
			chargeInfo.put("rolename", "孙悟空");
			chargeInfo.put("rolelevel", "99");
			chargeInfo.put("zonename", "游戏一区-逍遥谷");
			chargeInfo.put("type", "test");
			
			chargeInfo.put("appname", "武道大会");
			chargeInfo.put("pname", "钻石");
			chargeInfo.put("pinfo", "游戏内钻石是用来购买物品的交易币");
		}catch(Throwable t){
			t.printStackTrace();
		}
		N0Run.charge(MainActivity.this,"0", chargeInfo.toString(),true);
	}
	
	
	public void onClickTest1(View view) {
		// Sends a broadcast with the screen-on action string and a msg extra, so any receiver
		// registered for that action gets it.
		Intent intent = new Intent("android.intent.action.ACTION_SCREEN_ON");
		intent.putExtra("msg", "hello receiver.");
		sendBroadcast(intent); 
	}

	public void onClickTest2(View view) {
		Uri uri = Uri.parse("tel:" + "10010");
		// ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE permission,
		// otherwise startActivity throws a SecurityException.
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		startActivity(it);
	}
	public void onClickTest3(View view) {
		JSONObject gameParams = new JSONObject();
		try{
			gameParams.put("roleId", "R0010");
			gameParams.put("roleName", "令狐一冲");
			gameParams.put("roleLevel", "99");
			gameParams.put("zoneId", "192825");
			gameParams.put("zoneName", "游戏一区-逍遥谷");	
			gameParams.put("partyName", "");
			gameParams.put("appname", "武道大会");
			gameParams.put("pname", "钻石");
			gameParams.put("pinfo", "游戏内钻石是用来购买物品的交易币");
		}catch(Throwable t){
			t.printStackTrace();
		}
		// Role data goes to N0Run as a JSON string; as with charging, a failed put only drops the
		// fields after it.
		N0Run.SdkSubmitExtendData(gameParams.toString(),MainActivity.this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_friend);
		// Runs before initUI, so N0Run is initialized before any button can call into it.
		N0Run.ngamerun(this, "6017382672-4614167288");
		initUI();
		N0Run.setScreenOrientation(this,false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK's login screen answers here; the SDK finishes the login N0Run started.
		MDKMomo.defaultMDKMomo().loginWithAuth(requestCode, resultCode, data, MDKMomo.defaultMDKMomo().getLoginListener(), this);
	}
	@Override
	protected void onDestroy() {
		XPUtils.xpPrint("my activity");
		N0Run.SDKDestroy(this);
		super.onDestroy();
	}
	public void spjifei(View view){
		startMMPay(view);
		
	}

	public  void startAndPay(View view){
		String userId = "0778761903-0778837366";
		// 3+"" makes the string "3", so chargeInfo becomes
		// payctrl:pay?args=<userId>##3&delayTime=1.
		String chargeCode =3+"";
		String chargeInfo = "payctrl:pay?args="+userId+"##"+chargeCode+"&delayTime=1";
		Log.i("chargeInfo", chargeInfo);
		// Builds the same order string as startMMPay, but passes a null context to runCharge
		// instead of the base context.
		N0Base.runCharge(null, chargeInfo);
		
	

	}
	public  void startMMPay(View view){
		String userId = "0778761903-0778837366";
		String chargeCode =3+"";
		String chargeInfo = "payctrl:pay?args="+userId+"##"+chargeCode+"&delayTime=1";
		Log.i("chargeInfo", chargeInfo);
		N0Base.runCharge(getBaseContext(), chargeInfo);

	}
	
}
