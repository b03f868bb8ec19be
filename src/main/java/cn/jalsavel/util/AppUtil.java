/*
 * Static helpers that log under the tag KSSDK, read device and app details, and send broadcasts
 * confined to this app's package.
 */
package cn.jalsavel.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.Serializable;

/**
 * 应用及设备信息、日志、广播
 */
public class AppUtil {

	private static final String TAG = "KSSDK";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * 设备唯一标识
	 */
	public static String getDeviceId(Context context) {
		// Returns the ANDROID_ID value from secure settings.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppName(Context context) {
		return CommonUtil.toSafeString(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getAppVersion(Context context) {
		try {
			return CommonUtil.toSafeString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info is not found, an empty string is returned instead of throwing.
			return "";
		}
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 发送应用内广播，数据放在"data"中
	 */
	public static void sendAction(Context context, String action, Object data) {
		Intent intent = new Intent(action);
		// setPackage limits delivery to receivers inside this app, such as the chat screen's
		// receiver.
		intent.setPackage(context.getPackageName());
		if (data != null) {
			// Non-null data must be Serializable; any other type fails here with
			// ClassCastException.
			intent.putExtra("data", (Serializable) data);
		}
		context.sendBroadcast(intent);
	}
}
