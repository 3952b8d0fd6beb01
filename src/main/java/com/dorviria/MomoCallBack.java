/*
 * Static bridge from Java SDK callbacks into native code: each public on* method forwards to one
 * private native method. Login and user-data callbacks flatten SDK beans into strings, ints,
 * booleans and string arrays, with enums sent as ordinals or flags, so the order of arguments must
 * match the native implementations exactly. Calling any of them before the native library is
 * linked throws UnsatisfiedLinkError.
 */
package com.dorviria;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;

public class MomoCallBack{
	
    /**
     * Sex and user type are sent as enum ordinals, so their numbers follow the SDK enums'
     * declaration order; constellation is sent by getFlag instead. The login token is passed
     * through unchanged.
     */
    public static void onLoginSuccess(MDKPersional mdkPersional, String loginToken) {
    	System.out.println("onLoginSuccess getUserType" + mdkPersional.getUserType().ordinal());
    	nativeLoginSuccess(mdkPersional.getUserId(), mdkPersional.getDisplayName(),
    			mdkPersional.getSign(), mdkPersional.getCity(), 
    			mdkPersional.getConstellation().getFlag(), mdkPersional.getSexType().ordinal(), 
    			mdkPersional.getAge(), mdkPersional.getSmallPhotoUrls(),
    			mdkPersional.getLargePhotoUrls(), mdkPersional.isMomoVip(),
    			mdkPersional.getProfileVersion(),
    			loginToken,
    			mdkPersional.getUserType().ordinal());
      }

    public static void onLoginFail(int nErrorCode) {
        nativeLoginFail();
    }

    public static void onUserLogout() {
        nativeUserLogout();
    }

    /**
     * nType and scoreType come first, so native code gets the request identity with every user.
     * Distance and score are sent as Strings, and isAuthorized fills the native bFriend parameter.
     */
    public static void onLoadUserDataSuccess(MDKUser mdkUser, int nType, String scoreType) {
    	nativeLoadUserData(nType, scoreType, mdkUser.getUserId(), mdkUser.getDisplayName(),
    			 mdkUser.getSign(), mdkUser.getCity(), 
    			 mdkUser.getConstellation().getFlag(), mdkUser.getSexType().ordinal(), 
    			 mdkUser.getAge(), mdkUser.getSmallPhotoUrls(),
                 mdkUser.getLargePhotoUrls(), mdkUser.isMomoVip(),
                 mdkUser.getDistance(), mdkUser.getScore(),
                 mdkUser.isAuthorized()
    			);
    }
    
    /**
     * Sends only the request identity, nType and scoreType, with no user fields.
     */
    public static void onLoadUserDataSuccessed(int nType, String scoreType) {
    	nativeLoadUserDataSuccessed(nType, scoreType);
    }

    /**
     * Forwards both the numeric code and the text, so native code can tell failures apart.
     */
    public static void onLoadUserDataFail(int nType, String scoreType, int errorCode, String strError) {
    	nativeLoadUserDataFail(nType, scoreType, errorCode, strError);
    }
    
    /**
     * Reports the current player's own score, rank and area name for the list named by nType and
     * scoreType.
     */
    public static void onSetMySelfRankData(int nType, String scoreType, float fScore, int nRank, String areaName){
    	nativeSetMySelfRankData(nType, scoreType, fScore, nRank, areaName);
    }

    public static void onRequestAddFriendSuccess() {
    	nativeRequestAddFriendSuccess();
    }
    
    public static void onRequestAddFriendFail() {
        nativeRequestAddFriendFail();
    }

    public static void onRequestShareSuccess() {
    	nativeShareSuccess();
    }
    
    public static void onRequestShareFail() {
        nativeShareFail();
    }

    public static void onSavePhotoSuccess() {
    	nativeSavePhotoSuccess();
    }
    
    public static void onSavePhotoFail() {
        nativeSavePhotoFail();
    }

	public static void onUpdateStart() {
		nativeUpdateStart();
	}
	
	/**
	 * The progress value is passed through unchanged; its range is set by whoever calls this.
	 */
	public static void onUpdating(int nProgress) {
		nativeUpdating(nProgress);
	}

	public static void onUpdateEnd() { 
		nativeUpdateEnd();
	}
	
	public static void onPaySuccess(){
		nativePaySuccess();
	}
	
	public static void onPayFail(){
		nativePayFail();
	}

	/**
	 * bLoadEnd tells native code whether this is the last extra-data result for the request.
	 */
	public static void onGetGameExDataSuccess(String strUserID, String strGameExData, boolean bLoadEnd) {
		nativeGetGameExDataSuccess(strUserID, strGameExData, bLoadEnd);
	}
	
	public static void onGetGameExDataFail() {
		nativeGetGameExDataFail();
	}
	
	public static void onGetDeviceToken(String token){

		nativeSetDeviceToken(token);
	}

	public static void onGetAppVersion(String version){

		nativeSetAppVersion(version);
	}

	public static void onCloseGamePopDlg(){
		nativeCloseGamePopDlg();
	}
	public static void onUpdateGame(String strVersion, String strGameSize, String strUpdateContent) {
		nativeUpdateGame(strVersion, strGameSize, strUpdateContent);
	}
	
	public static void onApplicationActive(boolean bActive){
		nativeApplicationActive(bActive);

	}
	
	/**
	 * The native side must declare exactly this parameter list; constellation receives getFlag,
	 * and the arrays are the SDK's photo URL lists.
	 */
	private native static void nativeLoginSuccess(String userId, String displayName, String sign, String city, int constellation, int genderId, 
			int age, String[] smallProfileUrls, String[] largeProfileUrls, boolean momoVip, int profileVersion,String loginToken,int UserType);
	private native static void nativeLoginFail();
	private native static void nativeUserLogout();
	
	/**
	 * address receives getCity and bFriend receives isAuthorized, so the native parameter names
	 * differ from the fields they carry.
	 */
	private native static void nativeLoadUserData(int nType, String scoreType, String userId, String name, String sign, String address, int constellation, int genderId, 
			int age, String[] smallProfileUrls, String[] largeProfileUrls, boolean isVip, String distance, String strScore, boolean bFriend);
	private native static void nativeLoadUserDataSuccessed(int nType, String scoreType);
	private native static void nativeLoadUserDataFail(int nType, String scoreType, int errorCode, String strMsg);
	private native static void nativeSetMySelfRankData(int nType, String scoreType, float fScore, int nRank, String areaName);
	
	private native static void nativeRequestAddFriendSuccess();
	private native static void nativeRequestAddFriendFail();
	
	private native static void nativeShareSuccess();
	private native static void nativeShareFail();
	
	private native static void nativeSavePhotoSuccess();
	private native static void nativeSavePhotoFail();
	
	private native static void nativeUpdateStart();
	private native static void nativeUpdating(int nProgress);
	private native static void nativeUpdateEnd();

	private native static void nativePaySuccess();
	private native static void nativePayFail();
	
	private native static void nativeSetDeviceToken(String token);
	private native static void nativeSetAppVersion(String version);
	
	private native static void nativeGetGameExDataSuccess(String userId, String strGameEx, boolean bLoadEnd);
	private native static void nativeGetGameExDataFail();
	private native static void nativeCloseGamePopDlg();
	private native static void nativeUpdateGame(String strVersion, String strGameSize, String strUpdateContent);
	private native static void nativeApplicationActive(boolean bActive);

}
