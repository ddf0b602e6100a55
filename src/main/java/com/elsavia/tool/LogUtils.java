package com.elsavia.tool;

import android.util.Log;

import com.elsavia.tagent.DebugFlags;

/**
 * Debug logger of the analytics SDK: writes to logcat only while DebugFlags.DEBUG is on.
 */
public class LogUtils {

    /**
     * Used by log(msg), and always used by logTagged.
     */
    static final String TAG = "Gism";

    public static void log(String msg) {
        log(TAG, msg);
    }

    /**
     * Nothing reaches logcat while DEBUG is off, though callers still build the message string.
     */
    public static void log(String tag, String msg) {
        if (DebugFlags.DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * Logs under the SDK's tag with the given tag as a prefix.
     */
    public static void logTagged(String tag, String msg) {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "[" + tag + "] " + msg);
        }
    }
}
