package com.sp.sdk.core.callback;

/**
 * 实名信息回调: status 9 = 未实名, 10 = 已实名未成年, 11 = 已实名已成年, 404 = 查询失败.
 */
public interface CertificationInfoCallback {
    /**
     * status 404 means the lookup itself failed, not that the user is unverified.
     */
    void onResult(int status, int realAge, String msg);
}
