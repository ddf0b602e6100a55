package com.sp.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.sp.sdk.logic.Constant;

/**
 * 极光推送封装 (plugin_config 的 SDK_JPUSH=1 时由 MainSDK 初始化).
 * Stand-in: 本项目没有推送服务, init 只记下应用并写一行日志.
 */
public class JPushApi {
    private static final JPushApi INSTANCE = new JPushApi();

    private Context mContext;

    private JPushApi() {
    }

    public static JPushApi getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Log.d(Constant.TAG, "JPush stand-in: no push service, " + mContext.getPackageName());
    }
}
