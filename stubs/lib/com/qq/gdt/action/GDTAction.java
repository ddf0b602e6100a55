/*
 * Stand-in for the Tencent GDT user-action SDK (com.qq.gdt.action): no network; logs (tag
 * "GDTAction") what the SDK would report.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    private static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.d(TAG, "init userActionSetId=" + userActionSetId);
    }

    public static void logAction(String type, JSONObject params) {
        Log.d(TAG, "logAction " + type + " " + params);
    }
}
