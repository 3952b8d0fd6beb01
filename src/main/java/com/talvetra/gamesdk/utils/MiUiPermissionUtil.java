/*
 * Checks whether the app may show floating windows and offers a dialog about enabling that
 * permission. On KitKat and later the check calls AppOpsManager.checkOp through reflection with op
 * 24, the calling uid and the package name. Earlier versions test a bit in the application info
 * flags instead. showOpenPermissionDialog is separate from the check, and its button hands control
 * on to the game-notice request.
 */
package com.talvetra.gamesdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.LoginHttpManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * MIui
 * 权限开启类　一般用来开启浮窗权限
 */
public class MiUiPermissionUtil {
	public static boolean isMiuiFloatWindowOpAllowed(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? checkAppOp(context, 24)
				: (context.getApplicationInfo().flags & 1 << 27) != 0;
	}
	@SuppressLint("InlinedApi")
	private static boolean checkAppOp(Context context, int op) {
		AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		boolean isOpAllowed = false;
		try {
			// The op counts as allowed only when checkOp returns MODE_ALLOWED. Any exception,
			// including the one from invoking a method that failed lookup, leaves the result
			// false.
			isOpAllowed = invokeAppOpsMethod(manager, "checkOp", op, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpAllowed;
	}
	@SuppressLint("NewApi")
	private static int invokeAppOpsMethod(AppOpsManager manager, String methodName, int op, int uid, String packageName) {
		Method method = null;
		try {
			// The method is looked up by name with an (int, int, String) signature. Reflection
			// errors are printed and result keeps its initial 0.
			method = AppOpsManager.class.getMethod(methodName, int.class, int.class, String.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		int result = 0;
		try {
			result = (Integer) method.invoke(manager, op, uid, packageName);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean isMiUiSystem(){
		String manufacturer = Build.MANUFACTURER;
		// Exact, case-sensitive comparison with Build.MANUFACTURER.
		if("Xiaomi".equals(manufacturer)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 弹出开启权限对话框
	 */
	public static void showOpenPermissionDialog(final Activity activity, final HttpCallBack<Object> getGameNoticeCallBack) {
		if (activity == null) {
			return;
		}
		// The style, layout and button id are resolved by name through MResource at run time.
		final Dialog dialog = new Dialog(activity,
				MResource.getIdByName(activity, "style", "mdk_update_dialog"));
		View dialogView = LayoutInflater.from(activity).inflate(
				MResource.getIdByName(activity, "layout", "mdk_miui_permission_layout"), null);

		Button cancelBtn = (Button) dialogView.findViewById(MResource.getIdByName(activity, "id", "btn_rt_cancel"));

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button starts the game-notice request with the caller's callback and then
				// closes the dialog, so the caller's flow resumes from here.
				LoginHttpManager loginHttpManager = new LoginHttpManager();
				loginHttpManager.gameNotice(activity, getGameNoticeCallBack);
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogView);

		// Only outside touches are blocked. The back key can still cancel the dialog, and that
		// path skips the notice request.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
