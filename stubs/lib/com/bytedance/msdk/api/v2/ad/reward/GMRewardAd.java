package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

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
public class GMRewardAd extends StandInAds {
    private final Activity activity;
    private GMRewardedAdListener adListener;
    private GMRewardedAdListener playAgainListener;

    public GMRewardAd(Activity activity, String adUnitId) {
        super(adUnitId);
        this.activity = activity;
    }

    public void loadAd(int orientation, final GMRewardedAdLoadCallback callback) {
        load(callback::onRewardVideoLoadFail, () -> {
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        });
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
                post(() -> listener.onRewardedAdShowFail(notReady()));
            }
            return;
        }
        ready = false;
        if (listener != null) {
            Map<String, Object> customData = new HashMap<>();
            customData.put("adnName", "pangle");
            customData.put("transId", UUID.randomUUID().toString().replace("-", ""));
            final RewardItem reward = new RewardItem(true, customData);
            post(listener::onRewardedAdShow);
            post(listener::onVideoComplete);
            post(() -> listener.onRewardVerify(reward));
            post(listener::onRewardedAdClosed);
        }
    }

    public void destroy() {
        forget();
        adListener = null;
        playAgainListener = null;
    }
}
