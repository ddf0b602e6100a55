package com.plugin.utils;

import android.content.Context;

/**
 * Reads the plug-ins' preferences (the ones CommonUtils writes).
 */
public class XPreferenceUtil {

    public static boolean getPreference(Context context, String key, boolean defValue) {
        // Reads the same file CommonUtils writes, so a flag such as data_active set by AdMkt reads
        // back here.
        return CommonUtils.prefs(context).getBoolean(key, defValue);
    }
}
