/*
 * Checks runtime permissions and requests only the missing ones; the single-permission form wraps
 * the array form.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查: 已授权返回 true, 否则以 requestCode 发起申请并返回 false (结果回到 Activity.onRequestPermissionsResult).
 */
public class PermissionUtils {

    public static boolean cheackPermissionAndRequest(Activity activity, String permission, int requestCode) {
        return cheackMorePermissionAndRequest(activity, new String[]{permission}, requestCode);
    }

    /**
     * 只申请其中尚未授予的权限.
     */
    public static boolean cheackMorePermissionAndRequest(Activity activity, String[] permissions, int requestCode) {
        // Before Android 6.0, permissions are granted at install, so they are reported as granted
        // without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // For example, with A granted and B not, only B is requested and false is returned. An
        // empty array returns true without any request.
        activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        return false;
    }
}
