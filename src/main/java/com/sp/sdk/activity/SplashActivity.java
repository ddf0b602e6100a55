/*
 * Splash screen that shows an optional image, takes its orientation from the intent and closes
 * itself after a fixed delay through a main-thread handler.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * SDK 闪屏页: 显示 extra "splashImgName" 指定的 mipmap 图片, 按 extra "orientation" (0 横屏, 1 竖屏) 定方向,
 * SPLASH_TIME 毫秒后自行关闭.
 */
public class SplashActivity extends Activity {
    public static final long SPLASH_TIME = 2000L;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Passing 0, 0 right after finish removes the closing animation.
     */
    private final Runnable mClose = new Runnable() {
        @Override
        public void run() {
            finish();
            overridePendingTransition(0, 0);
        }
    };

    public SplashActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing extra; any value other than 0 or 1 leaves the orientation as the
        // manifest or system sets it.
        int orientation = getIntent().getIntExtra("orientation", -1);
        if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(XResourceUtil.getLayoutId(this, "activity_splash"));
        String imgName = getIntent().getStringExtra("splashImgName");
        // getIdentifier returns 0 for an unknown name, so a missing or misspelt image name leaves
        // the layout's own image.
        int imgId = imgName == null ? 0 : getResources().getIdentifier(imgName, "mipmap", getPackageName());
        if (imgId != 0) {
            ImageView image = findViewById(XResourceUtil.getId(this, "sp_iv_splash"));
            image.setImageResource(imgId);
        }
        mHandler.postDelayed(mClose, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Removing the callback keeps a pending close from running after the activity is
        // destroyed, as when the user leaves before 2000 ms pass.
        mHandler.removeCallbacks(mClose);
        super.onDestroy();
    }
}
