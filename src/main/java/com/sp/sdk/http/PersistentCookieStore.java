/*
 * Keeps OkHttp cookies in a private SharedPreferences file, one entry per cookie keyed by name,
 * domain and path, e.g. "sid|example.com|/". add writes or deletes one entry. getCookies rebuilds
 * each cookie from its key and stored text, dropping unreadable or expired ones, and get filters
 * that list for one request URL. Instances hold no cache, so any number of them share the same
 * data.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 持久化的 Cookie 存储 (SharedPreferences "sp_cookies"), OkHttp 的 CookieJar 与网页共用.
 * 一个 Cookie 由 name/domain/path 确定, 存为它的 Set-Cookie 文本; 过期的 Cookie 读取时删除.
 */
public class PersistentCookieStore {
    private static final String PREFS_NAME = "sp_cookies";
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存 Cookie (host 为它来自的主机); 已过期的 Cookie 会删除同名的旧值.
     */
    public void add(String host, Cookie cookie) {
        if (cookie == null) {
            return;
        }
        String key = cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
        // A cookie arriving with a past expiry deletes the stored one, which is how a server
        // removes a cookie; cookies without an expiry carry OkHttp's far-future date and are kept.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, cookie.toString()).apply();
        }
    }

    /**
     * 发往 url 的请求应带的 Cookie.
     */
    public List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : getCookies()) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /**
     * 所有未过期的 Cookie.
     */
    public List<Cookie> getCookies() {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor expired = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Limit 3 keeps any '|' that appears in the path inside the third part.
            String[] parts = entry.getKey().split("\\|", 3);
            HttpUrl url = parts.length == 3 ? HttpUrl.parse("http://" + parts[1] + parts[2]) : null;
            Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie == null || cookie.expiresAt() < System.currentTimeMillis()) {
                expired.remove(entry.getKey());
            } else {
                result.add(cookie);
            }
        }
        // All removals are collected in one editor and applied once after the loop.
        expired.apply();
        return result;
    }
}
