/*
 * Callback interface with a single no-argument method, so a logout notice carries no data.
 */
package com.sp.sdk.core.callback;

/**
 * 登出通知.
 */
public interface LogoutCallback {
    void onResult();
}
