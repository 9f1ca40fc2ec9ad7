/*
 * Static helpers for device questions: whether a connected network exists, whether runtime
 * permissions apply, device identifiers, external storage state and whether a package is
 * installed. Each method asks the platform at call time and keeps no state between calls.
 */
package com.obsalio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 网络连接状态, 以及设备与存储相关的工具方法.
 */
public final class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkUnavailable(Context context) {
		return !isNetworkAvailable(context);
	}

	/**
	 * 危险权限从 Android 6.0 (API 23) 起需要运行时申请.
	 */
	public static boolean needsRuntimePermission() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * 新生成的设备标识; 调用方负责保存.
	 */
	public static String getDeviceUuid(Context context) {
		// Ignores context and makes a new random UUID on each call, so a stable id exists only if
		// the caller stores the first one.
		return UUID.randomUUID().toString();
	}

	/**
	 * IMEI; 读不到时 (无权限, 或 Android 10 起不再对普通应用开放) 用 ANDROID_ID.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a SecurityException without the phone permission, is printed
			// and leaves deviceId null, so the ANDROID_ID fallback below runs.
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	@SuppressLint("HardwareIds")
	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// An empty string comes back only when this call throws; otherwise the platform's
			// value is returned as is.
			return wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@SuppressLint("HardwareIds")
	public static String getSerialNumber(Context context) {
		// Reads the Build field directly; context is not used.
		return Build.SERIAL;
	}

	public static boolean isSdcardMounted(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for basic package info only; NameNotFoundException is the only case
			// mapped to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
