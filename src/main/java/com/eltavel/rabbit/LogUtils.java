package com.eltavel.rabbit;

import android.util.Log;

/**
 * The app's logger (debug level, one tag).
 */
public class LogUtils {
    public static final String TAG = "Rabbit";

    public static void log(String msg) {
        // String.valueOf makes a null message log as "null".
        Log.d(TAG, String.valueOf(msg));
    }
}
