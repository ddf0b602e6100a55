/*
 * Supplies a device identifier and the app version name. getImei walks its fallback chain and
 * returns the first non-empty value, so the result can change during a run. For example, on a
 * device without IMEI access, ANDROID_ID is returned before setOAID is called and the OAID
 * afterwards.
 */
package com.sp.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识与版本名. 标识依次取: IMEI (Android 10 以下且有电话权限) → OAID (插件取到后) → ANDROID_ID
 * → 本机首次生成并保存的随机 id; 从不为 null.
 */
public class XDeviceManager {
    private static final XDeviceManager INSTANCE = new XDeviceManager();
    private static final String KEY_DEVICE_UUID = "device_uuid";
    /**
     * setOAID writes this and getImei reads it, possibly on different threads; volatile makes the
     * latest value visible to the reader.
     */
    private volatile String mOaid;

    private XDeviceManager() {
    }

    public static XDeviceManager getInstance() {
        return INSTANCE;
    }

    public String getImei(Context context) {
        String imei = readImei(context);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        String oaid = mOaid;
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // The lock keeps two concurrent first calls from each generating and saving a different
        // id.
        synchronized (this) {
            String uuid = (String) XPreferenceUtil.getPreference(context, KEY_DEVICE_UUID, "");
            if (TextUtils.isEmpty(uuid)) {
                // A random UUID without dashes, 32 hex characters, saved so that later runs return
                // the same id.
                uuid = UUID.randomUUID().toString().replace("-", "");
                XPreferenceUtil.savePreference(context, KEY_DEVICE_UUID, uuid);
            }
            return uuid;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImei(Context context) {
        // The version check comes first because checkSelfPermission exists only from Android 6.0.
        // From Android 10 on, ordinary apps cannot read the IMEI, so null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * @return app 的 versionName, 取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package without a versionName yields an empty string rather than null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void setOAID(String oaid) {
        mOaid = oaid;
    }
}
