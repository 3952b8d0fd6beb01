/*
 * Builds Intents that open other screens. Three methods target the com.talvetra.momo package for
 * the TIEBA action, user profile and group profile screens. Each first rejects a quick-login user
 * with an MDKException, then rejects an installed SDK version below its own threshold with
 * MDKSupportException. Each finally attaches this app's package name, the app key, secret and auth
 * token from MDKAuthentication, and a fixed version of 292. The other three build explicit Intents
 * for activities inside this SDK without any checks.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvetra.gamesdk.activity.MDKMyQuestionsActivity;
import com.talvetra.gamesdk.activity.MDKPersionalCenterActivity;
import com.talvetra.gamesdk.activity.MDKTipsActivity;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKUserType;

/**
 * 启动MM界面Actiivty的类
 * 
 */
public class MDKLaunch {
	
	/**日志**/
	Log4Android logger = new Log4Android(this);
	
	/**
	 * 获取進入Momoba社区Intent,MDKException
	 * 
	 * @param context
	 * @return intent
	 * @throws MDKException 
	 */
	public Intent getMomobaActivityIntent(Context context) throws MDKException {
		// The guest check runs before the version check, so a quick-login user gets
		// CLIENT_GUEST_USER even when the version is also too old.
		if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
			
			throw new MDKException(MDKError.CLIENT_GUEST_USER, "您还是临时帐号，无法进入陌陌吧");
		}
		// At 98 this is the lowest of the three thresholds: an installed version of 150 passes
		// here and for group profiles (113) but fails the user profile check at 203.
		if (SDKKit.defaultkit().getSdkVersion() < 98) {
			
			throw new MDKSupportException();
		}
		Intent intent = new Intent("com.talvetra.momo.action.TIEBA");
		intent.setPackage("com.talvetra.momo");

		intent.putExtra(MDKIntentKey.PACKAGENAME, context.getPackageName());

		intent.putExtra(MDKIntentKey.APPID, MDKAuthentication
				.defaultAuthentication().getAppKey());
		intent.putExtra(MDKIntentKey.APPSECRET, MDKAuthentication
				.defaultAuthentication().getAppSecret());
		intent.putExtra(MDKIntentKey.TOKEN, MDKAuthentication
				.defaultAuthentication().getAuthToken());
		// Sends a fixed 292, not the installed value read by getSdkVersion above.
		intent.putExtra(MDKIntentKey.SDKVERSION, 292);
		return intent;
	}

	/**
	 * 获取个人中心界面的Intent
	 * 
	 * @param context
	 */
	public Intent getPersionalCenterActivityIntet(Context context){
		
		// Explicit Intent to the SDK's own activity; unlike the methods that target the Momo
		// package, it needs no login or version check.
		return new Intent(context,MDKPersionalCenterActivity.class);
	}
	
	/**
	 * 获取我的问答界面的Intent
	 * @param context
	 */
	public Intent getMyQuestionsActivityIntet(Context context){
		 return new Intent(context,MDKMyQuestionsActivity.class);
	}
	
	/**
	 * 获取提示界面的Intent
	 * @param context
	 * @param isQuickLogin
	 */
	public Intent getTipsActivity(Context context,boolean isQuickLogin){
		
		Intent it = new Intent(context, MDKTipsActivity.class);
		// The key is a literal rather than an MDKIntentKey constant, so whatever reads it must use
		// exactly this spelling.
		it.putExtra("isLoginQuick",isQuickLogin);
		return it;
	}
	

	/**
	 * 获取进入个人用户信息界面的Intent
	 * 
	 * @param userId
	 *            用户id
	 * @param context
	 * @throws MDKException 
	 * @return intent
	 */
  public Intent getUserProfileActivityIntent(String userId,Context context) throws MDKException {
		

    	if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
    		throw new MDKException(MDKError.CLIENT_GUEST_USER, "您还是临时帐号，无法访问个人资料");
		}
	  
    	 // User profiles need the highest installed version of the three, 203 or more.
    	 if (SDKKit.defaultkit().getSdkVersion() < 203) {

			throw new MDKSupportException();
		} 
		Intent intent = new Intent("com.talvetra.momo.action.USERPROFILE");
		intent.setPackage("com.talvetra.momo");

		intent.putExtra(MDKIntentKey.PACKAGENAME, context.getPackageName());

		intent.putExtra(MDKIntentKey.APPID, MDKAuthentication
				.defaultAuthentication().getAppKey());
		intent.putExtra(MDKIntentKey.APPSECRET, MDKAuthentication
				.defaultAuthentication().getAppSecret());
		intent.putExtra(MDKIntentKey.TOKEN, MDKAuthentication
				.defaultAuthentication().getAuthToken());
		
		intent.putExtra(MDKIntentKey.SDKVERSION, 292);
		// userId is attached as given, so a null id becomes a null extra rather than an error
		// here.
		intent.putExtra(MDKIntentKey.USERID, userId);
		return intent;
	}

	/**
	 * 获取群组资料界面的Intent
	 * 
	 * @param groupId
	 *            群id
	 * @param context
	 * @throws MDKException 
	 *             
	 */
	public  Intent getGroupProfileActivityIntent(String groupId,Context context) throws MDKException {
		  if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
			  	throw new MDKException(MDKError.CLIENT_GUEST_USER, "您还是临时帐号，无法访问群组资料");
			}
	      	// NEWSDKBASEVERSION + 13 equals 113, so installed versions of 113 and up pass.
	      	if (SDKKit.defaultkit().getSdkVersion() < MDKIntentKey.NEWSDKBASEVERSION+13) {
	      		logger.d("getGroupProfileActivityIntent MDKSupportException");
	      		throw new MDKSupportException();
			} 
	      	 
	      String dataPrefix = "momochat://talvetra.com?goto=";
	      // For group id 42 the goto part reads [GroupProfile|goto_group_profile|42]. groupId is
	      // concatenated without escaping, and a null id yields the text null.
	      String data = dataPrefix + "[" + "GroupProfile" + "|" + "goto_group_profile" + "|" + groupId + "]";
	      logger.d("data====="+data);
		  Intent intent = new Intent(Intent.ACTION_VIEW);
		  intent.setPackage("com.talvetra.momo");
		  // The target group is selected by this data URI together with ACTION_VIEW, and the id is
		  // also sent separately as the GROUPID extra below.
		  intent.setData(Uri.parse(data));

		intent.putExtra(MDKIntentKey.PACKAGENAME, context.getPackageName());

		intent.putExtra(MDKIntentKey.APPID, MDKAuthentication
				.defaultAuthentication().getAppKey());
		intent.putExtra(MDKIntentKey.APPSECRET, MDKAuthentication
				.defaultAuthentication().getAppSecret());
		intent.putExtra(MDKIntentKey.TOKEN, MDKAuthentication
				.defaultAuthentication().getAuthToken());
		
		intent.putExtra(MDKIntentKey.SDKVERSION, 292);
		intent.putExtra(MDKIntentKey.GROUPID, groupId);
		return intent;
	}

}
