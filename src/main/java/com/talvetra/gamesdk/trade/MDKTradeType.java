/*
 * Trade modes carry integer flags sent through KEY_TYPE, and the ACTION_ codes are stored under
 * the "action" extra of trade broadcasts.
 */
package com.talvetra.gamesdk.trade;

public enum MDKTradeType {

    /**
     * Flag 1 makes the quick-pay screen use Theme_NoDisplay and hide its layout.
     */
    COMMTRADE(1),
    QUICKTRADE(2),
    H5TRADE(3),
    ;

    private int flag;

    public int getFlag() {
        return flag;
    }

    MDKTradeType(int flag) {
        this.flag = flag;
    }

    protected static final String ACTION = "action";

    protected static final int ACTION_FRIEND = 1;

    protected static final int ACTION_SMS_PAYING = 2;
    
	protected static final int ACTION_PAY_SUCCESS = 3;

	protected static final int ACTION_WEB_FAILED = 4;

    protected static final int ACTION_PAY_FAILED = 5;
    
	protected static final int ACTION_PARAMS = 6;
	
	protected static final int ACTION_CANCELED = 7;

}
