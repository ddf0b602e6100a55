package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.text.TextUtils;

/**
 * Plain stand-in for the GroMore ad SDK's entry point (ad service, not rebuilt): no network.
 * The configuration counts as loaded once it was initialized with a non-empty app id.
 */
public class GMMediationAdSdk {
    private static volatile boolean configLoaded;

    public static void initialize(Context context, String appId) {
        configLoaded = !TextUtils.isEmpty(appId);
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }
}
