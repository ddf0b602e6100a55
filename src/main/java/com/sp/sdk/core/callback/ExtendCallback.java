package com.sp.sdk.core.callback;

/**
 * extendMethod 自定义调用的结果回调 (调用方未使用任何成员).
 */
public interface ExtendCallback {
}
