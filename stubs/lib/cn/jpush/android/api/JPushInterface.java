/*
 * Plain stand-in for the JPush push SDK: there is no push service on this machine, so it registers
 * nothing and logs (tag "JPush") that push is not available.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPush";

    public static void setDebugMode(boolean enable) {
        Log.d(TAG, "debug mode: " + enable);
    }

    public static void init(Context context) {
        Log.d(TAG, "no push service: " + context.getPackageName() + " is not registered for push");
    }
}
