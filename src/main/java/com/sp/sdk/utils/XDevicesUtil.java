/*
 * Static helpers that read device facts from Build, Android system services and /proc/cpuinfo: the
 * model and OS release, a SIM operator group, a CPU name, the connection type, the current process
 * name and whether a package is installed. The methods share no state and do not call each other.
 * Those that take a Context use it only to reach a system service or the package manager. Those
 * that can fail return a fixed fallback (0, "NONE", null, false or Build.HARDWARE) instead of
 * throwing.
 */
package com.sp.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * 设备信息.
 */
public class XDevicesUtil {

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return 运营商: 1 中国移动, 2 中国联通, 3 中国电信, 0 未知 (按 SIM 的 MCC+MNC)
     */
    public static int getCarrierType(Context context) {
        // getSystemService can return null, so tm is checked first. A missing manager and an empty
        // operator string, as with no SIM, both give 0.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return 0;
        }
        // The string switch compares the whole operator code, so any code not listed falls to
        // default 0. For example "46001" gives 2 and "46010" gives 0.
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return 1;
            case "46001":
            case "46006":
            case "46009":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * @return /proc/cpuinfo 的 Hardware (或 model name), 读不到时为 Build.HARDWARE
     */
    public static String getCpuName() {
        // try-with-resources closes the reader on every exit, including the early return from
        // inside the loop.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines with no colon and lines with an empty key. The first
                // Hardware or model name key that has a non-empty value wins, so "Hardware : abc"
                // returns "abc".
                if (colon > 0) {
                    String name = line.substring(0, colon).trim();
                    if ("Hardware".equals(name) || "model name".equals(name)) {
                        String value = line.substring(colon + 1).trim();
                        if (!value.isEmpty()) {
                            return value;
                        }
                    }
                }
            }
        } catch (IOException ignored) {
        }
        // Reached when the file cannot be read or has no matching key with a value. IOException is
        // swallowed above and lands here too.
        return Build.HARDWARE;
    }

    /**
     * @return "WIFI", "MOBILE" 或 "NONE" (无网络)
     */
    public static String buildNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as NONE, the same as having no active
        // network.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than TYPE_WIFI is reported as MOBILE, not only cellular.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * @return 当前进程名, 找不到时为 null
     */
    public static String getAppProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            // Processes are matched by pid. The result is null when the service or list is missing
            // or no entry has this pid.
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static boolean isInstall(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details. Only NameNotFoundException maps to false;
            // any other exception propagates to the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
