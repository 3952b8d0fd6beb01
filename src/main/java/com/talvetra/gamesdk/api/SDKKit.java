/*
 * Process-wide singleton holding the Context given to init and a GameServer, and answering
 * package, version, market channel, network, screen, cookie and preference questions through that
 * context. The instance methods read the stored context, so init must run before them; the static
 * helpers take their own Activity or Context, except isWifi, which reads the singleton's. Because
 * init refuses to replace a stored Activity with a non-Activity context, the final context depends
 * on the order of init calls.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;

import com.talvetra.gamesdk.log.Log4Android;

import java.util.List;

/**
 * App-wide SDK state: the context given at init and device, network and package facts read
 * through it.
 */
public class SDKKit {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final SDKKit instance = new SDKKit();

    private Log4Android log = new Log4Android(this);
    private Context context;
    private GameServer gameServer;

    private SDKKit() {
    }

    public static SDKKit defaultkit() {
        return instance;
    }

    /**
     * MDKMomo passes the game Activity and MomoCrashReport the application context. An Activity
     * already held is kept, because PhoneReceiver casts getContext() to Activity.
     */
    public void init(Context context) {
        // e.g. init(activity) then init(appContext) keeps the activity, init(appContext) then
        // init(activity) ends with the activity, and a newer Activity replaces an older one.
        if (this.context instanceof Activity && !(context instanceof Activity)) {
            return;
        }
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public int getGameVersion() {
        try {
            // Reads this app's own package; a failed lookup is logged and gives versionCode 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            log.e(e);
            return 0;
        }
    }

    public String getGameVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log.e(e);
            // A failed lookup gives "" instead of a version name.
            return "";
        }
    }

    // e.g. "GameSdk/292 (Android 15; Pixel) game/1.0 market/xiaomi"
    public String getUserAgentStr() {
        // Joins the SDK version, OS release, device model, game versionName and market channel, in
        // that order.
        return "GameSdk/" + MDKMomo.defaultMDKMomo().getSDKVersion()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")"
                + " game/" + getGameVersionName()
                + " market/" + getMarketSource();
    }

    // The channel from the application meta-data "MARKET_SOURCE", "" when absent.
    public String getMarketSource() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Both checks are needed: metaData is null when the application declares no meta-data
            // at all, and the key itself may be absent.
            if (info.metaData != null && info.metaData.get("MARKET_SOURCE") != null) {
                // toString turns a numeric meta-data value into text as well.
                return info.metaData.get("MARKET_SOURCE").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            log.e(e);
        }
        return "";
    }

    // versionCode of the installed Momo client, -1 when it is not installed.
    public int getMomoVersionCode() {
        try {
            // Looks up another package by a fixed name; not being installed is the expected case,
            // so the exception is not logged.
            return context.getPackageManager().getPackageInfo("com.talvetra.momo", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * The installed Momo client's version, which MDKLaunch compares with 98, 113 and 203; -1 when
     * it is not installed. The SDK's own version is MDKMomo.getSDKVersion().
     */
    public int getSdkVersion() {
        return getMomoVersionCode();
    }

    public void setGameServer(GameServer gameServer) {
        this.gameServer = gameServer;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        // Static, but it still depends on init, because it reads the singleton's stored context.
        ConnectivityManager cm = (ConnectivityManager) defaultkit().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected network of TYPE_WIFI counts; mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as not being in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches by process name equal to the package name, so app processes with another
            // name are not counted.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static int getWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    // dp to pixels, e.g. 310 dp at density 2.0 gives 620
    public static int getPixels(float dp, Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Adding 0.5 before the int cast rounds to the nearest pixel: 101 dp at density 1.5 is
        // 151.5, plus 0.5 is 152.0, so 152 rather than a truncated 151.
        return (int) (dp * dm.density + 0.5f);
    }

    public static boolean isLandScape(Context context) {
        // Reads the current resource configuration, so it reflects the orientation in effect now.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void clearCookies(Context context) {
        // Removes every WebView cookie of the app; removeAllCookies runs asynchronously without a
        // callback, and flush writes the cookie store to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    // An intent that opens the url in a browser, null when no app can view it.
    public Intent getDefaultBrowserApp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // MATCH_DEFAULT_ONLY counts only activities that accept the DEFAULT category, which
        // startActivity with this intent needs; a null result means nothing can open the url.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            return null;
        }
        return intent;
    }

    public SharedPreferences getPreference(String name, int mode) {
        // Uses the stored context, so init must have run; mode is a Context MODE_ constant.
        return context.getSharedPreferences(name, mode);
    }
}
