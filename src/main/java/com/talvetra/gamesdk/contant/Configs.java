/*
 * Holds shared constants: six consecutive int codes from 120 to 125, log file-name strings,
 * network-class labels, a preference key name, and one mutable flag.
 */
package com.talvetra.gamesdk.contant;

public class Configs {

    /**
     * Not final, so it can change at run time: MomoCrashReport sets it true at the end of its
     * init, and both the native-library load and Java crash-log saving read it.
     */
    public static boolean DEBUG = false;

    public static final int REQUEST_WEBBIND_ACTIVITY = 120;
    public static final int REQUEST_TIPSACTIVITY = 121;
    public static final int REQUEST_AUHT = 122;
    public static final int POST_VIEW = 123;
    public static final int WEB_SSO_SUCCESS = 124;
    public static final int WEB_SSO_FAIL = 125;


    public static final String LOG_ERROR_PREFIX = "e";
    public static final String LOG_ERROR_FILEEX = "_";

    public static final String NETWORK_CLASS_UNKNOWN = "unknown";
    public static final String NETWORK_CLASS_2G = "2g";
    public static final String NETWORK_CLASS_3G = "3g";
    public static final String NETWORK_CLASS_4G = "4g";

    public static final String IS_LOGINQUICK = "isLoginQuick";
}
