/*
 * Stand-in for the Bytedance RangersAppLog SDK (Toutiao attribution): no network; logs (tag
 * "AppLog", and to the configured logger) what the SDK would report.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {

    private static InitConfig config;

    public static void setUserUniqueID(String id) {
        log("user unique id: " + id);
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity.getClass().getName());
    }

    /** Logs one report line of the stand-in. */
    public static void log(String msg) {
        Log.d("AppLog", msg);
        InitConfig c = config;
        if (c != null && c.logger != null && c.logEnable) {
            c.logger.log(msg, null);
        }
    }
}
