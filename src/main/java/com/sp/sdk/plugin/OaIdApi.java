package com.sp.sdk.plugin;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import com.plugin.interfaces.PluginListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * OAID (MSA) 插件.
 * Stand-in: 没有 MSA 服务, OAID 由设备的 ANDROID_ID 派生 (同一设备不变), 取得后回调 listener.
 */
public class OaIdApi {
    private static final OaIdApi INSTANCE = new OaIdApi();

    private String mOaid;

    private OaIdApi() {
    }

    public static OaIdApi getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, PluginListener listener) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        mOaid = TextUtils.isEmpty(androidId) ? ""
                : UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        if (listener != null) {
            listener.onOaIdInitResult(mOaid);
        }
    }

    public String getOAID() {
        return mOaid;
    }
}
