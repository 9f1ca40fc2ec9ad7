/*
 * Wraps android.util.Log with a tag and prefixes each message with the calling thread, file, line
 * and method in a JSON-like form. One static level, shared by all instances, gates output. A
 * message prints when that level is at or below the method's number (debug 2, info 3, warn 4,
 * error 5), so the default 0 prints everything and 6 prints nothing. create builds a new Logger on
 * every call and replaces the static instance.
 */
package com.obsalio.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class Logger {
	private final String defaultPrefix = "{logUser:\"default\",";
	private String userPrefix;
	private static Logger instance = null;
	private final String appName = "AppName";
	private static boolean logFileEnabled = false;
	private static int level;
	private String tag;

	static {
		// Records, once at class load, whether a "logfile" entry exists at the external storage
		// root.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/logfile");
			logFileEnabled = file.exists();
		}
	}

	private Logger() {
	}

	public static Logger create(String customTag, String logUser) {
		instance = new Logger();
		instance.tag = customTag;
		instance.userPrefix = "{logUser:\"" + logUser + "\",";
		return instance;
	}

	/**
	 * Maps the shared level to its name; values outside 1 to 6, including the unset 0, give
	 * "null".
	 */
	public static String getLevelName() {
		String strLevel = "null";
		switch (level) {
		case 1:
			strLevel = "VERBOSE";
			break;
		case 2:
			strLevel = "DEBUG";
			break;
		case 3:
			strLevel = "INFO";
			break;
		case 4:
			strLevel = "WARN";
			break;
		case 5:
			strLevel = "ERROR";
			break;
		case 6:
			strLevel = "NOTPRINT";
			break;
		}
		return strLevel;
	}

	public static void setLevel(int level) {
		Logger.level = level;
	}

	/**
	 * Walks the current stack from the top and returns the first frame that is not native, not in
	 * Thread and not in Logger. That frame is the caller of the log method, formatted as
	 * main:"Foo.java 42 run",. Returns null if no frame qualifies.
	 */
	private String getCallerInfo() {
		String info = null;
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts != null) {
			for (StackTraceElement st : sts) {
				if (st.isNativeMethod())
					continue;
				if (st.getClassName().equals(Thread.class.getName()))
					continue;
				if (st.getClassName().equals(this.getClass().getName()))
					continue;
				info = Thread.currentThread().getName() + ":\"" + st.getFileName() + " " + st.getLineNumber() + " " + st.getMethodName() + "\",";
				return info;
			}
		}
		return info;
	}

	/**
	 * Builds the opening of the entry; a log method then adds the message and "}, giving for
	 * example {main:"Foo.java 42 run",log:"hello"}.
	 */
	private String buildPrefix() {
		return new StringBuffer().append("{").append(getCallerInfo())
				.append("log:\"").toString();
	}

	public void logDebug(Object msg) {
		// The prefix, including its stack walk, is built before the level check, so filtered calls
		// still pay for it.
		String prefix = buildPrefix();
		if (level <= 2) {
			if (prefix != null)
				Log.d(tag, prefix + msg + "\"}");
			else
				Log.d(tag, "{log:\"" + msg + "\"}");
		}
	}

	public void logInfo(Object msg) {
		String prefix = buildPrefix();
		if (level <= 3) {
			if (prefix != null)
				Log.i(tag, prefix + msg + "\"}");
			else
				Log.i(tag, "{log:\"" + msg + "\"}");
		}
	}

	public void logWarn(Object msg) {
		String prefix = buildPrefix();
		if (level <= 4) {
			if (prefix != null)
				Log.w(tag, prefix + msg + "\"}");
			else
				Log.w(tag, "{log:\"" + msg + "\"}");
		}
	}

	public void logError(Object msg) {
		String prefix = buildPrefix();
		if (level <= 5) {
			if (prefix != null)
				Log.e(tag, prefix + msg + "\"}");
			else
				Log.e(tag, "{log:\"" + msg + "\"}");
		}
	}
}
