/*
 * Reads and writes String values in the private preferences file config. The one-argument
 * getString returns an empty String for missing keys, so callers test equals(""). putString uses
 * commit, which writes synchronously on the calling thread.
 */
package com.sellenex.buymylove.util;

import android.content.Context;

/**
 * The app's preferences; Futil reads and writes the same file.
 */
public class SharedPreUtils {
	public static final String NAME = "config";

	public static String getString(String key, Context context) {
		return getString(key, "", context);
	}

	public static String getString(String key, String defValue, Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putString(String key, String value, Context context) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
