/*
 * Pairs SharedPreferences file names with a key stored in each file; each KEY constant is meant to
 * be read from the file named by the FILENAME constant beside it.
 */
package com.talvetra.gamesdk.contant;

public class SharedPreferenceConstant {

    /**
     * 保存日软件是否选（一周不在显示）快捷支付选的的SharedPreferences文件名
     */
    public static final String WEEK_SHAREDPREFERENCES_FILENAME = "a_week_filename";
    /**
     * 保存日软件是否选（一周不在显示）快捷支付选的的SharedPreferences文件中的键
     */
    public static final String WEEK_SHAREDPREFERENCES_KEY = "a_week_key";

    /**
     * 保存用户下单后，是否选中绑卡支付的SharedPreferences文件名
     */
    public static final String BINDCHECKBOX_SHAREDPREFERENCES_FILENAME = "pay_bind_checkbox_filename";
    /**
     * 保存用户下单后，是否选中绑卡支付的SharedPreferences文件中的键
     */
    public static final String BINDCHECKBOX_SHAREDPREFERENCES_KEY = "pay_bind_checkbox_key";
}
