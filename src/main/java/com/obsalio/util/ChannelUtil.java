/*
 * Resolves a distribution channel name by checking three sources in order: a static field, default
 * shared preferences tied to the app version code, and a scan of the installed APK for a META-INF
 * entry starting with "yxchannel". A value found in the APK is written back to preferences
 * together with the current version code, so an app upgrade makes the saved value stale and forces
 * a rescan. The caller's default is returned when every source yields an empty string.
 */
package com.obsalio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ChannelUtil {

	private static String channel;

	public static String getChannel(final Context context, final String defaultChannel) {
		String result = defaultChannel;
		// The static cache is filled by each lookup below, so later calls in the same process skip
		// both preferences and the zip scan.
		if (!TextUtils.isEmpty(channel)) {
			result = channel;
		} else {
			channel = getPreferencesChannel(context);
			if (!TextUtils.isEmpty(channel)) {
				result = channel;
			} else {
				channel = readChannelFromApk(context, "yxchannel");
				if (!TextUtils.isEmpty(channel)) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("yxchannel", channel);
					editor.putInt("yxchannel_version", getVersionCode(context));
					// commit() writes synchronously, so the channel and its version are stored
					// before this call returns.
					editor.commit();
					result = channel;
				}
			}
		}
		return result;
	}

	/**
	 * Returns "" when the version code can't be read, when no version was saved, or when the saved
	 * version differs from the installed one.
	 */
	private static String getPreferencesChannel(Context context) {
		String result = "";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int verNum = getVersionCode(context);
		if (verNum == -1) {
			result = "";
		} else {
			int savedVerNum = sp.getInt("yxchannel_version", -1);
			if (savedVerNum == -1) {
				result = "";
			} else {
				if (verNum != savedVerNum) {
					result = "";
				} else {
					result = sp.getString("yxchannel", "");
				}
			}
		}
		return result;
	}

	private static String readChannelFromApk(final Context context, final String channelKey) {
		String result = "";
		String path = context.getApplicationInfo().sourceDir;
		String prefix = "META-INF/" + channelKey;
		String entryName = null;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(path);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				entryName = entry.getName();
				// Only the first entry in zip enumeration order whose name starts with the prefix
				// is used.
				if (entryName.startsWith(prefix)) {
					result = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The channel is everything after the first underscore: "META-INF/yxchannel_abc_1" gives
		// "abc_1". A name with nothing after the underscore, or the "" left by a failed scan,
		// gives "".
		String[] resultArray = result.split("_");
		if (resultArray != null && resultArray.length >= 2) {
			result = result.substring(resultArray[0].length() + 1);
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Returns -1 when the package info can't be read; getPreferencesChannel treats that as no
	 * saved channel.
	 */
	private static int getVersionCode(final Context context) {
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = -1;
		}
		return versionCode;
	}

}
