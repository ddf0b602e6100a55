package com.sp.sdk.core.callback;

/**
 * 退出确认回调: status 1 = 确认退出.
 */
public interface ExitListener {
    /**
     * Only status 1 is the confirmed-exit case; msg is descriptive text only.
     */
    void onExit(int status, String msg);
}
