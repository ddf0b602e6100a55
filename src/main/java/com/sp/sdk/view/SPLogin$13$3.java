package com.sp.sdk.view;

import android.os.CountDownTimer;

import com.sp.sdk.utils.XResourceUtil;

class SPLogin$13$3 extends CountDownTimer {
    final SPLogin$13 parent;

    SPLogin$13$3(SPLogin$13 parent0, long l, long l2) {
        super(l, l2);
        parent = parent0;
    }

    /**
     * Shows whole seconds left on the send code button.
     */
    public void onTick(long millisUntilFinished) {
        parent.login.mBtSendVerificationCode.setText(millisUntilFinished / 1000 + "s");
    }

    /**
     * Re-enables the button and restores its label when the countdown ends.
     */
    public void onFinish() {
        parent.login.mBtSendVerificationCode.setEnabled(true);
        parent.login.mBtSendVerificationCode.setText(SPLogin.access$100(parent.login).getString(XResourceUtil.getStringId(SPLogin.access$100(parent.login), "btn_validatecode")));
    }
}
