/*
 * Static helpers that read and write single typed values in one private SharedPreferences file
 * named "Config". Every call fetches the preferences object again, so no state is kept in this
 * class. Getters without a default return "", 0, 0 or false when the key is missing. Putters
 * commit each value on its own. AuthRequest reads its wegamers_* entries from this file.
 */
package com.syvitia.android.wegamers.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	private static final String FILE_NAME = "Config";

	public final static String LAST_START = "last_start";
	/** facebook **/
	public final static String FACEBOOK_ACCESS_TOKEN = "fb_access_token";
	public final static String FACEBOOK_ACCESS_EXPIRES = "fb_access_expires";

	public final static String ACCOUNT_TYPE = "account_type";

	public final static int ACCOUNT_GUEST = 1;
	public final static int ACCOUNT_FACEBOOK = 2;

	/**
	 * A missing key yields "" rather than null, so callers can test isEmpty without a null check.
	 */
	public static String getString(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	/**
	 * def is returned only when the key is absent. A value stored under the key with another type
	 * makes SharedPreferences throw ClassCastException.
	 */
	public static String getString(Context context, String key, String def) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(key, def);
	}

	/**
	 * A stored 0 and a missing key look the same here. Use the overload with a default to tell
	 * them apart.
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	public static int getInt(Context context, String key, int def) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt(key, def);
	}

	public static long getLong(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return settings.getLong(key, 0);
	}

	public static long getLong(Context context, String key, long def) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return settings.getLong(key, def);
	}

	/**
	 * A missing key reads as false, so use the overload with a default when absence must read as
	 * true.
	 */
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(key, defValue);
	}

	/**
	 * commit writes to disk on the calling thread before returning, unlike apply, so keep calls
	 * off the main thread where that matters.
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

}
