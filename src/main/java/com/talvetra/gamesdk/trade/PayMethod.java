/*
 * Base type for one payment option. Subclasses override getSign, pay, isAvailable, getFeeStr and
 * isRecommand, whose defaults do nothing, report unavailable or return null, and use the protected
 * setters to flag confirmation, async payment or an error. The init state lives in a
 * shared-preferences file, so it outlasts any one instance.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;

import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

abstract class PayMethod{
	protected boolean mNeedConfirm = false;
	protected boolean mIsPayAsync  = false;
	/**
	 * Stays set until resetErrOccured is called, so a caller can check it after getSign or pay.
	 */
	protected boolean mIsErrOccured  = false;
	
	/**
	 * Reads key "init_state" from file "init_sharePreference", defaulting to false when absent.
	 */
	protected boolean getInitState(Context context){
		return SharedPreferencesUtil.getBooleanValueOfFile(context, "init_state", false, "init_sharePreference");
	}
	protected void setInitState(Context context, boolean flag){
		SharedPreferencesUtil.saveValueTOFile(context, "init_state", flag, "init_sharePreference");
	}
	
	protected final void setNeedConfirm(){
		mNeedConfirm = true;
	}
	
	protected final void setAsync(){
		mIsPayAsync = true;
	}
	
	protected final void setErrOccured(){
		mIsErrOccured = true;
	}
	
	protected final void resetErrOccured(){
		mIsErrOccured = false;
	}
	
	public boolean isNeedConfirm(){
		return mNeedConfirm;
	}
	
	public boolean isErrOccured(){
		return mIsErrOccured;
	}
	
	public abstract String getDisplayStr();
	
	public boolean isNeedAsync(){
		return mIsPayAsync;
	}
	
	public void getSign(){
	}
	
	public void pay(){
	}
	
	public boolean isAvailable(){
		return false;
	}
	
	public String getFeeStr(){
		return null;
	}
	
	public boolean isRecommand(){
		return false;
	}


}
