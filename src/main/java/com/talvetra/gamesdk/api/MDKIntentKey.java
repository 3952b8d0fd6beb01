/*
 * Holds the string keys for Intent extras passed to launched screens, a base SDK version number
 * and a run of integer codes. The class is abstract and has only a private constructor, so its
 * static constants are used directly and never through an instance.
 */
package com.talvetra.gamesdk.api;

/**
 * 界面传输Extra参数
 */
public abstract class MDKIntentKey {
	/**
	 * TOKEN, APPID and APPSECRET are the keys under which MDKLaunch attaches the credentials it
	 * reads from MDKAuthentication.
	 */
	public static final String TOKEN = "token";
	public static final String APPID = "appid";
	public static final String APPSECRET = "appsecret";
	public static final String SDKVERSION = "sdk_version";
	/**
	 * Base for version checks: MDKLaunch adds 13 to it, so opening a group profile needs an
	 * installed SDK version of at least 113.
	 */
	public static final int NEWSDKBASEVERSION = 100;
	public static final String LAUNCHTYPE = "launchType";
	public static final String BACKIDENTIFIER = "backIdentifier";
	public static final String GROUPID = "group_id";
	public static final String USERID = "user_id";
	public static final String ErrorMessage = "emsg";
	public static final String REDIRECTURL = "redirecturl";
	public static final String PROFILE = "profile";
	public static final String IEP_PAY = "iep";
	public static final String PRODUCT_ID = "product_id";
	public static final String TRADE_CHANNEL = "trade_channel";
	/**
	 * These are consecutive codes from 0 through 11 with no duplicates; any code that compares
	 * them relies on this numbering.
	 */
	public static final int AliPay = 0;
	public static final int MomoPay = 1;
	public static final int MMBasePay = 2;
	public static final int MMPay = 3;
	public static final int UniPay = 4;
	public static final int UniBroadbandPay = 5;
	public static final int UPPay = 6;
	public static final int CTEPay = 7;
	public static final int CTEGamePay = 8;
	public static final int YouYiFuPay = 9;
	public static final int UPay = 10;
	public static final int AidongmanPay = 11;
	public static final String PACKAGENAME = "packagename";

	public static final String TRADE_NUMBER = "trade_number";
	
	public static final String TRADE_EXTENDNUMBER = "trade_extendnumber";
	
	
	public static final String TRADE_SIGN = "trade_sign";
	public static final String TRADE_ERROR_MSG = "trade_error_msg";
	public static final String SHARE_FAIL = "share_fail";

	public static final String KEY_SHARE_TYPE = "share_type";
	public static final String KEY_SHARE_SCHEME = "scheme";
	public static final String KEY_SHARE_IMAGE_URL = "imageUrl";
	public static final String KEY_SHARE_SUMM = "summ";
	public static final String KEY_SHARE_CALLBACK = "callback_id";
	public static final String KEY_SHARE_CONTENT = "content";
	private MDKIntentKey() {
	}

}
