/*
 * Holds string codes used as statistics IDs, click and status types, and payment-method names.
 * Many codes repeat the same short value, so only the constant's name, not its value, tells them
 * apart.
 */
package com.talvetra.gamesdk.contant;

public interface StatisConstant {
    
    //客户端托管ID
    public static final String SSOID="1";
    
    /**
     * SSOID, SSO_CLICK, LOGIN_CLICK_TYPE, LOGIN_CLICK and CHANGE_CLICK all equal "1"; a comparison
     * on value alone cannot tell which one was meant.
     */
    public static final String SSO_CLICK="1";
    
    public static final String SSO_SUCCESS="2";
    
    
    public static final String LOGINID="3";
    
    //客户端托管登陆定义的LoginType
    public static final String LOGIN_SSO_TYPE="9";
    public static final String LOGIN_CLICK_TYPE="1";
    
    public static final String LOGIN_CLICK="1";
    
    public static final String TRADEID="6";
    
    public static final String TRADE_CLICK="3";
    
    //客户端托管弹窗定义的status
    public static final String CHANGE_SHOW_TYPE="8";
    //客户端托管弹窗定义的LoginType
    public static final String CHANGE_SHOW="3";
    
    public static final String CHANGE_CLICK="1";
    
    /**
     * CHANGE_CLICK_ID and CHANGEID are separate values, "4" and "2"; they are not interchangeable
     * with LOGINID "3" or TRADEID "6".
     */
    public static final String CHANGE_CLICK_ID="4";
    public static final String CHANGEID="2";
    
    
    
    
    /**
     * The constants from here down are payment-method names rather than numeric codes; each holds
     * a distinct string.
     */
    public static final String MOMONEY="momo";
    
    //银联woa下单
    public static final String UNION="unionpay";
    
    //银联wap
    public static final String UPAY="upay";
    
    public static final String H5="h5";
    public static final String YOYIPAY="yoyipay";
    
    public static final String OTHER="other";

    //三网支付的支付方式
    public static final String ALIPAY="alipay";
    public static final String MM="sms_mmpay";
    public static final String CMGAME="sms_cm_game";
    public static final String UNIGAME = "unigame";
    public static final String AIDONGMAN = "aidongman";
    public static final String IGAME = "sms_play_cn";
    public static final String WOSTORE = "sms_unipay";
    public static final String STORE189 = "189store";
    
    //信用卡和储蓄卡支付的支付方式
    public static final String CREDITCARD_WEB = "creditcard_web";
    public static final String DEBITCARD_WEB = "debitcard_web";
    public static final String ALIPAY_WEB = "alipay_web";
    public static final String FRIENDPAY = "friendpay";
    
    
}
