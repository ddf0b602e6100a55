package android.support.v4.app;

import android.app.Activity;

/**
 * Small working replacement for the support library's ActivityCompat: only the one call the SDK
 * makes, answered by the platform Activity itself (API 23+ always has it).
 */
public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
