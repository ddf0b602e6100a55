package com.sp.sdk.view;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.ToastUtils;

import org.json.JSONObject;

/**
 * SPLogin 的第 16 个部件: 账号未实名的登录应答. 先让玩家实名认证, SPLogin$16$1 在认证成功
 * (且没有防沉迷限制或已满 18 岁) 后才完成登录.
 */
class SPLogin$16 {
    SPLogin login;
    /** 应答的 is_limit: 防沉迷限制生效时, 未成年人认证后也不能进入. */
    boolean isLimited;
    /** 登录应答的 data. */
    JSONObject data;

    SPLogin$16(SPLogin login, JSONObject data) {
        this.login = login;
        this.data = data;
        this.isLimited = data.optBoolean("is_limit");
    }

    void askCertification() {
        // 实名页与认证请求代表这个账号, 要用它的会话.
        Constant.sessionId = data.optString("session_id");
        ToastUtils.toastLong(SPLogin.access$100(login), "根据国家防沉迷规定，请先完成实名认证");
        MasterAPI.getInstance().showCertification(new SPLogin$16$1(this));
    }
}
