package com.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Plug-in helpers: asset settings and the plug-ins' preferences (counters and flags).
 */
public class CommonUtils {

    public static final String PREFS = "plugin_prefs";

    /**
     * volatile, so a context remembered on one thread is seen by reports running on OkHttp or
     * other threads.
     */
    private static volatile Context appContext;

    /**
     * @return the asset .properties file as a map, null when it is missing or unreadable
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        // Every helper call remembers its context, which is what feeds appContext().
        remember(context);
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            Map<String, String> map = new HashMap<>();
            for (String key : properties.stringPropertyNames()) {
                // Values are trimmed at both ends, e.g. "MKT_URL = x " yields "x".
                map.put(key, properties.getProperty(key).trim());
            }
            return map;
        } catch (IOException e) {
            // A missing asset gives null, so callers must check.
            return null;
        }
    }

    /**
     * Adds one to the counter stored under key.
     */
    public static synchronized void saveTimes(String key, Context context) {
        // synchronized so concurrent calls do not read the same old value. apply updates the
        // in-memory map at once, so the next call sees the new count.
        SharedPreferences sp = prefs(context);
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    public static void savePreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static synchronized void savePreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    static SharedPreferences prefs(Context context) {
        remember(context);
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @return the application context last handed to these helpers, null before any call (for
     * reports that get no context of their own)
     */
    public static Context appContext() {
        return appContext;
    }

    private static void remember(Context context) {
        // Keeping the application context avoids holding an Activity. The given context is kept
        // when the application context is null.
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }
}
