package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.msdk.api.v2.ad.StandInAds;

/**
 * Plain stand-in for the GroMore banner ad (ad service, not rebuilt; no network, no real ads).
 * Loading succeeds on the main looper when the SDK is initialized and a unit id is given; the
 * banner view is a coloured placeholder with the word "广告", and onAdShow fires when it is
 * first attached to a window.
 */
public class GMBannerAd extends StandInAds {
    private final Activity activity;
    private GMBannerAdListener adListener;
    private GMNativeToBannerListener nativeToBannerListener;
    private boolean shown;
    private View bannerView;

    public GMBannerAd(Activity activity, String adUnitId) {
        super(adUnitId);
        this.activity = activity;
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.adListener = listener;
    }

    public void setNativeToBannerListener(GMNativeToBannerListener listener) {
        this.nativeToBannerListener = listener;
    }

    public void loadAd(final GMBannerAdLoadCallback callback) {
        load(callback::onAdFailedToLoad, () -> {
            shown = false;
            bannerView = null;
            callback.onAdLoaded();
        });
    }

    public View getBannerView() {
        if (!ready) {
            return null;
        }
        if (bannerView == null) {
            bannerView = createPlaceholder();
        }
        return bannerView;
    }

    public void destroy() {
        forget();
        bannerView = null;
        adListener = null;
    }

    private View createPlaceholder() {
        float density = activity.getResources().getDisplayMetrics().density;
        TextView view = new TextView(activity);
        view.setText("广告");
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x33, 0x66, 0xCC));
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density + 0.5f), (int) (50 * density + 0.5f)));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown && v == bannerView && adListener != null) {
                    shown = true;
                    adListener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }
}
