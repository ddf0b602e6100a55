package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.StandInAds;

/**
 * Plain stand-in for the GroMore full-screen video ad (ad service, not rebuilt; no network, no
 * real ads). Loading succeeds on the main looper when the SDK is initialized and a unit id is
 * given; a show plays show → complete → closed on the main looper and uses the ad up.
 */
public class GMFullVideoAd extends StandInAds {
    private final Activity activity;
    private GMFullVideoAdListener adListener;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        super(adUnitId);
        this.activity = activity;
    }

    public void loadAd(int orientation, final GMFullVideoAdLoadCallback callback) {
        load(callback::onFullVideoLoadFail, () -> {
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        });
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        this.adListener = listener;
    }

    public void showFullAd(Activity activity) {
        final GMFullVideoAdListener listener = adListener;
        if (!ready) {
            if (listener != null) {
                post(() -> listener.onFullVideoAdShowFail(notReady()));
            }
            return;
        }
        ready = false;
        if (listener != null) {
            post(listener::onFullVideoAdShow);
            post(listener::onVideoComplete);
            post(listener::onFullVideoAdClosed);
        }
    }

    public void destroy() {
        forget();
        adListener = null;
    }
}
