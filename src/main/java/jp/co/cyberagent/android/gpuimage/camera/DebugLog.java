/*
 * Static logging helper. error and warn forward to android.util.Log when the enabled flag is set,
 * infof joins its arguments into one message, and buildTag prefixes tags while keeping them within
 * 23 characters.
 */
package jp.co.cyberagent.android.gpuimage.camera;

import android.util.Log;

public class DebugLog {
	/**
	 * Compile-time constant that error and warn check before calling Log.
	 */
	public static final boolean enabled = true;

	private static final String logPrefix = "CDLOG_";
	private static final int prefixLength = logPrefix.length();
	private static final int maxTagLength = 23;

	public static final String defaultTag = "a";

	private DebugLog() {
		// no instances
	}

	public static void debug(String message) {
		debug(defaultTag, message, (Throwable)null);
	}

	public static void debug(String tag, String message) {
		debug(tag, message, (Throwable)null);
	}

	public static void debug(String tag, String message, Throwable throwable) {
	}

	public static void error(String message) {
		DebugLog.error(defaultTag, message, null);
	}

	public static void error(String tag, String message) {
		DebugLog.error(tag, message, null);
	}

	public static void error(String tag, String message, Throwable throwable) {
		if (enabled) {
			Log.e(tag, message, throwable);
		}
	}

	public static void info(String message) {
		info(defaultTag, message, (Throwable)null);
	}

	public static void info(String tag, String message) {
		info(tag, message, (Throwable)null);
	}

	public static void info(String tag, String message, Throwable throwable) {
	}

	public static void infof(String tag, Object... objects) {
		StringBuilder stringBuilder = new StringBuilder();
		// Objects are appended with no separator, and a null element appends as "null".
		for (Object obj : objects) {
			stringBuilder.append(obj);
		}
		info(tag, stringBuilder.toString());
	}

	/**
	 * Uses the simple class name, so classes with the same simple name share a tag.
	 */
	public static String tagFor(Class<?> clazz) {
		return buildTag(clazz.getSimpleName());
	}

	public static String buildTag(String tag) {
		// The room left for the tag is 23 minus the 6-character prefix, which is 17. A longer tag
		// is cut to 16 characters, so "DeterminateCircleProgress" becomes
		// "CDLOG_DeterminateCircl", 22 characters.
		if (tag.length() > maxTagLength - prefixLength) {
			return logPrefix + tag.substring(0, maxTagLength - prefixLength - 1);
		} else {
			return logPrefix + tag;
		}
	}

	public static void warn(String message) {
		warn(defaultTag, message, null);
	}

	public static void warn(String tag, String message) {
		warn(tag, message, null);
	}

	public static void warn(String tag, String message, Throwable throwable) {
		if (enabled) {
			Log.w(tag, message, throwable);
		}
	}

}
