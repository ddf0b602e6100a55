package com.sp.sdk.core.callback;

/**
 * 实名认证结果回调: status 1 = 认证成功, 404 = 失败或取消.
 */
public interface CertificationCallback {
    /**
     * Also receives 404 when there is no Activity or session, and page codes other than 1 arrive
     * unchanged.
     */
    void onResult(int status, String msg);
}
