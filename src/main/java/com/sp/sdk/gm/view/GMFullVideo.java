/*
 * Loads a full-screen video ad for an Activity and plays it as soon as it is cached. initVideo
 * picks the ad orientation from the screen, builds a fresh listener and AdFullVideoManager, resets
 * the flags and starts the load. onFullVideoCached then calls show(), which attaches the listener
 * and displays the ad. The load callbacks set mLoadSuccess, and a failed load, a show or a failed
 * show clears it, so show() refuses to replay an ad already shown.
 */
package com.sp.sdk.gm.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TToast;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.gm.manager.AdFullVideoManager;
import com.sp.sdk.view.FloatManager;

import java.util.Map;

public class GMFullVideo {
    private Activity activity;
    private static GMFullVideo instance;
    private static final String TAG = "CSJSDK";
    private AdFullVideoManager mAdFullVideoManager;
    private boolean mIsLoadedAndShow;
    private String mAdUnitId;
    private GMFullVideoAdListener mTTFullVideoAdListener;
    private boolean mLoadSuccess;
    private int orientation = 2;


    public GMFullVideo(Activity activity) {
        this.activity = activity;
    }

    /**
     * Later calls return the first instance and ignore their activity argument, so ads keep
     * showing on the first activity given.
     */
    public static GMFullVideo getInstance(Activity activity) {
        if (instance == null) {
            synchronized (FloatManager.class) {
                if (instance == null) {
                    instance = new GMFullVideo(activity);
                }
            }
        }
        return instance;
    }

    public void initVideo() {
        // ad orientation: 2 for a landscape screen, 1 otherwise
        int adOrientation = 2;
        // Any orientation other than landscape, including an undefined one, gives 1.
        if (this.activity.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE) {
            adOrientation = 1;
        }


        mAdUnitId = MasterAPI.getInstance().getAdvertiseConfig().getConfigs().getFull_screen_video();
        // Each call replaces both the listener and the manager, so callbacks from an earlier
        // manager still write the same flags on this object.
        initListener();
        initAdLoader();

        // The load flag is reset and the show flag set before the request, so this load's ad is
        // shown once cached and the result of an earlier load cannot count.
        mLoadSuccess = false;
        mIsLoadedAndShow = true;
        if (mAdFullVideoManager!=null) {
            mAdFullVideoManager.loadAdWithCallback(mAdUnitId, adOrientation);
        }
    }


    public void initListener() {
        mTTFullVideoAdListener = new GMFullVideoAdListener() {
            @Override
            public void onFullVideoAdShow() {
                mLoadSuccess = false;
                Log.d(TAG, "onFullVideoAdShow");
            }

            @Override
            public void onFullVideoAdShowFail(AdError adError) {
                mLoadSuccess = false;
                Log.d(TAG, "onFullVideoAdShowFail");
            }

            @Override
            public void onFullVideoAdClick() {
                Log.d(TAG, "onFullVideoAdClick");
            }

            @Override
            public void onFullVideoAdClosed() {
                Log.d(TAG, "onFullVideoAdClosed");
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "onVideoComplete");
            }

            @Override
            public void onVideoError() {
                Log.d(TAG, "onVideoError");
            }

            @Override
            public void onSkippedVideo() {
                Log.d(TAG, "onSkippedVideo");
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                // Custom data may be absent; the transaction id is logged only when adnName is
                // "gdt".
                Map<String, Object> customData = rewardItem.getCustomData();
                if (customData != null) {
                    String adnName = (String) customData.get("adnName");
                    if (adnName != null) {
                        if (adnName.equals("gdt")) {
                            Logger.d(TAG, "rewardItem gdt: " + customData.get("transId"));
                        }
                    }
                }
                Log.d(TAG, "onRewardVerify");
                TToast.show(activity, "onRewardVerify！");
            }
        };
    }

    private void show() {
        // Both the flag and the ad's own isReady check must pass. Either failure only shows a
        // toast, and nothing here retries the load.
        if (mLoadSuccess && mAdFullVideoManager != null) {
            if (mAdFullVideoManager.getFullVideoAd() != null && mAdFullVideoManager.getFullVideoAd().isReady()) {
                // The listener is attached just before showing, because the loader is given only
                // the load callback, not these show, close and reward callbacks.
                mAdFullVideoManager.getFullVideoAd().setFullVideoAdListener(mTTFullVideoAdListener);
                mAdFullVideoManager.getFullVideoAd().showFullAd(activity);
                mAdFullVideoManager.printSHowAdInfo();
            } else {
                TToast.show(activity, "当前广告不满足show的条件");
            }
        } else {
            TToast.show(activity, "请先加载广告");
        }
    }


    public void initAdLoader() {
        mAdFullVideoManager = new AdFullVideoManager(activity, new GMFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoLoadFail(AdError adError) {
                TToast.show(activity, "广告加载失败");
                mLoadSuccess = false;
                Log.e(TAG, "onFullVideoLoadFail....全屏加载失败！");
                mAdFullVideoManager.printLoadFailAdnInfo();
            }

            @Override
            public void onFullVideoAdLoad() {
                TToast.show(activity, "广告加载成功");
                Log.d(TAG, "onFullVideoAdLoad....加载成功！");
                mLoadSuccess = true;
                mAdFullVideoManager.printLoadAdInfo();
                mAdFullVideoManager.printLoadFailAdnInfo();
            }

            @Override
            public void onFullVideoCached() {
                TToast.show(activity, "广告Cache成功");
                mLoadSuccess = true;
                Log.d(TAG, "onFullVideoCached....缓存成功！");
                // initVideo sets mIsLoadedAndShow before each load, so each load started there
                // tries to play its ad once the video is cached.
                if (mIsLoadedAndShow) {
                    show();
                }

            }
        });

    }
}
