/*
 * Loads a rewarded video ad through the mediation ad SDK, shows it once it is cached, and reports
 * the outcome to a RewardVideoCallback. initRdVideo picks the ad unit id, builds both show
 * listeners and the AdRewardManager with its load callback, then starts the load;
 * onRewardVideoCached then calls showRewardAd, which attaches the listeners and shows the ad. The
 * mLoadSuccess flag gates showing, and the static instance is cleared on close, video error or
 * load failure so the next getInstance builds a new object. The listeners must exist before
 * showRewardAd runs, which the order in initRdVideo ensures.
 */
package com.sp.sdk.gm.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TToast;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.gm.manager.AdRewardManager;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class GMRewardVideo {
    private static final String TAG = "TTRewardVideo";
    private Activity activity;

    /**
     * all ads related variables are collected into this class
     */
    private AdRewardManager mAdRewardManager;

    /**
     * the ad unit id used to load the rewarded video ad
     */
    private String mAdUnitId;

    /**
     * the real ad callback of rewarded video ad, include callbacks of rewarded ad show process
     */
    private GMRewardedAdListener mGMRewardedAdListener;

    /**
     * the callback of the "play again" rewarded video ad
     */
    private GMRewardedAdListener mGMRewardedPlayAgainListener;

    /**
     * whether loaded ad data is valid or not
     */
    private boolean mLoadSuccess;

    /**
     * initRdVideo keeps 2 and turns any other value into 1 before passing it to
     * loadAdWithCallback; nothing in this class assigns another value, so it stays 2.
     */
    private int orientation = 2;//设置横竖屏

    private RewardVideoCallback rewardVideoCallback;

    /**
     * Shared by getInstance and cleared from the ad callbacks, so a finished or failed ad leaves
     * no reused object behind.
     */
    private static GMRewardVideo instance;

    public GMRewardVideo(Activity activity) {
        this.activity = activity;
    }

    /**
     * While instance is set, the activity passed here is ignored and the earlier one is still used
     * for loading and showing.
     */
    public static GMRewardVideo getInstance(Activity activity) {
        if (null == instance) {
            instance = new GMRewardVideo(activity);
        }
        return instance;
    }

    /**
     * Entry point: this is the only method that starts a load, and the show happens later from the
     * cache callback rather than on return.
     */
    public void initRdVideo(RewardVideoCallback rewardVideoCallback) {
        if (2 == orientation) {
            orientation = 2;
        } else {
            orientation = 1;
        }
        this.rewardVideoCallback = rewardVideoCallback;
        // The game config value is the default; a non-null advertise config with configs replaces
        // it, even if its reward_video value is null.
        mAdUnitId = MainSDK.getGameConfig().get("GM_POSID");
        if (MasterAPI.getInstance().getAdvertiseConfig() != null && MasterAPI.getInstance().getAdvertiseConfig().getConfigs() != null) {
            mAdUnitId = MasterAPI.getInstance().getAdvertiseConfig().getConfigs().getReward_video();
        }
        LogUtil.e(Constant.TAG, "GM_POSID" + "=" + mAdUnitId);
        // Listeners are built before the loader so they already exist when the cache callback
        // calls showRewardAd.
        initListener();
        initAdLoader();
        // Reset before loading so a flag left from an earlier ad cannot let showRewardAd run
        // before this load caches.
        mLoadSuccess = false;
        mAdRewardManager.loadAdWithCallback(mAdUnitId, orientation);

    }


    /**
     * all callbacks of the rewarded video ad
     */
    public void initListener() {
        // Main listener for the shown ad; it forwards failures, close and verified reward to
        // rewardVideoCallback.
        mGMRewardedAdListener = new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                Log.d(TAG, "onRewardedAdShow");
            }

            @Override
            public void onRewardedAdShowFail(AdError error) {
                // A null error returns early, so the caller gets no onError for that failure.
                if (error == null) {
                    return;
                }
                Log.d(TAG, "onRewardedAdShowFail, errCode: " + error.code + ", errMsg: " + error.message);
                String printErrMsg = "onRewardedAdShowFail, errCode: " + error.code + ", errMsg: " + error.message;
                // The failure goes to the crash report as a caught exception before the caller
                // hears of it.
                postADException(printErrMsg);
                rewardVideoCallback.onError(error.code, error.message);
            }

            @Override
            public void onRewardClick() {
                Log.d(TAG, "onRewardClick");
            }

            @Override
            public void onRewardedAdClosed() {
                Log.d(TAG, "onRewardedAdClosed");
                if (null != mAdRewardManager) {
                    // The manager is destroyed and the singleton dropped, so a later getInstance
                    // and initRdVideo start from scratch.
                    mAdRewardManager.destroy();
                }
                if (null != instance) {
                    instance = null;
                }
                rewardVideoCallback.onAdClose("广告页面已关闭");
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "onVideoComplete");
            }

            @Override
            public void onVideoError() {
                Log.d(TAG, "onVideoError");
                // Reports a fixed code of -1 because this callback carries no error object.
                rewardVideoCallback.onError(-1, "视频播放出错");
                if (null != instance) {
                    instance = null;
                }
            }

            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                // customData may be null; the reward check further down runs either way.
                Map<String, Object> customData = rewardItem.getCustomData();
                // The casts assume the documented types for each key: a Boolean flag, Integer
                // codes and String texts. Any other type throws ClassCastException here.
                if (customData != null) {
                    Boolean isRewardValid = (Boolean) customData.get("isGroMoreServerSideVerify");
                    if (isRewardValid != null && isRewardValid) {
                        // This call's result is discarded here; the reward decision uses a second
                        // rewardVerify call below.
                        rewardItem.rewardVerify();

                        Integer errorCode = (Integer) customData.get("errorCode");
                        Integer reason = (Integer) customData.get("reason");
                        if (reason != null) {
                            Logger.d(TAG, "rewardItem，开发者服务器回传的reason，开发者不传时为空");
                        }
                        if (errorCode != null) {
                            String errMsg = (String) customData.get("errorMsg");
                            Logger.d(TAG, "rewardItem, gromore服务端验证异常时的错误信息，未发生异常时为0或20000："
                                    + "errorCode:" + errorCode + ", errMsg: " + errMsg);
                        }
                        Logger.d(TAG, "rewardItem, 开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空，extra:"
                                + customData.get("gromoreExtra"));
                        Logger.d(TAG, "rewardItem, gromore服务端验证产生的transId，一次广告播放会产生的唯一的transid: "
                                + customData.get("transId"));
                    } else {
                        // Only the "gdt" network gets extra logging; other names fall through the
                        // switch without a case.
                        String adnName = (String) customData.get("adnName");
                        if (!TextUtils.isEmpty(adnName)) {
                            switch (adnName) {
                                case "gdt":
                                    Logger.d(TAG, "rewardItem gdt: " + customData.get("transId"));
                                    break;
                            }
                        }
                    }
                }

                // Success is reported only when the reward item is verified.
                if (rewardItem.rewardVerify()) {
                    // Success code 0 is sent only when rewardVerify returns true; otherwise the
                    // caller gets nothing from this callback and learns only of the later close.
                    rewardVideoCallback.onResult(0, "视频观看完成");
                }
                Log.d(TAG, "onRewardVerify");
            }
        };

        // Listener for the "play again" ad: only its close reaches the caller, while show
        // failures, video errors and rewards are just logged.
        mGMRewardedPlayAgainListener = new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                Log.d(TAG, "onRewardedAdShow---play again");
            }

            @Override
            public void onRewardedAdShowFail(AdError error) {
                if (error == null) {
                    return;
                }
                Log.d(TAG, "onRewardedAdShowFail---play again,"
                        + " errCode: " + error.code + ", errMsg: " + error.message);
            }

            @Override
            public void onRewardClick() {
                Log.d(TAG, "onRewardClick---play again");
            }

            @Override
            public void onRewardedAdClosed() {
                Log.d(TAG, "onRewardedAdClosed---play again");
                // Unlike the main close, this neither destroys the manager nor clears the
                // singleton.
                rewardVideoCallback.onAdClose("广告页面已关闭");
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "onVideoComplete---play again");
            }

            @Override
            public void onVideoError() {
                Log.d(TAG, "onVideoError---play again");
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                Map<String, Object> customData = rewardItem.getCustomData();
                if (customData != null) {
                    /**
                     * customData 中 key 为 isGroMoreServerSideVerify，value为Boolean类型，是否是gromore服务端校验的激励。
                     * 是gromore服务端校验的激励时，customData里还有：
                     * errorCode， errorMsg，reason，gromoreExtra，transId。
                     **/
                    Boolean isRewardValid = (Boolean) customData.get("isGroMoreServerSideVerify");
                    if (isRewardValid != null && isRewardValid) {
                        // The result of rewardVerify is not used anywhere in this listener, so no
                        // onResult is ever sent for a replayed ad.
                        rewardItem.rewardVerify();
                        Integer reason = (Integer) customData.get("reason");
                        if (reason != null) {
                            Logger.d(TAG, "rewardItem，开发者服务器回传的reason，开发者不传时为空");
                        }
                        Integer errorCode = (Integer) customData.get("errorCode");
                        if (errorCode != null) {
                            String errMsg = (String) customData.get("errorMsg");
                            Logger.d(TAG, "rewardItem, gromore服务端验证异常时的错误信息，未发生异常时为0或20000："
                                    + "errorCode:" + errorCode + ", errMsg: " + errMsg);
                        }
                        Logger.d(TAG, "rewardItem, 开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空，extra:"
                                + customData.get("gromoreExtra"));
                        Logger.d(TAG, "rewardItem, gromore服务端验证产生的transId，一次广告播放会产生的唯一的transid: "
                                + customData.get("transId"));
                    } else {
                        /**
                         * 不是gromore服务端校验的激励时，读取ADN原始的返回信息：
                         * rewardType : 奖励类型
                         * extraInfo : 透传数据
                         */
                        String adnName = (String) customData.get("adnName");
                        if (!TextUtils.isEmpty(adnName)) {
                            switch (adnName) {
                                case "gdt":
                                    Logger.d(TAG, "rewardItem gdt: " + customData.get("transId"));
                                    break;
                            }
                        }
                        if (customData != null) {
                            String rewardType = (String) customData.get("rewardType");
                            Bundle extraInfo = (Bundle) customData.get("extraInfo");
                        }
                    }
                }
                Log.d(TAG, "onRewardVerify---play again");

            }

            @Override
            public void onSkippedVideo() {
            }
        };
    }

    /**
     * load the rewarded video ad
     */
    public void initAdLoader() {
        // Load callback: a failure ends the attempt and reports it, while a successful cache
        // triggers the show.
        mAdRewardManager = new AdRewardManager(activity, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadFail(AdError loadAdError) {
                // Clearing the flag keeps showRewardAd from using a failed load, and the singleton
                // is cleared below so a retry builds a fresh object.
                mLoadSuccess = false;
                Log.e(TAG, "load RewardVideo ad error : " + loadAdError.code + ", " + loadAdError.message);
                String printErrMsg = "load RewardVideo ad error :, errCode: " + loadAdError.code + ", errMsg: " + loadAdError.message;
                postADException(printErrMsg);
                // Logs which ad networks failed, which helps show why the mediated load came back
                // empty.
                mAdRewardManager.printLoadFailAdnInfo();
                rewardVideoCallback.onError(loadAdError.code, loadAdError.message);
                if (null != instance) {
                    instance = null;
                }
            }

            @Override
            public void onRewardVideoAdLoad() {
                // Loading alone does not show the ad; showing waits for onRewardVideoCached.
                mLoadSuccess = true;
                Log.e(TAG, "load RewardVideo ad success !");
                mAdRewardManager.printLoadAdInfo();
                mAdRewardManager.printLoadFailAdnInfo();
            }

            @Override
            public void onRewardVideoCached() {
                mLoadSuccess = true;
                Log.d(TAG, "onRewardVideoCached....缓存成功");
                // Showing happens as soon as the video is cached, with no caller action needed.
                showRewardAd();
            }
        });
    }


    /**
     * show the rewarded video ad
     */
    private void showRewardAd() {
        // Without a cached load or a manager only a toast appears, and rewardVideoCallback is not
        // told.
        if (!mLoadSuccess || mAdRewardManager == null) {
            TToast.show(activity, "请先加载广告");
            return;
        }

        // Both a non-null ad and isReady are needed; otherwise the caller gets onError with -1.
        if (mAdRewardManager.getGMRewardAd() != null && mAdRewardManager.getGMRewardAd().isReady()) {
            //设置激励视频的rewardAdListener,在show之前设置
            mAdRewardManager.getGMRewardAd().setRewardAdListener(mGMRewardedAdListener);
            //在show之前设置再看一个的listener
            mAdRewardManager.getGMRewardAd().setRewardPlayAgainListener(mGMRewardedPlayAgainListener);
            //展示广告
            mAdRewardManager.getGMRewardAd().showRewardAd(activity);
            mAdRewardManager.printSHowAdInfo();
            // Cleared after show so the same load cannot be shown twice without a new initRdVideo.
            mLoadSuccess = false;
        } else {
            TToast.show(activity, "当前广告不满足show的条件");
            rewardVideoCallback.onError(-1, "当前广告不满足show的条件");
        }
    }

    /**
     * Wraps the text in a Throwable for the crash reporter's caught-exception upload; its stack
     * trace points here, not at the ad SDK.
     */
    private void postADException(String message) {
        CrashReport.postCatchedException(new Throwable(message));
    }
}
