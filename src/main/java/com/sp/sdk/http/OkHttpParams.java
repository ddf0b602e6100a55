/*
 * Ordered string map for form fields and query parameters. put replaces a repeated key but keeps
 * its first position, and getParams returns the live map, not a copy.
 */
package com.sp.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数表 (按放入顺序).
 */
public class OkHttpParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public OkHttpParams() {
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
