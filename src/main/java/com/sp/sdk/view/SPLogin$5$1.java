package com.sp.sdk.view;

import android.os.CountDownTimer;
import android.util.Log;

import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.Constant;

import org.json.JSONException;
import org.json.JSONObject;

class SPLogin$5$1 extends CountDownTimer {
    final SPLogin$5 parent;
    final String lastLoginUsername;

    SPLogin$5$1(SPLogin$5 parent0, long l, long l1, String s) {
        super(l, l1);
        parent = parent0;
        lastLoginUsername = s;
    }

    /**
     * Ticks are ignored; only the end of the delay matters.
     */
    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
        // The password field holding "OtherLogin" marks a third-party login, which logs in again
        // by username alone.
        if (parent.login.password.equals("OtherLogin")) {
            JSONObject json = new JSONObject();

            try {
                json.put("method_name", "Native");
                json.put("username", lastLoginUsername);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e(Constant.TAG, "qqwx_quick_login");
            parent.login.mLoginModel.login(json, new ParamsGenerate(SPLogin.access$100(parent.login)));
        } else {
            parent.login.login();
        }
    }
}
