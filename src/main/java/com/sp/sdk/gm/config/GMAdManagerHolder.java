package com.sp.sdk.gm.config;

import android.content.Context;
import android.util.Log;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.sp.sdk.core.MainSDK;

/**
 * GroMore 广告 SDK 初始化: 用 game_config.properties 的 GM_APPID 初始化一次, 之后才能加载广告.
 */
public class GMAdManagerHolder {
    private static final String TAG = "GMAdManagerHolder";

    /**
     * Can be called repeatedly; once the config has loaded, later calls return at once.
     */
    public static void init(Context context) {
        // once: an SDK that is already initialized is left as it is
        if (GMMediationAdSdk.configLoadSuccess()) {
            return;
        }
        String appId = MainSDK.getGameConfig().get("GM_APPID");
        GMMediationAdSdk.initialize(context, appId);
        // Logs the state after initialize; success=false means ads cannot be loaded yet.
        Log.d(TAG, "GroMore init appId=" + appId + ", success=" + GMMediationAdSdk.configLoadSuccess());
    }
}
