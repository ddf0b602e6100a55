/*
 * Shows a text toast on the main thread whichever thread calls it; the four public methods share
 * one path and differ only in duration.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示, 总在主线程显示 (在其他线程调用时转到主线程). clientToast* 是 SDK 自己界面用的提示,
 * 与 toast* 相同 (Android 11 起文字 Toast 不能再改样式或位置).
 */
public class ToastUtils {

    public static void toastLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void toastShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void clientToastLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void clientToastShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String msg, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, the call re-posts itself to the main looper, where the thread
            // check then passes and the toast is shown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg, duration);
                }
            });
            return;
        }
        // The application context is used so the toast holds no reference to the calling Activity;
        // context must not be null.
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
