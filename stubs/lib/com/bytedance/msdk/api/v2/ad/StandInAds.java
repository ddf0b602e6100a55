package com.bytedance.msdk.api.v2.ad;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import java.util.function.Consumer;

/**
 * Part of the plain stand-in for the GroMore ad SDK (not a vendor type): what the three stand-in
 * ad objects share — the load check, the loaded state and delivery of callbacks on the main looper.
 */
public abstract class StandInAds {
    public static final int ERROR_NOT_INIT = 40001;
    public static final int ERROR_NO_UNIT_ID = 40002;
    public static final int ERROR_NOT_READY = 40003;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String adUnitId;
    protected boolean ready;
    private int loadSeq;

    protected StandInAds(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isReady() {
        return ready;
    }

    /** Loads on the main looper: onLoaded when this unit can load now, else onFail with why. */
    protected void load(final Consumer<AdError> onFail, final Runnable onLoaded) {
        final AdError error = loadError(adUnitId);
        final int seq = ++loadSeq;
        post(() -> {
            if (seq != loadSeq) {
                return; // destroyed or loaded again meanwhile
            }
            ready = error == null;
            if (error != null) {
                onFail.accept(error);
            } else {
                onLoaded.run();
            }
        });
    }

    /** Not ready any more, and a load still pending is dropped. */
    protected void forget() {
        ready = false;
        loadSeq++;
    }

    /** Why an ad of this unit cannot load now, or null when it can. */
    public static AdError loadError(String adUnitId) {
        if (!GMMediationAdSdk.configLoadSuccess()) {
            return new AdError(ERROR_NOT_INIT, "广告SDK未初始化");
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return new AdError(ERROR_NO_UNIT_ID, "广告位ID为空");
        }
        return null;
    }

    public static AdError notReady() {
        return new AdError(ERROR_NOT_READY, "广告未加载或已失效");
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }
}
