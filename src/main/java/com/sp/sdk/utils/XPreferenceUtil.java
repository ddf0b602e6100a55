/*
 * Reads and writes values in the private SharedPreferences file PREFS_NAME. The typed getter or
 * putter is chosen from the runtime class of the default or the value being saved. Each call
 * reopens the preferences through prefs, so no handle is cached here.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences ("sp_sdk") 封装. 读取时按默认值的类型取值 (Integer/String/Boolean/Long/Float),
 * 保存时按值的运行时类型存.
 */
public class XPreferenceUtil {
    public static final String PREFS_NAME = "sp_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getPreference(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * @return 保存的值, 类型与 defValue 相同; 没有保存过时返回 defValue
     */
    public static Object getPreference(Context context, String key, Object defValue) {
        SharedPreferences sp = prefs(context);
        // The stored type must match defValue's type, because SharedPreferences getters throw
        // ClassCastException when a key holds another type, such as an int read with a String
        // default.
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof String) {
            return sp.getString(key, (String) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // This branch serves any other defValue type, including null. It returns the raw stored
        // object whatever its type, or defValue when the key is absent.
        Object value = sp.getAll().get(key);
        return value != null ? value : defValue;
    }

    /**
     * 按 value 的类型保存; null 删除该键.
     */
    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Strings and every other object, such as a Double, are stored as toString text. A
            // later read therefore needs a String default.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }
}
