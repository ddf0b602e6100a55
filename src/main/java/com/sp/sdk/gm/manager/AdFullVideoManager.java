/*
 * Manages one GroMore full-screen video ad at a time for a single Activity. Each
 * loadAdWithCallback call destroys the previous ad, builds a new GMFullVideoAd for the unit id and
 * loads it with the stored callback and the given orientation. getFullVideoAd returns the current
 * ad, and the print methods only write logs.
 */
package com.sp.sdk.gm.manager;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;

/**
 * GroMore 全屏视频广告管理: 保存 Activity 与加载回调, 每次加载都新建广告对象.
 */
public class AdFullVideoManager {
    private static final String TAG = "AdFullVideoManager";
    private Activity mActivity;
    private GMFullVideoAdLoadCallback mFullVideoAdLoadCallback;
    /**
     * Stays null until the first load, so getFullVideoAd returns null before that.
     */
    private GMFullVideoAd mGMFullVideoAd;
    private String mAdUnitId;

    public AdFullVideoManager(Activity activity, GMFullVideoAdLoadCallback loadCallback) {
        mActivity = activity;
        mFullVideoAdLoadCallback = loadCallback;
    }

    /**
     * The orientation is passed through to loadAd unchanged, and this class never checks it.
     */
    public void loadAdWithCallback(String adUnitId, int orientation) {
        mAdUnitId = adUnitId;
        // The previous ad is released before the reference is replaced, because afterwards nothing
        // here could reach it.
        if (mGMFullVideoAd != null) {
            mGMFullVideoAd.destroy();
        }
        mGMFullVideoAd = new GMFullVideoAd(mActivity, adUnitId);
        mGMFullVideoAd.loadAd(orientation, mFullVideoAdLoadCallback);
    }

    public GMFullVideoAd getFullVideoAd() {
        return mGMFullVideoAd;
    }

    public void printSHowAdInfo() {
        Log.d(TAG, "full video shown, adUnitId=" + mAdUnitId);
    }

    public void printLoadFailAdnInfo() {
        // The null check makes ready print false, with no crash, when the log runs before any
        // load.
        Log.d(TAG, "full video adn load info, adUnitId=" + mAdUnitId + ", ready=" + (mGMFullVideoAd != null && mGMFullVideoAd.isReady()));
    }

    public void printLoadAdInfo() {
        Log.d(TAG, "full video loaded, adUnitId=" + mAdUnitId + ", ready=" + (mGMFullVideoAd != null && mGMFullVideoAd.isReady()));
    }
}
