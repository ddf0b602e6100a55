/*
 * Floating banner view that loads an ad as soon as it is built and places the ad's view in an
 * inflated container. The constructor fills the shared window LayoutParams, creates the listener
 * and then the loader, and starts a load; onAdLoaded calls showBannerAd because mIsLoadedAndShow
 * was set before loading. mIsLoaded links the callbacks. It becomes true on load and false on load
 * failure, show or show failure, and showBannerAd only adds a view while it is true.
 */
package com.sp.sdk.gm.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TToast;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMNativeToBannerListener;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.gm.manager.AdBannerManager;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XResourceUtil;

public class GMBanner extends FrameLayout {

    private static final String TAG = "SPSDK";
    private static GMBanner instance;
    private Activity context;
    private WindowManager windowManager;
    private int screenWidth;
    private int statusBarHeight;
    private WindowManager.LayoutParams windowManagerParams;
    private PreferebceManager mPreferenceManager = null;
    private View addView;
    private FrameLayout mExpressContainer;
    private boolean mIsLoaded;
    private boolean mIsLoadedAndShow;
    private AdBannerManager mAdBannerManager;
    String posId;
    private String mAdUnitId;
    private GMBannerAdListener mAdBannerListener;
    private GMNativeToBannerListener mNativeToBannerListener;

    public GMBanner(Activity context, WindowManager.LayoutParams windowManagerParams, WindowManager windowManager) {
        super(context);
        this.context = context;
        this.windowManager = windowManager;

        // The layout is inflated with this frame as root, so addView is the frame itself and
        // bannerContainer is looked up inside it; both resources are resolved by name at runtime.
        int layoutId = XResourceUtil.getLayoutId(context,"sp_banner_window");
        addView = LayoutInflater.from(context).inflate(layoutId, this);
        mExpressContainer = addView.findViewById(XResourceUtil.getId(context,"bannerContainer"));

        this.windowManagerParams = windowManagerParams;
        statusBarHeight = getStatusHeight(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mPreferenceManager = new PreferebceManager(context);

        windowManagerParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        windowManagerParams.format = PixelFormat.RGBA_8888;
        // Flags are ORed onto whatever the shared params already hold, so values left by earlier
        // banners stay. Not focusable keeps key input with the activity, and not touch-modal lets
        // touches outside the banner reach the windows behind it.
        windowManagerParams.flags = windowManagerParams.flags
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The saved floating position is applied here, though BannerFloatManager.createView
        // replaces x and y before the view is added.
        windowManagerParams.x = (int) mPreferenceManager.getFloatX();
        windowManagerParams.y = (int) mPreferenceManager.getFloatY();

        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // initListener must run first: initAdLoader hands mAdBannerListener to AdBannerManager,
        // which would receive null otherwise.
        initListener();
        initAdLoader();
        mAdUnitId = MasterAPI.getInstance().getAdvertiseConfig().getConfigs().getBanner();
        if (mAdBannerListener != null) {
            mIsLoadedAndShow = true;
            mAdBannerManager.loadAdWithCallback(mAdUnitId);
        }
    }

    /**
     * Reads the status bar height from the platform's internal dimen resource by reflection; any
     * failure, such as the field being absent, is printed and -1 is returned.
     */
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object o = clazz.newInstance();
            int resourceId = Integer.parseInt(clazz.getField("status_bar_height").get(o).toString());
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public View getView() {
        return mExpressContainer;
    }


    public void initAdLoader() {
        mAdBannerManager = new AdBannerManager(context, new GMBannerAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(AdError adError) {
                mIsLoaded = false;
                Log.e(TAG, "load banner ad error : " + adError.code + ", " + adError.message);
                // Clearing the container leaves the banner window empty instead of keeping an
                // earlier ad's view.
                mExpressContainer.removeAllViews();
                mAdBannerManager.printLoadFailAdnInfo();
            }

            @Override
            public void onAdLoaded() {
                Log.i(TAG, "banner load success ");
                mIsLoaded = true;
                // Shows at once, as the constructor starts the load to show it.
                if (mIsLoadedAndShow) {
                    showBannerAd();
                }
                mAdBannerManager.printLoadAdInfo();
            }
        }, mAdBannerListener, mNativeToBannerListener);
    }


    public void initListener() {

        mAdBannerListener = new GMBannerAdListener() {

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed");
                if (mExpressContainer != null) {
                    mExpressContainer.removeAllViews();
                }

                // The loaded ad is destroyed once closed, and mIsLoaded stays false after its
                // show, so a new load is needed before the banner can show again.
                if (mAdBannerManager!=null&&mAdBannerManager.getBannerAd() != null) {
                    mAdBannerManager.getBannerAd().destroy();
                }
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "onAdShow");
                // Clearing the flag means a later showBannerAd call without a new load only shows
                // a toast.
                mIsLoaded=false;

                if (mAdBannerManager != null) {
                    mAdBannerManager.printShowAdInfo();
                }
            }

            @Override
            public void onAdShowFail(AdError adError) {
                Log.d(TAG, "onAdShowFail");
                mIsLoaded=false;
            }
        };
    }

    private void showBannerAd() {
        if (mIsLoaded && mAdBannerManager != null) {
            // Removing old views first keeps at most one ad view in the container; if the ad is
            // not ready, the container is left empty.
            mExpressContainer.removeAllViews();
            if (mAdBannerManager.getBannerAd() != null) {

                if (!mAdBannerManager.getBannerAd().isReady()) {
                    TToast.show(context, "广告已经无效，建议重新请求");
                    return;
                }

                final View bannerView = mAdBannerManager.getBannerAd().getBannerView();
                if (bannerView != null) {
                    mExpressContainer.addView(bannerView);
                } else {
                    TToast.show(context, "请重新加载广告");
                }
            }

        } else {
            TToast.show(context, "请先加载广告");
        }
    }

    /**
     * Claims every touch that reaches the frame itself, so taps on empty parts of the banner end
     * here instead of being treated as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
