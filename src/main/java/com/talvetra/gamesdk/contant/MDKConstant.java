/*
 * Defines action name strings, each with a distinct value, naming events such as update finish or
 * skip, token, logout, bind success or failure, and trade.
 */
package com.talvetra.gamesdk.contant;

public class MDKConstant {
    public static final String ACTION_UPDATE_FINISH = "com.talvetra.com.HTTPFINISH";
    public static final String ACTION_UPDATE_DONT = "com.talvetra.com.DONTUPDATE";
    public static final String ACTION_TOKEN = "com.talvetra.com.TOKEN";
    public static final String ACTION_LOGOUT = "com.talvetra.com.LOGOUT";
    public static final String ACTION_BIND_SUCCESS = "com.talvetra.com.bind.SUCCESS";
    public static final String ACTION_BIND_FAIL = "com.talvetra.com.bind.FAIL";

    /**
     * Uses a different prefix from the six constants above, so a filter written for those prefixes
     * does not match it.
     */
    public static final String ACTION_TRADE = "com.talvetra.gamesdk.TRADE";

}
