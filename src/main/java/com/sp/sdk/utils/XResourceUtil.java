/*
 * Looks up resource ids by name through XRUtils, passing the Context and name through unchanged.
 * There is one method per resource kind.
 */
package com.sp.sdk.utils;

import android.content.Context;

import com.king.zxing.util.XRUtils;

/**
 * 按名字查 app 包内的资源 id (没有该资源时为 0).
 */
public class XResourceUtil {

    public static int getId(Context context, String name) {
        return XRUtils.getId(context, name);
    }

    public static int getStringId(Context context, String name) {
        return XRUtils.getStringId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return XRUtils.getLayoutId(context, name);
    }
}
