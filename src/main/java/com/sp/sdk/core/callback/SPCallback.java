package com.sp.sdk.core.callback;

/**
 * SDK 内部登录回调: onFailure 的 status 8 = 切换登录体系, 202 = 用户取消.
 */
public interface SPCallback<T> {
    void onSuccess(int status, T data);

    /**
     * status 8 asks for a login-system switch and 202 is a user cancel.
     */
    void onFailure(int status);

    void onStartLogin(int status, String msg);
}
