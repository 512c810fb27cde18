/*
 * Writes every message at Android's error priority. A null message is logged as null.
 */
package com.zl.ksassist.util;

import android.util.Log;

public class Loger {
	public enum Level {
		ERROR
	}

	public static void print(String msg, Level level, String tag) {
		Log.e(tag, String.valueOf(msg));
	}
}
