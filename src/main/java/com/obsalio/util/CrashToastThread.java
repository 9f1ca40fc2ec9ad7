/*
 * Shows a short crash toast on the handler's context from a new thread, which first prepares a
 * Looper because Toast needs one.
 */
package com.obsalio.util;

import android.os.Looper;
import android.widget.Toast;

final class CrashToastThread extends Thread {
	final CrashHandler crashHandler;

	CrashToastThread(CrashHandler handler) {
		crashHandler = handler;
	}

	@Override
	public final void run() {
		Looper.prepare();
		Toast.makeText(crashHandler.context, "很抱歉，程序出现异常，即将退出", Toast.LENGTH_SHORT).show();
		Looper.loop();
	}
}
