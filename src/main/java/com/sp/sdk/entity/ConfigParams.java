/*
 * Wraps a copied string map as a lookup that never returns null. getInt builds on getString, so
 * both methods see the same trimmed values.
 */
package com.sp.sdk.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * plugin_config.properties 的包装.
 */
public class ConfigParams {
    /**
     * This is its own copy, so later changes to the map passed in are not seen here; a null map
     * leaves it empty.
     */
    private final Map<String, String> mConfig = new HashMap<>();

    public ConfigParams(Map<String, String> config) {
        if (config != null) {
            mConfig.putAll(config);
        }
    }

    /**
     * 配置值, 没有时为 "".
     */
    public String getString(String key) {
        String value = mConfig.get(key);
        // A missing key gives "", and a value of "  abc " comes back as "abc".
        return value == null ? "" : value.trim();
    }

    /**
     * 整数配置值, 没有或不是整数时为 0.
     */
    public int getInt(String key) {
        // The value is already trimmed here, so " 42 " parses to 42.
        String value = getString(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
