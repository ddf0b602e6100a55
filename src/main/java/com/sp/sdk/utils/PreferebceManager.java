/*
 * Reads the floating window's saved coordinates from the same preferences file that
 * XPreferenceUtil uses.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 悬浮窗保存的位置 (SharedPreferences "sp_sdk" 的 float_x / float_y, 像素; 没有保存时为 0).
 */
public class PreferebceManager {
    private static final String KEY_FLOAT_X = "float_x";
    private static final String KEY_FLOAT_Y = "float_y";
    private final SharedPreferences mPreferences;

    public PreferebceManager(Context context) {
        mPreferences = context.getSharedPreferences(XPreferenceUtil.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public float getFloatX() {
        // A position that was never saved reads as 0, so both getters give (0, 0) on first run.
        return mPreferences.getFloat(KEY_FLOAT_X, 0);
    }

    public float getFloatY() {
        return mPreferences.getFloat(KEY_FLOAT_Y, 0);
    }
}
