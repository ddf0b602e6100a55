package com.sp.sdk.core;

import android.app.Application;

import com.sp.sdk.master.SPChannelAPI;
import com.sp.sdk.utils.ContextUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * SDK 的 Application 基类, 宿主 App 继承它: 跟踪前台 Activity, 读 SDK 配置并装上 SDK 自有渠道.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtils.init(this);
        // Must run before the next line, which reads BUGLY_URL from the configuration loaded here.
        MainSDK.init(this, new SPChannelAPI(), false);
        // Bugly 上报地址取自配置 (指向本机), 不用其默认服务器
        CrashReport.setServerUrl(MainSDK.getSdkBaseConfig().get("BUGLY_URL"));
    }
}
