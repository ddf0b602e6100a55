/*
 * Asks the MSA SDK for the device OAID and caches it. The listener gets the result from MSA's
 * support callback, and getOAID returns an empty string until that callback has run.
 */
package com.sp.sdk.plugin;

import android.app.Activity;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.plugin.interfaces.PluginListener;

/**
 * OAID (MSA) 插件: 向 MSA 取 OAID, 取得后回调 listener (设备不支持时为空串).
 */
public class OaIdApi {
    private static final OaIdApi INSTANCE = new OaIdApi();

    private String mOaid = "";

    private OaIdApi() {
    }

    public static OaIdApi getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, final PluginListener listener) {
        MdidSdkHelper.InitSdk(activity, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // An unsupported device and a null supplier both store an empty string, and the
                // listener is still called.
                mOaid = isSupport && supplier != null ? supplier.getOAID() : "";
                listener.onOaIdInitResult(mOaid);
            }
        });
    }

    public String getOAID() {
        return mOaid;
    }
}
