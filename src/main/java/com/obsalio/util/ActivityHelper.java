/*
 * Keeps a static, unsynchronized list of activities; adding one twice stores two entries, and
 * removeActivity drops only the first match.
 */
package com.obsalio.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录 SDK 打开的 Activity.
 */
public final class ActivityHelper {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
