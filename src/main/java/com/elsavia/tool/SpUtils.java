/*
 * Opens the SDK's private preference file "gism_sp", the same file for every caller.
 */
package com.elsavia.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics SDK's preferences.
 */
public class SpUtils {

    static final String NAME = "gism_sp";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
