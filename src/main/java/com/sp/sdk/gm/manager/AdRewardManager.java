/*
 * Manages one GroMore reward video ad at a time for a single Activity. Each loadAdWithCallback
 * call destroys the previous ad, builds a new GMRewardAd for the unit id and loads it with the
 * stored callback and orientation. destroy releases the current ad. getGMRewardAd returns the
 * current ad, and the print methods only write logs.
 */
package com.sp.sdk.gm.manager;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;

/**
 * GroMore 激励视频广告管理: 保存 Activity 与加载回调, 每次加载都新建广告对象.
 */
public class AdRewardManager {
    private static final String TAG = "AdRewardManager";
    private Activity mActivity;
    private GMRewardedAdLoadCallback mGMRewardedAdLoadCallback;
    /**
     * Null before the first load and again after destroy, so getGMRewardAd can return null.
     */
    private GMRewardAd mGMRewardAd;
    private String mAdUnitId;

    public AdRewardManager(Activity activity, GMRewardedAdLoadCallback loadCallback) {
        mActivity = activity;
        mGMRewardedAdLoadCallback = loadCallback;
    }

    public void loadAdWithCallback(String adUnitId, int orientation) {
        mAdUnitId = adUnitId;
        // The previous ad is released before the reference is replaced, because afterwards nothing
        // here could reach it.
        if (mGMRewardAd != null) {
            mGMRewardAd.destroy();
        }
        mGMRewardAd = new GMRewardAd(mActivity, adUnitId);
        mGMRewardAd.loadAd(orientation, mGMRewardedAdLoadCallback);
    }

    public void destroy() {
        if (mGMRewardAd != null) {
            mGMRewardAd.destroy();
            // Clearing the field makes a second destroy do nothing, and later log calls print
            // ready=false.
            mGMRewardAd = null;
        }
    }

    public GMRewardAd getGMRewardAd() {
        return mGMRewardAd;
    }

    public void printSHowAdInfo() {
        Log.d(TAG, "reward video shown, adUnitId=" + mAdUnitId);
    }

    public void printLoadFailAdnInfo() {
        // The null check keeps this log safe both before the first load and after destroy.
        Log.d(TAG, "reward video adn load info, adUnitId=" + mAdUnitId + ", ready=" + (mGMRewardAd != null && mGMRewardAd.isReady()));
    }

    public void printLoadAdInfo() {
        Log.d(TAG, "reward video loaded, adUnitId=" + mAdUnitId + ", ready=" + (mGMRewardAd != null && mGMRewardAd.isReady()));
    }
}
