package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.StandInAds;

/**
 * Plain stand-in for the GroMore full-screen video ad (ad service, not rebuilt; no network, no
 * real ads). Loading succeeds on the main looper when the SDK is initialized and a unit id is
 * given; a show plays show → complete → closed on the main looper and uses the ad up.
 */
public class GMFullVideoAd {
    private final Activity activity;
    private final String adUnitId;
    private GMFullVideoAdListener adListener;
    private boolean ready;
    private int loadSeq;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void loadAd(int orientation, final GMFullVideoAdLoadCallback callback) {
        final AdError error = StandInAds.loadError(adUnitId);
        final int seq = ++loadSeq;
        StandInAds.post(() -> {
            if (seq != loadSeq) {
                return; // destroyed or loaded again meanwhile
            }
            if (error != null) {
                ready = false;
                callback.onFullVideoLoadFail(error);
                return;
            }
            ready = true;
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        this.adListener = listener;
    }

    public void showFullAd(Activity activity) {
        final GMFullVideoAdListener listener = adListener;
        if (!ready) {
            if (listener != null) {
                StandInAds.post(() -> listener.onFullVideoAdShowFail(StandInAds.notReady()));
            }
            return;
        }
        ready = false;
        if (listener != null) {
            StandInAds.post(listener::onFullVideoAdShow);
            StandInAds.post(listener::onVideoComplete);
            StandInAds.post(listener::onFullVideoAdClosed);
        }
    }

    public void destroy() {
        ready = false;
        loadSeq++;
        adListener = null;
    }
}
