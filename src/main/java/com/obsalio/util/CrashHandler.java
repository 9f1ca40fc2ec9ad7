/*
 * Installs itself as the process-wide default uncaught exception handler. On a crash it collects
 * the app version and each declared Build field, then writes them with the stack trace to a
 * timestamped file under the given directory when external storage is mounted. It then echoes that
 * file to logcat, shows a toast from a separate thread, and kills the process after three seconds.
 * init must run before any crash, because it supplies the context and directory the handling path
 * reads.
 */
package com.obsalio.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final String TAG = "CrashHandler";
	/**
	 * The handler that was installed before init; it receives the exception only when ex is null.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance;
	Context context;
	/**
	 * Holds key/value pairs that are overwritten by key on each crash and never cleared.
	 */
	private Map<String, String> deviceInfos = new HashMap<String, String>();
	private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
	private String crashDir;

	private CrashHandler() {
	}

	/**
	 * Returns the single shared instance, creating it on the first call.
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Saves the current default handler before replacing it, so it can still be delegated to.
	 */
	public final void init(Context ctx, String crashDir) {
		context = ctx;
		this.crashDir = crashDir;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		if (handleException(ex) || defaultHandler == null) {
			try {
				// The pause gives the toast thread time to display before the process is killed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage());
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		} else {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		collectDeviceInfo(context);
		saveCrashLog(ex);
		new CrashToastThread(this).start();
		return true;
	}

	private void collectDeviceInfo(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the literal text "null".
				final String versionName = (pi.versionName == null) ? "null" : pi.versionName;
				final String versionCode = String.valueOf(pi.versionCode);
				deviceInfos.put("versionName", versionName);
				deviceInfos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
		// Reads every static field of android.os.Build by reflection; a field that can't be read,
		// or whose value is null, is logged and skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfos.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
				Log.e(TAG, "an error occured when collect crash info", e);
			}
		}
	}

	private String saveCrashLog(Throwable ex) {
		String fileName = null;
		StringBuffer sb = new StringBuffer();
		// Each entry becomes one "key=value" line, in HashMap order, which is not fixed.
		for (Map.Entry<String, String> entry : deviceInfos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		// Each cause is printed again after the main trace, each with its own full trace.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		sb.append(writer.toString());
		try {
			long timestamp = System.currentTimeMillis();
			String time = dateFormatter.format(new Date());
			// The name combines the formatted local time with the raw millisecond timestamp, so
			// two crashes in the same second still get distinct names.
			fileName = "crash-" + time + "-" + timestamp + ".log";
			// Nothing is written when external storage isn't mounted, but the name is still
			// returned.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File dir = new File(crashDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(crashDir + File.separator + fileName);
				fos.write(sb.toString().getBytes());
				printCrashLog(crashDir + File.separator + fileName);
				fos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing file...", e);
			// A null return marks a failed write; handleException does not use the return value.
			fileName = null;
		}
		return fileName;
	}

	/**
	 * Reads the file line by line and logs it as one error entry framed by marker lines. A
	 * directory path or an unreadable file is only logged.
	 */
	private static void printCrashLog(String crashLogPath) {
		String crashLog = "";
		FileInputStream is = null;
		BufferedReader reader = null;
		File crashFile = new File(crashLogPath);
		if (!crashFile.isDirectory()) {
			try {
				is = new FileInputStream(crashFile);
				reader = new BufferedReader(new InputStreamReader(is));
				String line = "";
				while (true) {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					crashLog = crashLog + line + "\n";
				}
				Log.e("CrashHandler", "#################### Crash Log  ####################\n" + crashLog.toString() + "\n##############################################");
				is.close();
			} catch (FileNotFoundException e) {
				Log.e("CrashHandler", "The File doesn't not exist.");
			} catch (IOException e) {
				Log.e("CrashHandler", e.getMessage());
			} finally {
				try {
					reader.close();
					is.close();
				} catch (IOException e) {
					Log.e("CrashHandler", e.getMessage());
				}
			}
		} else {
			Log.e("CrashHandler", "The File doesn't not exist.");
		}
	}
}
