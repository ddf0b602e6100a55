/*
 * Manages one GroMore banner ad at a time for a single Activity. The constructor keeps the
 * Activity and three listeners. Each loadAdWithCallback call destroys the previous banner, builds
 * a new GMBannerAd for the given unit id, attaches the two listeners and starts loading with the
 * load callback. getBannerAd returns the current ad, and the print methods only write logs.
 */
package com.sp.sdk.gm.manager;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMNativeToBannerListener;

/**
 * GroMore 横幅广告管理: 保存 Activity 与回调, 每次加载都新建广告对象.
 */
public class AdBannerManager {
    private static final String TAG = "AdBannerManager";
    private Activity mActivity;
    private GMBannerAdLoadCallback mBannerAdLoadCallback;
    private GMBannerAdListener mAdBannerListener;
    private GMNativeToBannerListener mNativeToBannerListener;
    /**
     * Stays null until the first load, so getBannerAd returns null before that.
     */
    private GMBannerAd mBannerViewAd;
    /**
     * Kept only so the log methods can show which unit id was loaded last.
     */
    private String mAdUnitId;

    public AdBannerManager(Activity activity, GMBannerAdLoadCallback loadCallback, GMBannerAdListener adListener,
                           GMNativeToBannerListener nativeToBannerListener) {
        mActivity = activity;
        mBannerAdLoadCallback = loadCallback;
        mAdBannerListener = adListener;
        mNativeToBannerListener = nativeToBannerListener;
    }

    public void loadAdWithCallback(String adUnitId) {
        mAdUnitId = adUnitId;
        // The old ad is destroyed before the reference is replaced, because after the new
        // assignment this class keeps no way to release it.
        if (mBannerViewAd != null) {
            mBannerViewAd.destroy();
        }
        mBannerViewAd = new GMBannerAd(mActivity, adUnitId);
        // Both listeners are attached before loadAd is called, so they are in place when loading
        // starts.
        mBannerViewAd.setAdBannerListener(mAdBannerListener);
        mBannerViewAd.setNativeToBannerListener(mNativeToBannerListener);
        // The same load callback object is reused for every load, so the caller sees the results
        // of each new banner through it.
        mBannerViewAd.loadAd(mBannerAdLoadCallback);
    }

    public GMBannerAd getBannerAd() {
        return mBannerViewAd;
    }

    public void printLoadFailAdnInfo() {
        // The null check makes ready print false, with no crash, when the log runs before any
        // load.
        Log.d(TAG, "banner adn load info, adUnitId=" + mAdUnitId + ", ready=" + (mBannerViewAd != null && mBannerViewAd.isReady()));
    }

    public void printLoadAdInfo() {
        Log.d(TAG, "banner loaded, adUnitId=" + mAdUnitId + ", ready=" + (mBannerViewAd != null && mBannerViewAd.isReady()));
    }

    public void printShowAdInfo() {
        Log.d(TAG, "banner shown, adUnitId=" + mAdUnitId);
    }
}
