/*
 * Tracks the most recently created or resumed Activity through a lifecycle callback that init
 * registers; init must run before getCurrentActivity can return anything.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 当前前台 Activity: init 注册的生命周期回调记下最近创建或回到前台的 Activity, 销毁时清掉.
 */
public class ContextUtils {
    /**
     * A weak reference, so tracking the current Activity does not keep it from being garbage
     * collected.
     */
    private static WeakReference<Activity> sCurrent = new WeakReference<>(null);

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sCurrent = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrent = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed Activity is still the tracked one, so destroying
                // an Activity after another has resumed leaves the newer one in place.
                if (sCurrent.get() == activity) {
                    sCurrent = new WeakReference<>(null);
                }
            }
        });
    }

    /**
     * @return 当前 Activity, 没有时为 null
     */
    public static Activity getCurrentActivity() {
        return sCurrent.get();
    }
}
