/*
 * Each call opens the default SharedPreferences afresh and writes with commit, which saves before
 * returning, so a later call sees the value at once, even from another activity. Ints live under
 * keys the caller chooses, and the text is always under "text". A stored -1 reads the same as
 * nothing stored.
 */
package com.ixlefen.led.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the LED settings in the app's SharedPreferences, so both screens see them across starts.
 */
public class Utils {

	/** The int stored under key, or -1 when nothing is stored. */
	public static int getValue(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, -1);
	}

	public static void saveValue(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(key, value).commit();
	}

	/** The LED text stored by saveText, or "" when there is none. */
	public static String getText(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("text", "");
	}

	public static void saveText(Context context, String text) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("text", text).commit();
	}
}
