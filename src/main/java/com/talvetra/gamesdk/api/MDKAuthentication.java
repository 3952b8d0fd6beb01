/*
 * Holds sign-in state in one shared instance. init sets the app key, redirect URL and scheme. The
 * normal token and its type, a quick token, a time value and a name are each cached in a field and
 * written through to the auth_token SharedPreferences. Getters return the field when it is set and
 * otherwise fall back to preferences; for the quick token and the name they then fall back to a
 * file kept by QuickSaveAndGetFromFileUtil. init must run before any setter or clear method, since
 * those use sharedPreferences, and before init the getters return null or "".
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.QuickSaveAndGetFromFileUtil;
import com.talvetra.gamesdk.utils.StringUtils;

public class MDKAuthentication{
	
	private static MDKAuthentication instance = null;
	
	private String appKey = null;
	private String appSecret = null;
	private String redirectUrl = null;
	private String authToken = null;
	private String authTokenQuick = null;
	private String scheme = null;
	private String type = null;
	private String time = null;
	private MDKUserType userType = MDKUserType.MDKUserTypeUnkown;
	private String name = null;
	
	private Context context = null;
	private SharedPreferences sharedPreferences = null;
	
	private Log4Android log=new Log4Android("MDKAuth");

	public static MDKAuthentication defaultAuthentication() {
		// The instance is created on the first call, and later calls return the same object.
		if (instance == null)
			instance = new MDKAuthentication();
		return instance;
	}
	
	void init(String appkey, String redirectUrl, String scheme,Context appContext) {
		this.appKey = appkey;
		this.redirectUrl = redirectUrl;
		this.scheme = scheme;
		this.context = appContext;
		
		sharedPreferences = context.getSharedPreferences("auth_token", Context.MODE_PRIVATE);
		// With nothing saved, this sets the field to "", so later getAuthToken calls return the
		// cached field without reading preferences.
		authToken = getAuthToken();
		
		log.i("----------------------------");
		log.i("this.scheme===="+this.scheme);
		log.i("----------------------------");
	}
	
	public void setAuthToken(String token,String type) {
		log.d("保存普通token type="+type);
		this.authToken = token;
		this.type = type;
		Editor edit = sharedPreferences.edit();
		edit.putString("key_token", token);
		edit.putString("key_type", type);
		// commit writes synchronously, so the token is stored when this method returns.
		edit.commit();
	}
	
	public void setAuthTokenQuick(String token) {
		this.authTokenQuick = token;
		Editor edit = sharedPreferences.edit();
		edit.putString("key_token_quick", token);
		edit.commit();
		// The file copy is written only when the file has no token yet. Later tokens replace the
		// preference value but not the file.
		if (StringUtils.isEmpty(QuickSaveAndGetFromFileUtil.getTokenFromFile())) {
			QuickSaveAndGetFromFileUtil.writeTokenToFile(token);
		}
	}
	
	public String getAuthTokenQuick() {
		// Lookup order is the field, then key_token_quick, then the file. Values read from
		// preferences or the file are not cached, and before init this returns "".
		if (this.authTokenQuick != null)
			return authTokenQuick;
		if (sharedPreferences == null)
			return "";
		
		String tempToken = sharedPreferences.getString("key_token_quick", "");
		if (StringUtils.isEmpty(tempToken)) {
			tempToken = QuickSaveAndGetFromFileUtil.getTokenFromFile();
		}
		return tempToken;
	}
	
	void clearAuthTokenQuick() {
		this.authTokenQuick = null;
		Editor edit = sharedPreferences.edit();
		edit.remove("key_token_quick");
		edit.commit();
		
		QuickSaveAndGetFromFileUtil.deleteTokenQuickFile();
	}
	
	MDKUserType getUserType() {
		return userType;
	}
	
	public void setUserType(MDKUserType currUserType) {
		userType  = currUserType;
	}
	
	public String getType() {
		if (type != null)
			return type;
		// Before init this returns null; after init it returns "" when nothing was saved.
		if (sharedPreferences == null)
			return null;
		
		return sharedPreferences.getString("key_type", "");
	}
	
	void setTime(String time) {
		this.time = time;
		Editor edit = sharedPreferences.edit();
		edit.putString("key_time", time);
		edit.commit();
	}
	
	public String getTime() {
		if (time != null)
			return time;
		if (sharedPreferences == null)
			return null;
		
		return sharedPreferences.getString("key_time", "");
	}
	
	public void setName(String name) {
		this.name = name;
		Editor edit = sharedPreferences.edit();
		edit.putString("key_name", name);
		edit.commit();
		
		// As with the quick token, the name file is written only while it is empty.
		if (StringUtils.isEmpty(QuickSaveAndGetFromFileUtil.getNameFromFile())) {
			QuickSaveAndGetFromFileUtil.writeNameToFile(name);
		}
	}
	
	void clearName() {
		this.name = null;
		Editor edit = sharedPreferences.edit();
		edit.remove("key_name");
		edit.commit();
		
		QuickSaveAndGetFromFileUtil.deleteNameQuickFile();
	}
	
	public String getName() {
		if (this.name != null)
			return name;
		if (sharedPreferences == null)
			return null;
		
		String tempName = sharedPreferences.getString("key_name", "");
		if (StringUtils.isEmpty(tempName)) {
			tempName = QuickSaveAndGetFromFileUtil.getNameFromFile();
		}
		
		return tempName;
	}
	
	public String getAuthToken(){
		if(this.authToken != null) {
			return this.authToken;
		}else {
			if(sharedPreferences == null) {
				return null;
			}else {
			    log.i("获取token");
				return sharedPreferences.getString("key_token", "");
			}
		}
	}
	
	public void clearAuth(){
		// Token, quick token and type are cleared from memory and preferences. Time, name, user
		// type and the quick-token file are left as they are.
		authToken = null;
		authTokenQuick = null;
		type = null;
		Editor edit = sharedPreferences.edit();
		edit.remove("key_token");
		edit.remove("key_type");
		edit.remove("key_token_quick");
		edit.commit();
	}

	public boolean isAuthorized(){
		// Authorized means getAuthToken is non-empty, so a token saved as "" counts as signed out.
		return !StringUtils.isEmpty(getAuthToken());
	}

	public String getAppKey(){
		return this.appKey;
	}


	public String getAppSecret(){
		return this.appSecret;
	}

	public String getRedirectUrl(){
		return this.redirectUrl;
	}
	
	String getScheme() {
		return this.scheme;
	}
}
