/* Stand-in for the Bytedance RangersAppLog SDK (Toutiao attribution): game events, logged as the SDK would report them. */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public class GameReportHelper {

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        // Unlike the SDK, which reports all eight arguments, this log drops contentName,
        // contentId, contentNumber and paymentChannel.
        AppLog.log("event:purchase content_type=" + contentType + " currency=" + currency
                + " is_success=" + isSuccess + " currency_amount=" + currencyAmount);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.log("event:register method=" + method + " is_success=" + isSuccess);
    }
}
