package com.sp.sdk.core.callback;

import com.sp.sdk.entity.PayOrder;

/**
 * 支付结果回调: status 1 = 成功, 7 = 处理中, 404 = 失败.
 */
public interface PayCallback {
    /**
     * Status 7 is not final: the order is still processing, not failed.
     */
    void onResult(PayOrder payOrder);
}
