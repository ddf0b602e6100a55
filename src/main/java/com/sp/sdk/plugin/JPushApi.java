/*
 * Starts JPush with debug logging turned off, passing the application context instead of the
 * caller's context.
 */
package com.sp.sdk.plugin;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送封装 (plugin_config 的 SDK_JPUSH=1 时由 MainSDK 初始化).
 */
public class JPushApi {
    private static final JPushApi INSTANCE = new JPushApi();

    private JPushApi() {
    }

    public static JPushApi getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context.getApplicationContext());
    }
}
