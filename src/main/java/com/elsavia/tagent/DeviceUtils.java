package com.elsavia.tagent;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device info for the tracker.
 */
public class DeviceUtils {

    /**
     * "" until update runs with a non-null context.
     */
    static volatile String deviceId = "";
    /**
     * Read once when the class loads.
     */
    static final String model = Build.MODEL;
    static final String osVersion = Build.VERSION.RELEASE;

    public static String getTimeStamp() {
        // Milliseconds since the epoch, as a decimal string.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Refreshes the device id sent with uploads.
     */
    public static void update(Context context) {
        if (context != null) {
            // A null context leaves the previous id in place.
            deviceId = getDeviceId(context);
        }
    }

    /**
     * @return the device's ANDROID_ID, "" while there is none
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
