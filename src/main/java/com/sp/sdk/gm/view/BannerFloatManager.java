/*
 * Shows a GMBanner as a floating window over an Activity and keeps one shared manager until
 * clean() is called. The LayoutParams object is created once here and handed to each GMBanner,
 * which sets type, flags and size. createView then sets the position, removing the previously
 * created banner before adding the new one.
 */
package com.sp.sdk.gm.view;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.sp.sdk.utils.CommonUtil;

public class BannerFloatManager {

    private static BannerFloatManager instance;
    private Activity context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    GMBanner floatLayout;

    public BannerFloatManager(Activity context) {
        windowParams = new WindowManager.LayoutParams();
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Later calls return the existing manager and ignore their activity argument, so clean() must
     * run before a new activity can be bound.
     */
    public static BannerFloatManager getInstance(Activity context) {
        if (instance == null) {
            synchronized (BannerFloatManager.class) {
                if (instance == null) {
                    instance = new BannerFloatManager(context);
                }
            }
        }
        return instance;
    }


    public  void clean(){
        removeFloatLayout();
        instance = null;
    }

    /** Takes the banner already added out of the window, so none is left or stacked. */
    private void removeFloatLayout() {
        if (floatLayout != null && floatLayout.getParent() != null) {
            windowManager.removeView(floatLayout);
        }
    }

    public void createView(int positionType) {
        removeFloatLayout();
        floatLayout = new GMBanner(context, windowParams, windowManager);


        // positionType is a percent of screen height and replaces the y the banner read from
        // preferences: 25 on a 2000px screen gives y = 500, while -1 or 150 puts y at the full
        // height.
        if (positionType >= 0 && positionType<=100) {

            windowParams.y = CommonUtil.getHeightMetrics(context)*positionType/100;

        }else {
            windowParams.y = CommonUtil.getHeightMetrics(context);
        }
        windowParams.x = 0;


        windowManager.addView(floatLayout, windowParams);
    }



}
