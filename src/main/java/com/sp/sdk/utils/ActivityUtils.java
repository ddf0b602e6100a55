package com.sp.sdk.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 已打开的 SDK Activity 登记表 (按类名). BaseActivity 创建时登记, 页面销毁时注销.
 */
public class ActivityUtils {
    private static final ActivityUtils INSTANCE = new ActivityUtils();
    private final Map<String, Activity> mActivities = new HashMap<>();

    private ActivityUtils() {
    }

    public static ActivityUtils getInstance() {
        return INSTANCE;
    }

    public void addActivity(String name, Activity activity) {
        // One entry per name. Registering a name again replaces the earlier activity without
        // finishing it.
        mActivities.put(name, activity);
    }

    /**
     * 注销名为 name 的 Activity.
     *
     * @param finish true 时同时关闭它 (尚未关闭的话); false 只从登记表中去掉 (它自己正在销毁)
     */
    public void delActivity(String name, boolean finish) {
        // An unknown name does nothing. Entries hold strong references until they are removed
        // here.
        Activity activity = mActivities.remove(name);
        if (finish && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
