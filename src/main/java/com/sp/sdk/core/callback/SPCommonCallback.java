/*
 * Callback interface reporting either success or failure, each with only a message string.
 */
package com.sp.sdk.core.callback;

/**
 * 通用成功/失败回调.
 */
public interface SPCommonCallback {
    void onSuccess(String msg);

    void onError(String msg);
}
