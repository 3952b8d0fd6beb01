/*
 * Base class for the SDK's HTTP clients. Subclasses build form maps and call doPost, doGet or
 * doPostWithToken, which go through HttpUtil, turn transport failures into MDKException, and then
 * run parseError so a JSON body with a positive "ec" also becomes an exception. The two-argument
 * doPost and doPostWithToken overloads also catch that exception and, for three specific codes,
 * clear the stored authentication and send a broadcast before rethrowing. Static helpers download
 * images and files, convert between epoch seconds and Date, and turn JSON arrays into String
 * arrays.
 */
package com.talvetra.gamesdk.http;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.QuickSaveAndGetFromFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.security.cert.CertificateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAPI {
    protected static final String ImageHost = "http://img.sdkhost.example";
    /**
     * Copied once when the class loads, so it keeps the value HostConfig.baseUrl had at that
     * moment; GAMEAPIURL, by contrast, is built for each instance.
     */
    protected static String HOST = HostConfig.baseUrl;
    protected Log4Android log = new Log4Android(this);
    /**
     * Prefix for game endpoints, e.g. GAMEAPIURL + "/2/ext/update".
     */
    protected String GAMEAPIURL = HostConfig.baseUrl + "/game";

    /**
     * Plain form post with no files. It delegates to the three-argument overload and, on any
     * MDKException, runs the token-expiry check before rethrowing the same exception.
     */
    protected String doPost(String urlString, Map<String, String> entity) throws MDKException {
        try {
            return doPost(urlString, entity, null);
        } catch (MDKException e) {
            log.i("捕获异常====" + e.getErrorCode());
            handleTokenExpired(e);
            throw e;
        }
    }

    // Clears the stored authorization and broadcasts the token action when the server rejects the token
    private void handleTokenExpired(MDKException e) {
        // Only these three server codes clear authentication; any other code just propagates
        // through the caller's rethrow.
        if (e.getErrorCode() == 30002 ||
                e.getErrorCode() == 30001 ||
                e.getErrorCode() == 30007) {

            // 删除文件
            if (MDKAuthentication.defaultAuthentication().getType().equals("quick")) {
                QuickSaveAndGetFromFileUtil.deleteTokenQuickFile();
            }
            //删除Auth中的信息
            MDKAuthentication.defaultAuthentication().clearAuth();
            log.i(SDKKit.defaultkit().getPackageName() + "com.talvetra.com.TOKEN" + "   action======baseApi");
            // The action is the package name plus ".com.talvetra.com.TOKEN", e.g.
            // "a.b.com.talvetra.com.TOKEN" for package "a.b". Receivers must register for exactly
            // this string.
            Intent it = new Intent(SDKKit.defaultkit().getPackageName() + "." + "com.talvetra.com.TOKEN");
            SDKKit.defaultkit().getContext().sendBroadcast(it);

        }
    }

    /**
     * Multipart overload with no extra headers. Unlike the two-argument form, it does not react to
     * token-expiry codes.
     */
    protected String doPost(String urlString, Map<String, String> formData, FormFile[] files) throws MDKException {
        return doPost(urlString, formData, files, null);
    }

    /**
     * Every POST overload ends here. HttpUtil.post returns the raw body bytes, transport errors
     * are translated, and the decoded body is checked by parseError before it is returned.
     */
    protected String doPost(String urlString, Map<String, String> formData, FormFile[] files, Map<String, String> header) throws MDKException {
        byte[] resultBytes;
        try {
            log.i("urlString: " + urlString);
            resultBytes = HttpUtil.post(urlString, formData, files, header);
        } catch (InterruptedIOException e) {
            throw new MDKException(MDKError.CLIENT_TIMEOUT, "网络请求超时", e);
        } catch (SSLException e) {
            log.i("SSLException e is instance of " + e.getClass() + ", message = " + e.getMessage());
            throw new MDKException(MDKError.CLIENT_SSL, "网络认证失败，请确认手机时间正确", e);
        } catch (MDKException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MDKException(e);
        }

        // Decoded with the platform default charset, which is UTF-8 on Android.
        String result = new String(resultBytes);
        log.i("[urlString] Result : " + result);
        // Throws on a server error code or on a body that is not a JSON object, so callers receive
        // only successful JSON text.
        parseError(result);
        return result;
    }


    /**
     * Same as the three-argument form without files, plus the token-expiry handling. Callers that
     * post files through the three-argument form skip that handling.
     */
    protected String doPostWithToken(String urlString, Map<String, String> formData) throws MDKException {
        try {
            return doPostWithToken(urlString, formData, null);
        } catch (MDKException e) {
            log.i("捕获异常====" + e.getErrorCode());
            handleTokenExpired(e);
            throw e;
        }
    }

    protected String doPostWithToken(String urlString, Map<String, String> formData, FormFile[] files) throws MDKException {
        String result = null;
        // Fails before any network work if there is no local authorization.
        checkAuthToken();

        // The caller's map is modified in place, so any ua, appid or token keys it already held
        // are overwritten. A null map is replaced by a fresh map holding just these three fields.
        if (formData != null) {
            formData.put("ua", SDKKit.defaultkit().getUserAgentStr());
            formData.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
            formData.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
            result = doPost(urlString, formData, files);
        } else {
            Map<String, String> data = new HashMap<String, String>();
            data.put("ua", SDKKit.defaultkit().getUserAgentStr());
            data.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
            data.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
            result = doPost(urlString, data, files);
        }

        return result;
    }

    protected String doGet(String urlString, Map<String, String> data) throws MDKException {
        return doGet(urlString, data, null);
    }

    /**
     * GET counterpart of the core doPost. Neither doGet overload performs token-expiry handling.
     */
    protected String doGet(String urlString, Map<String, String> data, Map<String, String> header) throws MDKException {
        byte[] resultBytes;
        try {
            resultBytes = HttpUtil.get(urlString, data, header);
        } catch (InterruptedIOException e) {
            throw new MDKException(MDKError.CLIENT_TIMEOUT, "网络请求超时");
        } catch (SSLHandshakeException e) {
            throw new MDKException(MDKError.CLIENT_SSL, "网络认证失败，请确认手机时间正确");
        } catch (CertificateException e) {
            throw new MDKException(MDKError.CLIENT_SSL, "网络认证失败，请确认手机时间正确");
        } catch (SSLException e) {
            throw new MDKException(MDKError.CLIENT_SSL, "网络安全验证失败，请稍后重试");
        } catch (Exception e) {
            throw new MDKException(e);
        }
        String result = new String(resultBytes);
        log.i("[urlString] Result : " + result);
        parseError(result);
        return result;
    }


    /**
     * Only a positive "ec" counts as an error; a missing or non-numeric "ec" reads as 0 through
     * optInt and passes. For example, {"ec":30002,"em":"x"} throws MDKException(30002, "x"), which
     * handleTokenExpired then inspects. The MDKException is not a JSONException, so it escapes the
     * catch unchanged. A body that is not a JSON object, such as an empty string or an array,
     * gives CLIENT_JSONFORMAT.
     */
    protected void parseError(String result) throws MDKException {
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("ec") > 0) {
                int errcode = json.optInt("ec");
                String errmsg = json.optString("em");
                throw new MDKException(errcode, errmsg);
            }
        } catch (JSONException e) {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
        }
    }


    /**
     * Buffers the whole response in memory before decoding it. Returns null when the body is empty
     * or BitmapFactory cannot decode it, and disconnects in finally whatever the outcome.
     */
    protected static Bitmap downloadImage(String urlString) throws MDKException {

        HttpURLConnection postConnection = null;
        Bitmap bitmap = null;
        try {
            postConnection = HttpUtil.openConnection(urlString, null, null);
            // 60-second read timeout. A stall longer than that raises an InterruptedIOException,
            // which maps to CLIENT_TIMEOUT below.
            postConnection.setReadTimeout(60 * 1000);
            InputStream is = postConnection.getInputStream();

            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }

                is.close();
                byte[] arr = outStream.toByteArray();
                if (arr != null && arr.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
                }
            } catch (Exception e) {
                throw e;
            }

        } catch (InterruptedIOException e) {
            throw new MDKException(MDKError.CLIENT_TIMEOUT, "网络请求超时", e);
        } catch (Throwable e) {
            throw new MDKException(e);
        } finally {
            if (postConnection != null) {
                postConnection.disconnect();
            }
        }
        return bitmap;
    }


    /**
     * Streams the response into the file in 4 KB chunks, replacing any existing content. It
     * reports no progress; DownLoadHttpManager holds the variant that does.
     */
    protected static void downloadFile(String urlString, File file) throws MDKException {
        HttpURLConnection postConnection = null;
        try {
            postConnection = HttpUtil.openConnection(urlString, null, null);
            postConnection.setReadTimeout(60 * 1000);
            InputStream is = postConnection.getInputStream();

            try {
                OutputStream os = new FileOutputStream(file);
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.close();
                is.close();
            } catch (Exception e) {
                throw e;
            }

        } catch (InterruptedIOException e) {
            throw new MDKException(MDKError.CLIENT_TIMEOUT, "网络请求超时", e);
        } catch (Throwable e) {
            throw new MDKException(e);
        } finally {
            if (postConnection != null) {
                postConnection.disconnect();
            }
        }
    }

    // Converts seconds since the epoch to a Date
    protected static Date toJavaDate(long date) {
        // The input is seconds and Date takes milliseconds, so 1700000000 becomes new
        // Date(1700000000000). Zero or a negative value gives null.
        if (date > 0) {
            try {
                return new Date(date * 1000);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    // Converts a Date to seconds since the epoch
    protected static long toApiDate(Date date) {
        // Integer division drops the milliseconds, e.g. 1500 ms becomes 1. Null gives 0, the value
        // toJavaDate treats as no date.
        if (date != null) {
            try {
                return date.getTime() / 1000;
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * A null array gives an empty array rather than null, so callers can iterate the result
     * without a check.
     */
    protected static String[] toJavaArray(JSONArray jsonArray) {
        String[] javaArray;
        if (jsonArray != null) {
            javaArray = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                javaArray[i] = jsonArray.optString(i);
            }
        } else {
            javaArray = new String[0];
        }
        return javaArray;
    }

    /**
     * Checks only the local isAuthorized state. A token the server no longer accepts shows up
     * later through parseError and handleTokenExpired.
     */
    protected void checkAuthToken() throws MDKException {
        if (!MDKAuthentication.defaultAuthentication().isAuthorized()) {
            throw new MDKException(MDKError.CLIENT_AUTH_UNKNOWN, "权限验证失败");
        }
    }
}
