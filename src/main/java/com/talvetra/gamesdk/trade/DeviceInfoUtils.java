/*
 * Static helpers read device and app details: a carrier class from the SIM's operator code, the
 * first usable IPv4 address, the app's version name, the device id and Wi-Fi MAC, and a request
 * signature built from the current appid, user id and a seconds timestamp. The only shared state
 * is the clickAgain flag, which is just stored and read back. Several helpers catch exceptions and
 * fall back to -1, "" or null.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

class DeviceInfoUtils {
	/**
	 * Process-wide flag shared by all callers through isClickAgain and setClickAgain; nothing in
	 * this class acts on it.
	 */
	private static boolean clickAgain = false;
	
	public static String getPlaceholder(){
		return "";
	}
	/**
	 * Returns 1, 2 or 3 by matching the SIM operator code against fixed lists, or -1 when the SIM
	 * is not ready, the operator code is empty, nothing matches or an exception is caught.
	 * Example: "46001" gives 2 and "46005" gives 3.
	 */
	public static int getSimType(Context context){
		int result = -1;
		try
		{
			TelephonyManager tm = (TelephonyManager) context .getSystemService(Context.TELEPHONY_SERVICE);
			if ((tm != null) && (tm.getSimState() == TelephonyManager.SIM_STATE_READY))
			{
				String numericOperator = tm.getSimOperator();
				String simSerial = tm.getSimSerialNumber();
				// Only the first six characters of a non-blank serial are kept, for the prefix
				// test in the first branch.
				if ((simSerial != null) && (simSerial.trim().length() > 0)){
					simSerial = simSerial.substring(0, 6);
				}
				if (!StringUtils.isEmpty(numericOperator)){
					// The branch for 1 is tested first and also accepts the serial prefix
					// "898600", so that prefix yields 1 whatever operator code is present, as long
					// as the code is not empty.
					if ("46000".equals(numericOperator) || "46002".equals(numericOperator) 
					|| "46007".equals(numericOperator) || "898600".equals(simSerial)) {
						result = 1;
					}else if ("46001".equals(numericOperator) || "46006".equals(numericOperator)){
						result = 2;
					}else if ("46003".equals(numericOperator) || "46005".equals(numericOperator)){
						result = 3;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Passes the default MDKMomo's appid and current user id plus getTimestamp() to the native
	 * call and decodes the bytes as UTF-8; if decoding throws, the empty string is returned.
	 */
	public static String getSignature(){
		String signature = "";
		String appid = MDKMomo.defaultMDKMomo().getAppid();
		String currentUserId = MDKMomo.defaultMDKMomo().getCurrentUserId();
		try {
			signature =new String(NativeUtils.nativegetSign(appid,currentUserId,getTimestamp()),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return signature;
	} 
	
	
	/**
	 * Whole seconds since the epoch, truncated by integer division: 12999 ms becomes 12.
	 */
	public static long getTimestamp(){
		  Date date =new Date();  
		  return date.getTime()/1000;
	}
	
	/**
	 * Scans every interface and each of its addresses in enumeration order and returns the first
	 * that is neither loopback nor link-local and whose text form is IPv4; returns null if none
	 * qualifies or any exception is caught.
	 */
	public static String getLocalIpAddress() {  
	       try {  
	           for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
	               NetworkInterface intf = en.nextElement();  
	               for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
	                   InetAddress inetAddress = enumIpAddr.nextElement();  
	                   String ipAddress=inetAddress.getHostAddress();  
	                   if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && InetAddressUtils.isIPv4Address(ipAddress)) {  
	                       return ipAddress;  
	                   }  
	               }  
	           }  
	       } catch (Exception e) {}  
	       return null;  
	   } 
	
	public static String getAppVersionName(Context context){
		 String version = "";
	        try {
	            // Reads the versionName of this app's own package; on any exception the empty
	            // string is returned.
	            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
	                    PackageManager.GET_CONFIGURATIONS);
	            version = info.versionName;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return version;
	}
	
	public static String getImei(Context context){
		 TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 return telephonyManager.getDeviceId();
	}
	
	public static String getMacAddress(Context context){
		 WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	     WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	public static boolean isClickAgain() {
		return clickAgain;
	}

	public static void setClickAgain(boolean clickAgain) {
		DeviceInfoUtils.clickAgain = clickAgain;
	}

}
