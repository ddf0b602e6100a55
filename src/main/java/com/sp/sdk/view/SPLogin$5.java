package com.sp.sdk.view;

import android.os.CountDownTimer;

/**
 * SPLogin 的第 5 个部件: 上次登录的账号延迟自动登录. start 开始 SPLogin$5$1 倒计时, 倒计时结束时
 * 它替玩家点登录 (或按用户名快速登录); 玩家切换账号, 改用别的登录方式或关闭对话框时 cancel.
 */
class SPLogin$5 {
    /** 自动登录前等待的时间 (毫秒), 玩家可在此期间切换账号. */
    static final long AUTO_LOGIN_DELAY = 3000;

    SPLogin login;
    private CountDownTimer timer;

    SPLogin$5(SPLogin login) {
        this.login = login;
    }

    void start(String lastLoginUsername) {
        cancel();
        timer = new SPLogin$5$1(this, AUTO_LOGIN_DELAY, 1000, lastLoginUsername).start();
    }

    void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
