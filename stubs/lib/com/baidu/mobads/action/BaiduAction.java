/*
 * Stand-in for the Baidu OCPC user-action SDK (com.baidu.mobads.action): no network; logs (tag
 * "BaiduAction") what the SDK would report.
 */
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class BaiduAction {

    private static final String TAG = "BaiduAction";

    public static void init(Context context, long userActionSetId, String appSecretKey) {
        Log.d(TAG, "init userActionSetId=" + userActionSetId);
    }

    public static void logAction(String type) {
        logAction(type, null);
    }

    public static void logAction(String type, JSONObject params) {
        Log.d(TAG, "logAction " + type + (params == null ? "" : " " + params));
    }

    public static void setPrivacyStatus(int status) {
        Log.d(TAG, "privacy status " + status);
    }

    public static void enableClip(boolean enable) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void setActivateInterval(Context context, int days) {
    }

    public static void setPrintLog(boolean print) {
    }
}
