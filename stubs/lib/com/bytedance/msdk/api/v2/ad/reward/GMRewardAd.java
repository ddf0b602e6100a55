package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.StandInAds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-in for the GroMore rewarded video ad (ad service, not rebuilt; no network, no real
 * ads). Loading succeeds on the main looper when the SDK is initialized and a unit id is given; a
 * show plays show → complete → reward verify → closed on the main looper and uses the ad up.
 */
public class GMRewardAd {
    private final Activity activity;
    private final String adUnitId;
    private GMRewardedAdListener adListener;
    private GMRewardedAdListener playAgainListener;
    private boolean ready;
    private int loadSeq;

    public GMRewardAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void loadAd(int orientation, final GMRewardedAdLoadCallback callback) {
        final AdError error = StandInAds.loadError(adUnitId);
        final int seq = ++loadSeq;
        StandInAds.post(() -> {
            if (seq != loadSeq) {
                return; // destroyed or loaded again meanwhile
            }
            if (error != null) {
                ready = false;
                callback.onRewardVideoLoadFail(error);
                return;
            }
            ready = true;
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.adListener = listener;
    }

    /** Kept for the "play again" flow, which this stand-in never offers. */
    public void setRewardPlayAgainListener(GMRewardedAdListener listener) {
        this.playAgainListener = listener;
    }

    public void showRewardAd(Activity activity) {
        final GMRewardedAdListener listener = adListener;
        if (!ready) {
            if (listener != null) {
                StandInAds.post(() -> listener.onRewardedAdShowFail(StandInAds.notReady()));
            }
            return;
        }
        ready = false;
        if (listener != null) {
            Map<String, Object> customData = new HashMap<>();
            customData.put("adnName", "pangle");
            customData.put("transId", UUID.randomUUID().toString().replace("-", ""));
            final RewardItem reward = new RewardItem(true, customData);
            StandInAds.post(listener::onRewardedAdShow);
            StandInAds.post(listener::onVideoComplete);
            StandInAds.post(() -> listener.onRewardVerify(reward));
            StandInAds.post(listener::onRewardedAdClosed);
        }
    }

    public void destroy() {
        ready = false;
        loadSeq++;
        adListener = null;
        playAgainListener = null;
    }
}
