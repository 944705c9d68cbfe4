/*
 * Wraps one private preference file, named by PREFERENCE_NAME, with typed reads, writes and
 * removals, plus a getter for any named file. Readers catch exceptions and fall back to the
 * caller's default. Writers change one key per edit and commit synchronously, returning whether
 * the write succeeded.
 */
package com.syvitia.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

public class SharedPreferencesUtils {
	/**
	 * The file that every helper except getSharedPreferences reads and writes.
	 */
	public static final String PREFERENCE_NAME = "wegamers_sns";
	public static final String KEY_PARAMS_JSON = "key_params_json";// 基本参数
	public static final String KEY_LOGIN_JSON = "key_login_json";// 登录信息
	public static final String KEY_HISTORY_VERSION = "key_history_version"; //history_版本
	public static final String KEY_CURRENMENTIONSEQ = "key_currenmentionseq"; //当前消息Seq
	public static final String KEY_MAXMENTIONSEQ = "key_maxmentionseq"; //最大消息Seq
	public static final String KEY_ISLANDSCAPE = "key_isLandscape"; //是否支持横竖屏

	/**
	 * 获取SharedPreferences
	 *
	 * @return sharedPreferences
	 */
	// 此方法能指定配置文件
	public static SharedPreferences getSharedPreferences(Context context, String confileName) {
		// MODE_PRIVATE restricts the file to the calling app.
		return context.getSharedPreferences(confileName, Context.MODE_PRIVATE);
	}

    public static String getStringPreference(Context context, String key, String defaultValue) {
        try {
            // If the key holds a value of another type, getString throws ClassCastException; it is
            // caught here and defaultValue is returned.
            return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                    .getString(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public static int getIntPreference(Context context,String key,int defaultValue){
        try {
            // The same fallback applies to the other types: a key stored as a Long and read with
            // getInt prints the exception and returns defaultValue.
            return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                    .getInt(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public static float getFloatPreference(Context context,String key,float defaultValue){
        try {
            return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                    .getFloat(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public static long getLongPreference(Context context, String key, long defaultValue) {
        try {
            return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                    .getLong(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {

        try {
            return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                    .getBoolean(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }


    /**
     * Dispatches on the runtime type; a null value or an unhandled type such as Double writes
     * nothing, but an empty edit is still committed.
     */
    public static boolean setEntryPreference(Context context, String key, Object savedVal) {
        SharedPreferences.Editor editor = context.
                getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit();
        if (savedVal instanceof String) {
            editor.putString(key, String.valueOf(savedVal));
        } else if (savedVal instanceof Integer) {
            editor.putInt(key, (Integer) savedVal);
        } else if (savedVal instanceof Boolean) {
            editor.putBoolean(key, (Boolean) savedVal);
        } else if (savedVal instanceof Long) {
            editor.putLong(key, (Long) savedVal);
        } else if (savedVal instanceof Float) {
            editor.putFloat(key, (Float) savedVal);
        } else if (savedVal instanceof Set) {
            // Below HONEYCOMB a Set value is skipped; the cast is unchecked, so the elements are
            // assumed to be Strings.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                editor.putStringSet(key, (Set<String>) savedVal);
            }
        }
        // commit writes synchronously on the calling thread and returns false if the write fails.
        return editor.commit();
    }

    public static boolean remove(Context context, String key) {
        SharedPreferences.Editor editor = context.
                getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit();
        // Removing an absent key leaves the file unchanged.
        editor.remove(key);

        return editor.commit();
    }

    public static Set<String> getHashSet(Context context, String key) {
        // Stays null when the key is missing, when the API level is below HONEYCOMB, or when the
        // lookup throws; a set that is returned belongs to the preferences and should not be
        // modified.
        Set<String> hashSet = null;
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                 hashSet = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                        .getStringSet(key, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hashSet;
    }

}
