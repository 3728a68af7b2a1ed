/*
 * Thin wrappers over android.util.Log that pass on the tag, the message and an optional throwable
 * only when Constants.DEBUG is true. Otherwise each call does nothing, though the caller has still
 * built the message string.
 */
package com.kelin.booksign9986.util;

import android.util.Log;

import com.kelin.booksign9986.Constants;

/**
 * 日志工具类，仅在 Constants.DEBUG 为 true 时输出
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (Constants.DEBUG) {
			Log.d(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (Constants.DEBUG) {
			Log.e(tag, msg, tr);
		}
	}
}
